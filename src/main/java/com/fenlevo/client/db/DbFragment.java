/*
 * Sets up the product list for databases: prefix and product type "db", with purchases opened in
 * BuyActivity.
 */
package com.fenlevo.client.db;

import com.fenlevo.client.basicView.BasicProductListFragment;

public class DbFragment extends BasicProductListFragment{

	@Override
	protected void init(){
		super.init();

		// Set after super.init so these values replace any the base class assigns.
		mPrefix = "db";
		mProductType = "db";
		mActivityName = BuyActivity.class.getName();
	}

	@Override
	public void onStart() {
		super.onStart();
 
	}
	
}
