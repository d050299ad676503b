package com.fenlevo.client.ui;

import android.content.DialogInterface;

/**
 * Cancel handler for the logout dialog; it does nothing, so the dialog just closes.
 */
class DomainModifyResolveActivity$6 implements DialogInterface.OnClickListener {
	final DomainModifyResolveActivity activity;

	 DomainModifyResolveActivity$6(final DomainModifyResolveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
	}
}
