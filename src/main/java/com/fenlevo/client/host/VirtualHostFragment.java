/*
 * Runs super.init first, then sets the shared product list to virtual-host prefix and type and
 * makes its entries open BuyActivity.
 */
package com.fenlevo.client.host;

import com.fenlevo.client.basicView.BasicProductListFragment;

public class VirtualHostFragment extends BasicProductListFragment {

	@Override
	protected void init() {
		super.init();
		mPrefix = PRODUCT_PREFIX_VH;
		mProductType = PRODUCT_TYPE_VH;
		mActivityName = BuyActivity.class.getName();
		// VIRTUAL_HOST selects VirtualHostBuyFragment in host BuyActivity.
		mFragmentType = BuyActivity.VIRTUAL_HOST;
	}
}
