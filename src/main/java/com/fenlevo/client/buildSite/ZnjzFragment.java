/*
 * Product list for smart sites whose entries open BuyActivity with SMART_SITE, using "znjz" as
 * both prefix and product type.
 */
package com.fenlevo.client.buildSite;

import com.fenlevo.client.basicView.BasicProductListFragment;

public class ZnjzFragment extends BasicProductListFragment {

	@Override
	protected void init() {
		super.init();
		mPrefix = "znjz";
		mProductType = "znjz";
		mActivityName = BuyActivity.class.getName();
		mFragmentType = BuyActivity.SMART_SITE;
	}
}
