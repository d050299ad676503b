/*
 * Changes the domain password off the UI thread for DomainModifyPwdFragment. onPreExecute shows a
 * wait dialog. doInBackground stores the server reply in mRet and returns null. onPostExecute then
 * reads mRet on the UI thread, reports the outcome and dismisses the dialog.
 */
package com.fenlevo.client.domainpanel;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;

class ExeuteTask extends AsyncTask<Integer, Void, String> { 
	
	final DomainModifyPwdFragment fragment;
	
	String mDomain = null;
	String mPassword = null;
	String mRet = null;
	
	public ExeuteTask(DomainModifyPwdFragment modifypwd, String domain, String password) {
		fragment = modifypwd;
		mDomain = domain;
		mPassword = password;
	}
	
	@Override 
	protected void onPostExecute(String result) { 
		//activity已经被销毁了，异步任务才完成
		if (fragment.getActivity() == null) {
			fragment.mPgdManager.dismissLoginProgressDlg();
			return;
		}
		
		// A null mRet means there was no usable reply. The literal "true" means success, and any
		// other text is placed inside the failure message.
		if (mRet != null) {	
			if ("true".equals(mRet)) {
				// The domain login state is cleared before the success dialog, so the session no
				// longer counts as logged in.
				NetworkJob.getInstance().setDomainLogOut();
				fragment.showSucDialog();
			} else {
				Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.domain_MOPwd_fail), mRet), Toast.LENGTH_LONG).show();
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
		// The result goes through the mRet field rather than through the return value, which is
		// always null.
		mRet = NetworkJob.getInstance().DomainModPass(mDomain, mPassword);
		Log.d("mRet: " + mRet);
		return null;
	} 
}
