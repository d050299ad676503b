/*
 * Shows a titled confirm dialog whose OK button finishes the host activity and whose Cancel button
 * only closes the dialog.
 */
package com.fenlevo.client.basicView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fenlevo.client.R;

public class MyAlertDialogFragment extends DialogFragment {

	/**
	 * The title goes in the arguments bundle, so it is still there when the fragment is recreated.
	 */
	public static MyAlertDialogFragment newInstance(String title) {
		MyAlertDialogFragment frag = new MyAlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return frag;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");

		return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Closes the whole host activity, not just the dialog.
						getActivity().finish();
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
	}
}
