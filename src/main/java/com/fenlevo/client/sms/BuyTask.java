/*
 * Runs one SMS purchase as a BasicBuyTask. onPreExecute shows progress, and doInBackground calls
 * BuySms and also writes the fragment's nameValuePairs. onPostExecute shows the host activity's
 * success dialog when returnvalue is "true". Otherwise it shows the fail dialog with returninfo,
 * or a network-failed toast if no reply came. The progress dialog is dismissed on every path.
 */
package com.fenlevo.client.sms;

import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Util;
import com.fenlevo.client.basicView.BasicBuyFragment;
import com.fenlevo.client.basicView.BasicProductActivity;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class BuyTask extends BasicBuyFragment.BasicBuyTask {
	/**
	 * Written in doInBackground and read in onPostExecute. null means BuySms returned no reply.
	 */
	private JSONObject mRet = null;
	final BuyFragment buyFragment;
	String s_username;
	String s_password;
	String s_productid;

	public BuyTask(BuyFragment buyFragment, String username,
			String password, String productId) {
		super(buyFragment);
		this.buyFragment = buyFragment;
		this.s_username = username;
		this.s_password = password;
		this.s_productid = productId;
	}

	@Override
	protected void onPreExecute() {
		this.buyFragment.mPgdManager.showProgressDlg(buyFragment.getActivity(),
				buyFragment.getString(R.string.progressing));
	}

	@Override
	protected String doInBackground(Integer... arg) {
		mRet = NetworkJob.getInstance().BuySms(this.s_username,
				this.s_password, this.s_productid);

		String nowTime = Util.getNowTime();
		buyFragment.nameValuePairs = new ArrayList();
		buyFragment.nameValuePairs.add(new BasicNameValuePair("siteName",
				this.s_username));
		buyFragment.nameValuePairs
				.add(new BasicNameValuePair("time", nowTime));
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// With the fragment detached, there is no activity for dialogs or toasts, so only the
		// progress dialog is closed.
		if (null == buyFragment.getActivity()) {
			buyFragment.mPgdManager.dismissLoginProgressDlg();
			return;
		}

		if (mRet != null) {
			try {
				// The keys match those ParseXml2Json writes from returnvalue and returninfo tags.
				if (ParseXml2Json.isTrue(mRet
						.getString("returnvalue"))) {
					((BasicProductActivity) buyFragment.getActivity())
							.showSucDialog();
				} else {
					buyFragment.showFailDialog(mRet.getString("returninfo"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(buyFragment.getActivity(), R.string.network_failed,
					Toast.LENGTH_LONG).show();
		}
		buyFragment.mPgdManager.dismissLoginProgressDlg();
	}
}
