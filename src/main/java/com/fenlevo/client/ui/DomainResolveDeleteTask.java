/*
 * Deletes one domain resolution entry in the background and reports the outcome with a toast. mRet
 * holds the server's answer: "true" means success, any other text is shown as the failure reason,
 * and null means no answer came back or a field was missing from mInfo.
 */
package com.fenlevo.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONException;
import org.json.JSONObject;

class DomainResolveDeleteTask extends AsyncTask<Integer, Integer, String> {

	final BzjzActivity activity;
	private String mRet = null;
	private JSONObject mInfo = null;

	/**
	 * info must carry the four keys read in doInBackground, or the call is skipped and mRet stays
	 * null.
	 */
	public DomainResolveDeleteTask(BzjzActivity bzjzActivity,JSONObject info) {
		activity = bzjzActivity;
		mInfo = info;
	}

	@Override
	protected String doInBackground(Integer... params) {
		try {
			mRet = NetworkJob.getInstance().DomainDeleteResolve(
					mInfo.getString("dtype"),
					mInfo.getString("dname"),
					mInfo.getString("dnetid"),
					mInfo.getString("ddest")
					);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// User info is refreshed whatever the outcome.
		NetworkJob.getInstance().startGetUserInfoTask();
		if (mRet != null) {
			if ("true".equals(mRet)) {
				Toast.makeText(activity.getApplicationContext(), R.string.domainresolve_delete_disable_true,
						Toast.LENGTH_LONG).show();				
				// Asks registered receivers to reload their list so the deleted entry disappears.
				Intent i = new Intent("refresh_list");			
				activity.sendBroadcast(i);
			} else {
				Toast.makeText(activity.getApplicationContext(),
						String.format(activity.getString(R.string.domainresolve_delete_disable_false), mRet), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(activity.getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG)
					.show();
		}
		// Runs on every branch, closing the dialog opened in onPreExecute.
		activity.mPgdManager.dismissLoginProgressDlg();
	}

	@Override
	protected void onPreExecute() {
		activity.mPgdManager.showProgressDlg(activity,
				activity.getString(R.string.network_execute));
	}

}
