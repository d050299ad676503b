package com.fenlevo.client.sms;

import android.os.AsyncTask;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the "sms" product list in the background, stores it, then rebuilds the fragment's
 * spinner.
 */
class GetProductTask extends AsyncTask<Integer, Integer, String> {

	final SmsRenewFragment fragment;

	HttpResponse response = null;
	private int retCode = 0;

	public GetProductTask(SmsRenewFragment smsRenewFragment) {
		fragment = smsRenewFragment;
	}

	@Override
	protected String doInBackground(Integer... params) {
		// The stored ETag goes with the request, so the server can answer with a status other than
		// 200 when nothing changed. Only a 200 replaces the stored list.
		response = NetworkJob.getInstance().queryProductList(
				"sms",
				fragment.mSharedPreference.getProductListEtag("sms"));
		if (response != null) {
			retCode = response.getStatusLine().getStatusCode();
			Log.d("queryProductList retCode: " + retCode);
			// The ETag names the list it came with, so it is stored only with that list below.
			Header[] headers = response.getHeaders("ETag");
			String etag = null;
			if (headers != null && headers.length > 0) {
				etag = headers[0].getValue();
				Log.d("ETag: " + etag);
			} else {
				Log.e("headers is null");
			}

			switch (retCode) {
			case 200:
				try {
					InputStream in = NetworkJob.getInputStream(response);
					if (in != null) {
						JSONObject ret = ParseXml2Json.parseXml(in);
						Log.d("ret: " + ret);
						if (ret != null) {
							try {
								// The list and its ETag are stored only when "returnvalue" reports
								// success. A failure leaves the previous stored list as it was.
								if (ParseXml2Json.isTrue(ret
										.getString("returnvalue"))) {
									JSONArray jsonArray = ret
											.getJSONArray("sms");
									if (jsonArray != null) {
										fragment.mSharedPreference.setProductList(
												"sms",
												jsonArray.toString());
										fragment.mSharedPreference.setProductListEtag("sms",
												etag);
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}
				break;
			default:
				break;
			}
		} else {
			Log.d("response is null");
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// If the fragment is no longer attached, only the dialog is dismissed, because initSpinner
		// needs getActivity().
		if (fragment.getActivity() == null) {
			fragment.mPgdManager.dismissLoginProgressDlg();
		} else {
			// If nothing was stored, initSpinner would start another fetch, and again for as long
			// as the fetch stores nothing, so it runs only once a list is stored.
			if (fragment.mSharedPreference.getProductList("sms") != null) {
				fragment.initSpinner();
			}
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
	}

	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showProgressDlg(fragment.getActivity(),
				fragment.getString(R.string.network_login));
	}

}
