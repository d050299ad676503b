/*
 * Asks the server on a background thread whether a phone number is already bound to an account,
 * then reports the answer on the UI thread through the owning PhoneRegisterFragment. onPreExecute
 * shows a wait dialog and clears the fragment's mIsPhoneValid flag. doInBackground keeps the JSON
 * reply in mRet. onPostExecute reads "returnvalue" and "returninfo" from it, sets mIsPhoneValid to
 * true only for code "201", and dismisses the dialog on every path.
 */
package com.fenlevo.client.user;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONException;
import org.json.JSONObject;

class CheckPhoneBindTask extends AsyncTask<Integer, String, String> {

	private String authtype = null;
	private String authstr = null;
	JSONObject mRet = null;

	final PhoneRegisterFragment fragment;

	public CheckPhoneBindTask(PhoneRegisterFragment frag,String authtype,String authstr) {
		this.fragment = frag;
		this.authstr=authstr;
		this.authtype=authtype;
	}

	@Override
	protected String doInBackground(Integer... params) {
		mRet = NetworkJob.getInstance().CheckBind(authtype, authstr);
		Log.d("CheckPhoneBindTask ret: " + mRet);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		// With no activity the fragment is detached, so no toast can be shown; only the dialog is
		// closed.
		if (fragment.getActivity() == null) {
			fragment.mPgdManager.dismissLoginProgressDlg();
		} else {
			if (mRet != null) {
				String stat = null;
				try {
					if ("true".equals(mRet.getString("returnvalue"))) {
						stat = mRet.getString("returninfo");
						// "200" means the number is already bound, so focus goes back to the
						// mobile field for another number. "201" means it is free. Any other code
						// shows nothing.
						if ("200".equals(stat)) {
							Toast.makeText(fragment.getActivity(),
									R.string.info_phone_bind, Toast.LENGTH_LONG)
									.show();
							fragment.mMobile.requestFocus();
						} else if ("201".equals(stat)) {

							Toast.makeText(fragment.getActivity(),
									R.string.info_phone_not_bind,
									Toast.LENGTH_LONG).show();
							fragment.mIsPhoneValid=true;
						}
					} else {
						// The whole JSON reply, not just one field, is formatted into the error
						// text.
						Toast.makeText(fragment.getActivity(),
								String.format(fragment.getString(R.string.error_getting_security_code), mRet),
								Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					// A reply lacking "returnvalue" or "returninfo" ends up here. The dialog is
					// still dismissed below.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(fragment.getActivity(),
						R.string.internet_exception_network_info,
						Toast.LENGTH_LONG).show();
			}

			fragment.mPgdManager.dismissLoginProgressDlg();
		}
	}

	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
		// Cleared before the request, so a number counts as free only after this run returns
		// "201".
		fragment.mIsPhoneValid=false;
	}
}
