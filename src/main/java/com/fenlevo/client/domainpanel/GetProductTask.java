/*
 * Fetches the domain's DNS records for DomainModifyDNSFragment. doInBackground queries NetworkJob
 * and parses the XML body into the JSONObject mRet only on HTTP 200 with a non-null stream; any
 * other status or a null response leaves mRet null. onPostExecute then does one of three things:
 * copies the "dnsrecord" array into the fragment and fills its inputs, shows the server's
 * "returninfo" text, or shows a generic error. On every path it closes the progress dialog.
 */
package com.fenlevo.client.domainpanel;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

class GetProductTask extends AsyncTask<Integer, Void, String> {
    final DomainModifyDNSFragment fragment;
    
    HttpResponse response = null;
	private int retCode = 0;
	private JSONObject mRet = null;
	
	public GetProductTask(DomainModifyDNSFragment modifyDNS) {
		fragment = modifyDNS;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// activity已经被销毁了，异步任务才完成
		if (fragment.getActivity() == null) {
			fragment.mPgdManager.dismissLoginProgressDlg();
			return;
		}
		
		// Any exception while reading keys, such as a missing "dnsrecord", is only printed, so no
		// toast appears in that case, but the dialog is still dismissed below.
		if (mRet != null) {
			try {
				if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
					fragment.mDnsArray = mRet.getJSONArray("dnsrecord");
					fragment.initProdutDnsList();
					Toast.makeText(fragment.getActivity(), R.string.domain_getDNS_ok, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.domain_getDNS_fail), mRet.getString("returninfo")),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

		} else {
			Toast.makeText(fragment.getActivity(), R.string.result_exception,
					Toast.LENGTH_LONG).show();
		}
		
		fragment.mPgdManager.dismissLoginProgressDlg();
	}

	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showProgressDlg(fragment.getActivity(),
				fragment.getString(R.string.domain_getDNS_info));
	}

	@Override
	protected String doInBackground(Integer... params) {
		// errors are reported on the UI thread in onPostExecute, since mRet stays null
		response = NetworkJob.getInstance().queryDomainResolve();
		if (response != null) {
			retCode = response.getStatusLine().getStatusCode();
			Log.d("queryDomainResolve retCode: " + retCode);

			// Only 200 is parsed; other statuses are logged above and reach the default branch
			// with mRet still null.
			switch (retCode) {
			case HttpStatus.SC_OK:
				try {
					InputStream is = NetworkJob.getInputStream(response);
					if (is != null) {
						mRet = ParseXml2Json.parseXml(is);
						Log.d("ret: " + mRet.toString());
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
}
