/*
 * Renew screen for an email product: onCreateView sets act to "mailinfo" and key to "maildomain"
 * before inflating, and initView fills the product name and domain from productInfo and keeps the
 * domain as mSiteName.
 */
package com.fenlevo.client.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.RenewFragment;

import org.json.JSONException;

public class EmailRenewFragment extends RenewFragment{	
	
	private TextView mTvProductName = null;
	private TextView mTvDomain = null;
	
	@Override
	protected void initView() {
		super.initView();
		
		mTvProductName = (TextView)this.getActivity().findViewById(R.id.productName_id);
		mTvDomain = (TextView)this.getActivity().findViewById(R.id.domainID);

		// update productinfo.
		try {
			String productName = productInfo.getString("proname");
			// The field name is built from mPrefix, so prefix "mail" reads "maildomain"; if
			// "proname" or this field is missing, neither view is set and mSiteName is not
			// updated.
			String domain = productInfo.getString(mPrefix+"domain");
			
			mTvProductName.setText(productName);
			mTvDomain.setText(domain);
			this.mSiteName = domain;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 实现此方法载入不同的layout界面
	 */
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// setup mail
		act = "mailinfo";
		key = "maildomain";

		return inflater.inflate(R.layout.activity_mail_renew, null);
	}
}
