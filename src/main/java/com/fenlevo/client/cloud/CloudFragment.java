/*
 * Product list for cloud servers whose entries open the cloud BuyActivity with STANDARD_SITE and
 * "cloud" as prefix and type.
 */
package com.fenlevo.client.cloud;

import com.fenlevo.client.basicView.BasicProductListFragment;

public class CloudFragment extends BasicProductListFragment {

	@Override
	protected void init() {
		super.init();
		mPrefix = "cloud";
		mProductType = "cloud";
		mActivityName = BuyActivity.class.getName();
		mFragmentType = BuyActivity.STANDARD_SITE;
	}
	
}
