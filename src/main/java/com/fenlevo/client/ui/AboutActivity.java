/*
 * Shows the about screen with two tappable rows: one opens the phone dialer with a fixed number
 * filled in, the other opens AboutGuideActivity with the extra "flag" set to 1.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenlevo.client.R;

public class AboutActivity extends Activity {
	LinearLayout llPhone;
	LinearLayout llFreshman;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		llPhone = (LinearLayout) findViewById(R.id.ll_about_phone);
		llFreshman = (LinearLayout) findViewById(R.id.ll_about_freshman);
		llPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:5550100000");
				// ACTION_DIAL only fills in the number in the dialer; the user still places the
				// call, so no call permission is needed.
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			}
		});
		llFreshman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(AboutActivity.this, AboutGuideActivity.class);
				i.putExtra("flag", 1);
				startActivity(i);
			}
		});
	}

	public void btnBack(View view) {
		// Closes the about screen and returns to the previous one.
		AboutActivity.this.finish();
	}

};
