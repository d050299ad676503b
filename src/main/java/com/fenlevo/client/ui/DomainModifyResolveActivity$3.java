package com.fenlevo.client.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.fenlevo.client.user.LoginActivity;

/**
 * OK handler for the login prompt; it opens LoginActivity from the application context.
 */
class DomainModifyResolveActivity$3 implements DialogInterface.OnClickListener {
	final DomainModifyResolveActivity activity;

	 DomainModifyResolveActivity$3(final DomainModifyResolveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
		final Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
		activity.startActivity(intent);
	}
}
