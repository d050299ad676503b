/*
 * Sends a renew or recharge request for a RenewFragment off the UI thread, using the site name and
 * term captured when the user confirmed. The background step picks the request field names from
 * the fragment's mPrefix. onPostExecute refreshes user info, then on success broadcasts
 * refresh_list and shows the success dialog; otherwise it shows the server's returninfo.
 */
package com.fenlevo.client.basicView;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import org.json.JSONException;
import org.json.JSONObject;

class RenweTask extends AsyncTask<Integer, Integer, String>{
	String siteName;
	String years;
	private JSONObject mRet = null;
	final RenewFragment fragment;
	public RenweTask(RenewFragment fragment, String siteName, String years) {
		this.fragment = fragment;
		this.siteName = siteName;
		this.years = years;
	}
	
	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showProgressDlg(fragment.getActivity(), fragment.getString(R.string.tips_load));			
	}

	@Override
	protected String doInBackground(Integer... params) {
		// The defaults serve vhost, bzjz, znjz and d. For example, prefix "sms" sends the name as
		// s_username and the term as s_productid.
		String key = "sitename";
		String yearsKey = "years";
		if ("db".equals(fragment.mPrefix)) {
			key = "dbname";
		} else if ("vps".equals(fragment.mPrefix)) {
			key = "v_vpsip";
			yearsKey = "v_years";
		} else if ("mail".equals(fragment.mPrefix)) {
			key = "maildomain";
		} else if ("sms".equals(fragment.mPrefix)) {
			key = "s_username";
			yearsKey = "s_productid";
		} else if ("cloud".equals(fragment.mPrefix)){
			key = "v_cloudIp";
			yearsKey = "v_years";
		}
        
        // fragment.mAct comes from sProductActMap and is null for types without an entry.
        mRet = NetworkJob.getInstance().Renew(key, siteName, yearsKey, years, "v_jifang", fragment.cloud_os, fragment.mAct);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// User info is refreshed on every outcome, even when the fragment has no activity.
		NetworkJob.getInstance().startGetUserInfoTask();
		if (null != fragment.getActivity()) {
			if (null != mRet) {
				try {
					if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
						fragment.getActivity().sendBroadcast(new Intent("refresh_list"));
						fragment.showSucDialog();
					} else {
						fragment.showFailDialog(mRet.getString("returninfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Unlike the detail query, a missing reply here keeps the screen open.
				Toast.makeText(fragment.getActivity(), R.string.tips_network_error, Toast.LENGTH_LONG).show();
			}
		}
		
		fragment.mPgdManager.dismissLoginProgressDlg();
	}
}
