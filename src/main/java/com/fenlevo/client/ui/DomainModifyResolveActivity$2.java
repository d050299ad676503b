package com.fenlevo.client.ui;

import android.content.DialogInterface;

/**
 * Cancel handler for the quit dialog; it does nothing, so the dialog just closes.
 */
class DomainModifyResolveActivity$2 implements DialogInterface.OnClickListener {
	final DomainModifyResolveActivity activity;

	 DomainModifyResolveActivity$2(final DomainModifyResolveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
	}
}
