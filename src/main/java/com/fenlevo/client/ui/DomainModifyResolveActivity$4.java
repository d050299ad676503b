package com.fenlevo.client.ui;

import android.content.DialogInterface;

/**
 * Cancel handler for the login prompt; it does nothing, so the dialog just closes.
 */
class DomainModifyResolveActivity$4 implements DialogInterface.OnClickListener {
	final DomainModifyResolveActivity activity;

	 DomainModifyResolveActivity$4(final DomainModifyResolveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
	}
}
