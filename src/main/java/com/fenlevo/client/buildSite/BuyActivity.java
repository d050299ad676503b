/*
 * Hosts the purchase screen for a site product. onCreate reads the "fragment_type" intent extra,
 * picks a prefix and the matching buy fragment, and hands that fragment to the base activity's
 * content area. When a purchase succeeds, the fragment calls showSucDialog, which shows the server
 * address and both domains and closes the activity when OK is tapped.
 */
package com.fenlevo.client.buildSite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.BasicProductActivity;

public class BuyActivity extends BasicProductActivity {
	public static final int SMART_SITE = 1;
	public static final int STANDARD_SITE = 2;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A missing extra falls back to SMART_SITE, and any value other than 1 or 2 leaves mPrefix
		// and fragment unassigned by this switch.
		int type = this.getIntent().getIntExtra("fragment_type", SMART_SITE);
		switch (type) {
		case SMART_SITE:
			mPrefix = "znjz";
			fragment = new ZnjzBuyFragment();
			break;
		case STANDARD_SITE:
			mPrefix = "bzjz";
			fragment = new BzjzBuyFragment();
			break;
		default:
			break;
		}
		
		// The prefix and fragment are chosen before the base onCreate runs, and setContent uses
		// the fragment only afterwards.
		super.onCreate(savedInstanceState);
        setContent(fragment);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	


	/* show the success dialog after the site has been created successfully. */ 
	public void showSucDialog(String ip, String public_domain, String free_domain) {
		View alertView;
		final TextView siteIP;
		final TextView publicDomain;
		final TextView freeDomain;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater factory = LayoutInflater.from(this);
		alertView = factory.inflate(R.layout.create_site_succ_dialog, null);
		siteIP = (TextView) alertView.findViewById(R.id.create_host_server_ip);
		siteIP.setText(ip);
		publicDomain = (TextView) alertView.findViewById(R.id.create_host_ftp_domain);
		publicDomain.setText(public_domain);
		freeDomain = (TextView) alertView.findViewById(R.id.create_host_free_domain);
		freeDomain.setText(free_domain);
        builder.setTitle(R.string.create_host_succ);
        builder.setView(alertView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
	}	
	
}
