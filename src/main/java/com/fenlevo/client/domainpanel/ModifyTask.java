/*
 * Sends the domain name and six DNS values to the server for DomainModifyDNSFragment. The values
 * are captured when the task is built, so edits made while it runs are not sent. onPreExecute
 * shows a wait dialog, and doInBackground puts the reply of NetworkJob.DomainModDNS in mRet.
 * onPostExecute shows the success dialog for "true", a formatted failure for other text, or a
 * generic error for null.
 */
package com.fenlevo.client.domainpanel;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;

class ModifyTask extends AsyncTask<Integer, Void, String> { 

	 final DomainModifyDNSFragment fragment;
	  
	 String mRet = null;
	  
	 String d_name;
	 String d_dns1;
	 String d_dns2;
	 String d_dns3;
	 String d_dns4;
	 String d_dns5;
	 String d_dns6;
	 
	public ModifyTask(DomainModifyDNSFragment modify, String domain_name, String 
							dns1, String dns2, String dns3, String dns4,
							String dns5, String dns6) {
			fragment = modify;
			d_name = domain_name;
			d_dns1 = dns1;
			d_dns2 = dns2;
			d_dns3 = dns3;
			d_dns4 = dns4;
			d_dns5 = dns5;
			d_dns6 = dns6;
	} 
  
	@Override 
	protected void onPostExecute(String result) { 
		//activity已经被销毁了，异步任务才完成
		if (fragment.getActivity() == null) {
			// Even when the fragment is detached, the progress dialog is dismissed so it does not
			// stay on screen.
			fragment.mPgdManager.dismissLoginProgressDlg();
			return;
		}
		
		if (mRet != null) {	 
			if ("true".equals(mRet)) {
				fragment.showSucDialog();
			} else {
				Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.domain_updateDNS_fail), mRet), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(fragment.getActivity(), R.string.result_exception, Toast.LENGTH_LONG).show();
		}
		fragment.mPgdManager.dismissLoginProgressDlg();
	} 
	
	@Override 
	protected void onPreExecute() { 
		fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
	} 
  
	@Override 
	protected String doInBackground(Integer... params) { 
		// The values are passed in the order dns1 to dns6, the same order as the inputs in the
		// fragment.
		mRet = NetworkJob.getInstance().DomainModDNS(d_name, d_dns1, d_dns2, d_dns3, d_dns4, d_dns5, d_dns6);
		Log.d("mRet: " + mRet);
		return null;
	} 
}
