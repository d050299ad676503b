/*
 * Hosts the host purchase screens: onCreate maps the "fragment_type" extra to a prefix and buy
 * fragment before super.onCreate, and showSucDialogWithInfo shows the server details returned
 * after a virtual host purchase.
 */
package com.fenlevo.client.host;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.BasicProductActivity;

public class BuyActivity extends BasicProductActivity {
	/**
	 * Values of the "fragment_type" extra; a missing extra is treated as VIRTUAL_HOST (1).
	 */
	public static final int VIRTUAL_HOST = 1;
	public static final int VPS_HOST = 2;
	public static final int CLOUD_HOST = 3;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

		int productType = intent.getIntExtra("fragment_type", this.VIRTUAL_HOST);
		
		switch (productType){
			case VIRTUAL_HOST:
				mPrefix = "vh";
				fragment = new VirtualHostBuyFragment();
				break;
			case VPS_HOST:
				mPrefix = "vps";
				fragment = new VpsHostBuyFragment();
				break;
            // CLOUD_HOST (3) and unknown values leave mPrefix and fragment untouched, so
            // setContent receives whatever fragment already holds.
            case CLOUD_HOST:
		    default:
		    	break;
		}
        
		super.onCreate(savedInstanceState);
		setContent(fragment);
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * Two view ids do not match what they show: ip goes to server_name_id, domain to
	 * domainID and freeDomain to server_ip. OK closes the activity.
	 */
	public void showSucDialogWithInfo(String ip,String domain,String freeDomain ){
        // All three texts are set on the inflated view before setView, so the dialog opens already
        // filled.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.buysuc_host, null);
		((TextView)view.findViewById(R.id.server_name_id)).setText(ip);
		((TextView)view.findViewById(R.id.domainID)).setText(domain);
		((TextView)view.findViewById(R.id.server_ip)).setText(freeDomain);
        builder.setTitle(R.string.buy_suc);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }
}
