package com.fenlevo.client.ui;

import android.content.DialogInterface;

import com.fenlevo.client.network.NetworkJob;

/**
 * OK handler for the quit dialog; it logs out of the network session and then closes this
 * activity.
 */
class DomainModifyResolveActivity$1 implements DialogInterface.OnClickListener {
	final DomainModifyResolveActivity activity;

	 DomainModifyResolveActivity$1(final DomainModifyResolveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		NetworkJob.getInstance().setLogOut();
		activity.finish();
	}
}
