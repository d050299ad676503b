package com.fenlevo.client.ui;

import android.app.Activity;
import android.os.Bundle;

import com.fenlevo.client.R;

/**
 * Shows only a static layout; there is no logic in this screen.
 */
public class DomainPanelDNSActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.domain_panel_dns_activity);
	}


}
