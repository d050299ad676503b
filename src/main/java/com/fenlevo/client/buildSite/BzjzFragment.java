/*
 * Product list for standard sites whose entries open BuyActivity with STANDARD_SITE, using "bzjz"
 * as both prefix and product type.
 */
package com.fenlevo.client.buildSite;

import com.fenlevo.client.basicView.BasicProductListFragment;

public class BzjzFragment extends BasicProductListFragment {

	@Override
	protected void init() {
		super.init();
		mPrefix = "bzjz";
		mProductType = "bzjz";
		mActivityName = BuyActivity.class.getName();
		mFragmentType = BuyActivity.STANDARD_SITE;
	}
}
