/*
 * Shows the purchase screen for one domain, taking the name from the "domain" extra and passing it
 * to a DomainBuyFragment used as content.
 */
package com.fenlevo.client.domain;

import android.os.Bundle;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.BasicProductActivity;

public class DomainBuyActivity extends BasicProductActivity {

	DomainBuyFragment fragment = null;
	
	private String domainName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fragment = new DomainBuyFragment();
		setContent(fragment);
		setTitle(getString(R.string.domain_buy_title));
		domainName = getIntent().getExtras().getString("domain");
		fragment.domainName = domainName;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Sends touches on the fragment's scroll view to this activity, which is itself the touch
		// listener.
		fragment.sv_domain_buy.setOnTouchListener(this);
		fragment.sv_domain_buy.setLongClickable(true);
	}	
}
