/*
 * Hosts the cloud purchase screen. For both known type values, onCreate pairs the "cloud" prefix
 * with a cloud BuyFragment and then places that fragment through the base activity. showSucDialog
 * fills a success dialog with a server address and two domains and finishes the activity on OK.
 */
package com.fenlevo.client.cloud;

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
		// The extra defaults to SMART_SITE. Values 1 and 2 give the same result, and any other
		// value leaves mPrefix and fragment unassigned here.
		int type = this.getIntent().getIntExtra("fragment_type", SMART_SITE);
		switch (type) {
		case SMART_SITE:
			mPrefix = "cloud";
			fragment = new BuyFragment();
			break;
		case STANDARD_SITE:
			mPrefix = "cloud";
			fragment = new BuyFragment();
			break;
		default:
			break;
		}
		
		// The prefix and fragment are assigned before the base onCreate and setContent run.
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
            	// OK closes the whole purchase activity, not only the dialog.
            	finish();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
	}	
}
