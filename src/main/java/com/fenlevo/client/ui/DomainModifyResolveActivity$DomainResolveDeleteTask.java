package com.fenlevo.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a resolve record off the UI thread, with a progress dialog shown from start to finish.
 */
class DomainModifyResolveActivity$DomainResolveDeleteTask extends AsyncTask<Integer, Void, String> {
	private String mRet = null;
	private JSONObject mInfo = null;
	final DomainModifyResolveActivity activity;
	
	
	public DomainModifyResolveActivity$DomainResolveDeleteTask(DomainModifyResolveActivity activity,JSONObject info) {
		super();
		this.activity = activity;
		mInfo = info;
	}
	@Override
	protected String doInBackground(Integer... params) {
		try {
			// If any of the four keys is missing, the JSONException leaves mRet null, and the user
			// sees the network error toast.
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
	protected void onPostExecute(final String data) {
		// Refreshes user info after every attempt, whether it succeeded or failed.
		NetworkJob.getInstance().startGetUserInfoTask();
		if (mRet != null) {
			// Only the exact string "true" counts as success. That sends the "refresh_list"
			// broadcast so listeners reload the records.
			if("true".equals(mRet)) {
			    Toast.makeText(activity.getApplicationContext(), R.string.delete_resolve_success, Toast.LENGTH_LONG).show();
				Intent intentSendBc = new Intent("refresh_list");
			    activity.sendBroadcast(intentSendBc);
			} else {
                String formatString = activity.getString(R.string.delete_resolve_failed);
                // Any other reply is put into the failure message. For example, "exists" becomes
                // the format string with "exists" filled in.
                String err = String.format(formatString, mRet);
                Toast.makeText(activity.getApplicationContext(), err, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity.getApplicationContext(), R.string.alert_network_error, Toast.LENGTH_LONG).show();
		}
		// Dismisses the progress dialog on every path, including the error paths.
		activity.mPgdManager.dismissLoginProgressDlg();
	}

	@Override
	protected void onPreExecute() {
		activity.mPgdManager.showProgressDlg(activity, activity.getString(R.string.alert_dialog_progress_deleting_resolve));
	}
	
}
