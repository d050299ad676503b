/*
 * Hosts the database purchase form: onCreate installs a BuyFragment under the "db" prefix.
 * showSucDialog is the success path that BuyFragment.BuyTask calls after a purchase succeeds; it
 * shows the returned IP, and its button closes this activity.
 */
package com.fenlevo.client.db;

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

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// fragment and mPrefix are assigned before super.onCreate, so they are already set when
    	// the base class's onCreate runs.
    	fragment = new BuyFragment();
    	mPrefix="db";
		super.onCreate(savedInstanceState);
		setContent(fragment);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	public void showSucDialog(String ip)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The inflated view is used as the dialog body through setView; the two hint views hidden
		// below are not shown for database purchases.
		View title = inflater.inflate(R.layout.product_buy_succ_dialog_title, null);
		((TextView)title.findViewById(R.id.product_dialog_ip_hint)).setText(ip);
		title.findViewById(R.id.product_dialog_ip_hint_valid_time).setVisibility(View.GONE);
		title.findViewById(R.id.product_dialog_ip_nonetwork_hint).setVisibility(View.GONE);

		
		builder.setTitle(R.string.activity_title_database);
		builder.setView(title);
		builder.setPositiveButton(R.string.buy_return, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Returning closes the purchase screen entirely, not just the dialog.
				finish();
			}
		});
		
		Dialog dialog = builder.create();
		
		dialog.show();
	}

}
