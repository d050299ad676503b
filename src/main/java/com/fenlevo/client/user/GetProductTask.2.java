package com.fenlevo.client.user;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the product list with an ETag, caches a successful result and falls back to the cached
 * copy when needed.
 */
class GetProductTask extends AsyncTask<Integer, Void, String> {
	final MyProductListFragment fragment;
	HttpResponse response = null;
	int retCode = 0;
	
	public GetProductTask(MyProductListFragment mf) {
		
		fragment = mf;
	}

	@Override
	protected String doInBackground(Integer... params) {
		String ret = null;
		InputStream is = null;
		JSONObject jobj = null;
		
		// The stored ETag is sent so the server can answer 304 when nothing has changed.
		response = NetworkJob.getInstance().queryMyProductList(fragment.mSharedPreference.getMyProductListEtag());
		if(response != null){
			Header[] hs = response.getHeaders("ETag");
			if(hs != null && hs.length > 0){
				String etag = hs[0].getValue();
				Log.d("ETag: " + etag);
				// The new ETag is stored whatever the status code turns out to be.
				fragment.mSharedPreference.setMyProductListEtag(etag);
			}else{
				Log.e("headers is null");
			}
			retCode = response.getStatusLine().getStatusCode();
			Log.d("queryMyProductList retCode: " + retCode);
			switch(retCode){
			case HttpStatus.SC_OK:
				try {
					is = NetworkJob.getInputStream(response);
					if(is != null){
						jobj = ParseXml2Json.parseXml(is);
						Log.d("ret: " + jobj.toString());
						if(jobj != null){
							try{
								ret = jobj.getString("returnvalue");
								// mProductObj is set only when returnvalue is true, and the cache
								// is written only in that case.
								if(ParseXml2Json.isTrue(ret)){
									fragment.mProductObj = jobj;
									if(fragment.mProductObj != null){
										fragment.mSharedPreference.setProductList(MyProductListFragment.MY_PRODUCT_KEY, fragment.mProductObj.toString());
									}
								}
							}catch(Exception e){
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
				
		}else{
			Log.d("response is null");
		}
		// The result goes through fragment fields and retCode, not the return value.
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showProgressDlg(fragment.getActivity(), fragment.getString(2131361923));
	}
	
	@Override
	protected void onPostExecute(String result) {
		boolean isSuc = false;
		if (fragment.getActivity() != null)
		{
			// With no fresh data, the cached list is used so the screen still has content.
			if(fragment.mProductObj == null){
				String ret = fragment.mSharedPreference.getProductList(MyProductListFragment.MY_PRODUCT_KEY);
				if(ret != null){
					// A notice is shown only when the cache was used for a reason other than 304,
					// since 304 means the cache is current.
					if(retCode != HttpStatus.SC_NOT_MODIFIED){
						Toast.makeText(fragment.getActivity(), 2131361916, Toast.LENGTH_LONG).show();
					}
					try {
						fragment.mProductObj = new JSONObject(ret);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			Log.d("mProductObj: " + fragment.mProductObj);
			if(fragment.mProductObj != null){
				isSuc = true;
			}
			
			if(isSuc){
				fragment.initProdutList();
			}else{
				Toast.makeText(fragment.getActivity(), 2131361917,
						Toast.LENGTH_LONG).show();
			}
		}
		// The dialog is dismissed even when the activity is gone.
		fragment.mPgdManager.dismissLoginProgressDlg();
	}
}
