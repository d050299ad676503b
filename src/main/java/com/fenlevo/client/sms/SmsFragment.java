/*
 * Sets up the SMS product list after the base init. It uses "sms" as both prefix and product type,
 * and opens BuyActivity for a chosen item.
 */
package com.fenlevo.client.sms;

import com.fenlevo.client.basicView.BasicProductListFragment;

public class SmsFragment extends BasicProductListFragment {

	@Override
	protected void init() {
		super.init();
		mPrefix = "sms";
		mProductType = mPrefix;
		mActivityName = BuyActivity.class.getName();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
