package com.fenlevo.client.ui;

import android.content.DialogInterface;

import org.json.JSONObject;

/**
 * OK handler for the delete confirmation; it keeps the record to delete until the user confirms.
 */
class DomainModifyResolveActivity$7 implements DialogInterface.OnClickListener {
    private final JSONObject info;
	final DomainModifyResolveActivity activity;

	 DomainModifyResolveActivity$7(final DomainModifyResolveActivity activity,
			final JSONObject infoJson) {
		this.activity = activity;
		info = infoJson;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
		// The empty argument array is fine because the task takes its input from the record passed
		// in, not from params.
		new DomainModifyResolveActivity$DomainResolveDeleteTask(activity, info).execute(new Integer[]{});
	}
}
