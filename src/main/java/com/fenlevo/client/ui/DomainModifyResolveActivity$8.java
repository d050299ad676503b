package com.fenlevo.client.ui;

import android.content.DialogInterface;

/**
 * Cancel handler for the delete confirmation; it does nothing, so no request is sent.
 */
class DomainModifyResolveActivity$8 implements DialogInterface.OnClickListener {
	final DomainModifyResolveActivity activity;

	 DomainModifyResolveActivity$8(final DomainModifyResolveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
	}
}
