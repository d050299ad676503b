/*
 * Configures the product list for VPS: prefix and product type "vps", and BuyActivity with
 * VPS_HOST (2), which BuyActivity maps to VpsHostBuyFragment.
 */
package com.fenlevo.client.host;

import android.os.Bundle;

import com.fenlevo.client.basicView.BasicProductListFragment;

public class VPSHostFragment extends BasicProductListFragment {
	
	@Override
	protected void init(){
		super.init();
		mPrefix = "vps";
		mProductType = "vps";
		mActivityName = BuyActivity.class.getName();
		mFragmentType = BuyActivity.VPS_HOST;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
