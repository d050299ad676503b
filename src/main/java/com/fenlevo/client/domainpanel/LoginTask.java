/*
 * Logs in to a domain panel off the UI thread for DomainLoginFragment. onPreExecute shows a wait
 * dialog, and doInBackground stores the reply of NetworkJob.DomainLogin in mRet. onPostExecute
 * hides the keyboard and then either opens DesktopMenu on success or shows a toast. It closes the
 * dialog last.
 */
package com.fenlevo.client.domainpanel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.ui.DesktopMenu;

class LoginTask extends AsyncTask<Integer, Void, String> { 
	
	final DomainLoginFragment fragment;
	
	String mDomain = null;
	String mPassword = null;
	String mRet = null;
	
	public LoginTask(DomainLoginFragment login, String domain, String password) {
		fragment = login;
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
		
		// The keyboard is closed before the next screen or the toast appears, using the window
		// tokens of both of the fragment's inputs.
		InputMethodManager imm = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.mDomainName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(fragment.mDomainNamePassword.getWindowToken(), 0);
		// "true" means logged in; any other non-null text is the failure reason, formatted into
		// login_failed; null means no usable reply came back.
		if (mRet != null) {	
			if ("true".equals(mRet)) {
				Intent intentMenu = new Intent(fragment.getActivity(), DesktopMenu.class);
				fragment.startActivity(intentMenu);
				Toast.makeText(fragment.getActivity(), R.string.login_success, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.login_failed), mRet), Toast.LENGTH_LONG).show();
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

		// The reply is kept in mRet for onPostExecute, and the return value stays null.
		mRet = NetworkJob.getInstance().DomainLogin(mDomain, mPassword);
		Log.d("mRet: " + mRet);
		return null;
	} 
}
