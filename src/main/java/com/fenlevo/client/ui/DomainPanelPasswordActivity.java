/*
 * Shows the domain_panel_dns_activity layout and routes the back key to FirstGroupTab.group.back()
 * instead of finishing this activity.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.os.Bundle;

import com.fenlevo.client.R;

public class DomainPanelPasswordActivity extends Activity {
	  
	
	@Override
		public void onBackPressed() {
		System.out.println("fffffffff");
			FirstGroupTab.group.back();
		}
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.domain_panel_dns_activity);
	}
}
