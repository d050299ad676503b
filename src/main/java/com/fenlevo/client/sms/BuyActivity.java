/*
 * Opens the SMS purchase screen. It sets the fragment and the "sms" prefix before the base
 * onCreate, then reads the "smsno" field from productInfo. onStart writes that number into the
 * fragment's mProductNum view.
 */
package com.fenlevo.client.sms;

import android.os.Bundle;

import com.fenlevo.client.basicView.BasicProductActivity;

import org.json.JSONException;

public class BuyActivity extends BasicProductActivity {
	private String productNum = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		fragment = new BuyFragment();
		mPrefix = "sms";
		super.onCreate(savedInstanceState);
		setContent(fragment);
		if (productInfo != null) {
			try {
				// The key is built from the prefix, giving "smsno".
				productNum = productInfo.getString(mPrefix + "no");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		((BuyFragment)fragment).mProductNum.setText(productNum);
	}
}
