/*
 * Sets the shared product list to mail products: the mail prefix and type, with BuyActivity opened
 * on its ENT_EMAIL fragment.
 */
package com.fenlevo.client.email;

import com.fenlevo.client.basicView.BasicProductListFragment;

public class EmailFragment extends BasicProductListFragment {

	@Override
	protected void init() {
		super.init();
		mPrefix = PRODUCT_PREFIX_MAIL;
		mProductType = PRODUCT_TYPE_MAIL;
		mActivityName = BuyActivity.class.getName();
		mFragmentType = BuyActivity.ENT_EMAIL;
	}
}
