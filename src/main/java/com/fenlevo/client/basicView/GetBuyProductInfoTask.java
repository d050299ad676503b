/*
 * Loads the purchase details of one product for a RenewFragment off the UI thread. A progress
 * dialog opens first, then the background step queries with the fragment's act, key and mSiteName.
 * On the UI thread, a successful reply goes to the fragment's initDetailInfo; otherwise an error
 * is shown.
 */
package com.fenlevo.client.basicView;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import org.json.JSONException;
import org.json.JSONObject;

class GetBuyProductInfoTask extends AsyncTask<Integer, Integer, String>{
	private JSONObject mRet = null;
	final RenewFragment fragment;
	public GetBuyProductInfoTask(RenewFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showProgressDlg(fragment.getActivity(), fragment.getString(R.string.tips_load));			
	}

	@Override
	protected String doInBackground(Integer... params) {
		Log.d("act: " + fragment.act + ", key: " + fragment.key + ", value: " + fragment.mSiteName);
        // The reply is kept in mRet rather than returned, so onPostExecute reads the field; null
        // means the query got no reply.
        mRet = NetworkJob.getInstance().queryBuyedProductInfo(fragment.act, fragment.key, fragment.mSiteName);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// UI work is skipped once the fragment has no activity, but the progress dialog is still
		// dismissed below.
		if (null != fragment.getActivity()) {
			if (null != mRet) {
				try {
					if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
                        fragment.mDetailInfo = mRet;
                        fragment.initDetailInfo();
					} else {
						fragment.showGetProductInfoFailDialog(mRet.getString("returninfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Without any reply the screen cannot be filled, so the activity is closed after
				// the toast.
				Toast.makeText(fragment.getActivity(), R.string.tips_network_error, Toast.LENGTH_LONG).show();
				fragment.getActivity().finish();
			}
		}
		
		fragment.mPgdManager.dismissLoginProgressDlg();
	}
}
