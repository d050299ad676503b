package com.fenlevo.client.ui;

import android.content.DialogInterface;

import com.fenlevo.client.network.NetworkJob;

/**
 * OK handler for the logout dialog; it clears the session but leaves this activity open.
 */
class DomainModifyResolveActivity$5 implements DialogInterface.OnClickListener {
	final DomainModifyResolveActivity activity;

	 DomainModifyResolveActivity$5(final DomainModifyResolveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, final int whichButton) {
		NetworkJob.getInstance().setLogOut();
	}
}
