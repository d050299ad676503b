/*
 * Loads one product list in the background and hands it to the fragment that started it.
 * doInBackground sends a request conditional on the stored ETag. On a 200 whose parsed reply has a
 * true returnvalue, it sets the fragment's array and caches it with the new ETag. onPostExecute
 * falls back to the cached list when no fresh array arrived, builds the list, and closes the
 * progress dialog that onPreExecute opened.
 */
package com.fenlevo.client.basicView;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetProductTask extends AsyncTask<Integer, Void, String> {
	/* 类的成员属性 */
	HttpResponse response = null;
    /**
     * HTTP status of the reply; stays 0 when no response came back.
     */
    private int retCode=0;
	public GetProductTask(BasicProductListFragment fragment) {
        this.fragment=fragment;
	}

	/************************************************************/
	final BasicProductListFragment fragment;
	@Override
	protected String doInBackground(Integer... params) {
		response = NetworkJob.getInstance().queryProductList(fragment.mProductType,
				fragment.mSharedPreference.getProductListEtag(fragment.mProductType));
		Log.d("cloud response: " + response+fragment.mProductType);
		if (response != null) {
			StatusLine line = response.getStatusLine();
			 retCode = line.getStatusCode();
			Log.d("queryProductList retCode: " + retCode);
			// The ETag names the list it came with, so it is saved only with that list below, and
			// the next request is conditional on it.
			Header[] headers = response.getHeaders("ETag");
			String newetag = null;
			if (headers != null && headers.length > 0) {
				newetag = headers[0].getValue();
				Log.d("ETag: " + newetag);
			} else {
				Log.e("headers is null");
			}

			// Only 200 carries a new list; 304 and every other status leave mProductArray as it
			// was, so onPostExecute uses the cache.
			switch (retCode) {
			case 200:
				try {
					InputStream content = NetworkJob.getInputStream(response);
					if (content != null) {
						JSONObject ret = ParseXml2Json.parseXml(content);
						if (ret != null) {
							Log.d("ret: " + ret.toString());
							try {
								if (ParseXml2Json.isTrue(ret.getString("returnvalue"))) {
									// The array sits under a key equal to the product type, e.g.
									// "vps".
									fragment.mProductArray = ret.getJSONArray(fragment.mProductType);
									if (fragment.mProductArray != null) {
										fragment.mSharedPreference.setProductList(fragment.mProductType, fragment.mProductArray.toString());
										// save it here
										fragment.mSharedPreference.setProductListEtag(fragment.mProductType, newetag);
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
				// do nothing
				break;
			}
		} else {
			Log.d("response is null");
		}



		return null;
	}

	@Override
	protected void onPostExecute(String result) {
	// With the fragment detached, only the dialog is dismissed and no list is built.
	if(fragment.getActivity()==null)
     	fragment.mPgdManager.dismissLoginProgressDlg();
    else{
		

		if (fragment.mProductArray == null) {
			String ret = fragment.mSharedPreference.getProductList(fragment.mProductType);
			if (ret != null) {
				// A 304 means the cached list is current, so the toast appears only for other
				// outcomes, including no response, where retCode stays 0.
				if (retCode != 304) {
					Toast.makeText(fragment.getActivity(), R.string.request_new_version, Toast.LENGTH_LONG)
							.show();
				}
				try {
					fragment.mProductArray = new JSONArray(ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (fragment.mProductArray != null) {
			fragment.initProdutList();

		} else {
			// Neither a fresh nor a cached list was available.
			Toast.makeText(fragment.getActivity(), R.string.tip_refresh_failed, Toast.LENGTH_LONG).show();
		}

		fragment.mPgdManager.dismissLoginProgressDlg();
                    }

	}

	/* 方法 */
	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showProgressDlg(fragment.getActivity(), fragment.getString(R.string.tip_get_product_list));
		System.out.println("ssszz");
	}
}
