/*
 * Background fetch of the user's product list for CopyOfMyProductListFragment, passing the ETag
 * saved from the last successful fetch. doInBackground reads the reply's ETag and, on HTTP 200,
 * parses the XML body into JSON. Only when returnvalue is true does it set mProductObj and save
 * both the JSON text and the new ETag. onPostExecute loads the cached JSON when mProductObj is
 * still null and toasts if nothing usable remains.
 */
package com.fenlevo.client.user;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

class GetProductTask extends AsyncTask<Integer, Integer, String> {

	HttpResponse response = null;
	/**
	 * Stays 0 when no response arrives; onPostExecute uses it to tell a 304 from other outcomes.
	 */
	int retCode = 0;
	final CopyOfMyProductListFragment fragment;

	public GetProductTask (CopyOfMyProductListFragment f){

		fragment = f;

	}
	@Override
	protected String doInBackground(Integer... param) {		
		String etag = null;
		// The saved ETag goes to the query; a 304 reply is resolved in onPostExecute by loading
		// the cache.
		response = NetworkJob.getInstance().queryMyProductList(fragment.mSharedPreference.getMyProductListEtag());
		if (response != null) {
			Header[] headers = response.getHeaders("ETag");
			if (headers != null && headers.length > 0) {
				etag = headers[0].getValue();
				Log.d("ETag: " + etag);
			} else {
				Log.e("headers is null");
			}
			retCode = response.getStatusLine().getStatusCode();
			Log.d("queryMyProductList retCode: " + retCode);
			// Only 200 is processed here; any other code, 304 included, leaves mProductObj
			// unchanged.
			switch (retCode) {
			case HttpStatus.SC_OK:
				try {
					InputStream in = NetworkJob.getInputStream(response);
					if (in != null) {
						JSONObject ret = ParseXml2Json.parseXml(in);
						Log.d("retzzzzz: " + ret);
						if (ret != null) {
							try {
								if (ParseXml2Json.isTrue(ret.getString("returnvalue"))) {
									fragment.mProductObj = ret;
									if (fragment.mProductObj != null) {
										fragment.mSharedPreference.setProductList(CopyOfMyProductListFragment.MY_PRODUCT_KEY, fragment.mProductObj.toString());
										fragment.mSharedPreference.setMyProductListEtag(etag);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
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
		if (fragment.getActivity() != null) {
			if (fragment.mProductObj == null) {
				/* get cached product list */
				String cachedStr = fragment.mSharedPreference.getProductList(CopyOfMyProductListFragment.MY_PRODUCT_KEY);				
				if (cachedStr != null) {
					// A 304 means the cached copy is current, so the failed-refresh toast appears
					// only for other outcomes, including retCode 0 when no response came.
					if (retCode != HttpStatus.SC_NOT_MODIFIED) {
						Toast.makeText(fragment.getActivity(), R.string.failed_to_refresh_network_cache, Toast.LENGTH_LONG).show();					
					}
					try {
						fragment.mProductObj = new JSONObject(cachedStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			Log.d("mProductObj: " + fragment.mProductObj);
			// Still null when there was no usable reply and no cache that parses.
			if (fragment.mProductObj == null) {
				Toast.makeText(fragment.getActivity(), R.string.can_not_get_product_list, Toast.LENGTH_LONG).show();						
			}
		}
		// Dismissed whether or not the fragment is still attached.
		fragment.mPgdManager.dismissLoginProgressDlg();
	}

	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showProgressDlg(fragment.getActivity(), fragment.getString(R.string.get_product_in_progress));
	}

}
