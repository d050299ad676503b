/*
 * Runs a background CheckBind query for one auth type and string on behalf of an
 * EmailRegisterFragment and reports the result on the UI thread. onPreExecute shows a wait dialog
 * and clears the fragment's mIsEmailValid. doInBackground stores the JSON reply in mRet, and
 * onPostExecute reads returnvalue and returninfo to set mIsEmailValid or show a toast. The dialog
 * is dismissed on every exit from onPostExecute.
 */
package com.fenlevo.client.user;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONException;
import org.json.JSONObject;

class CheckBindTask  extends AsyncTask<Integer, Integer, String>{
	
	private String authtype = null;
	private String authstr = null;
	/**
	 * Written on the background thread and read in onPostExecute; null is reported as no network
	 * connection.
	 */
	JSONObject mRet = null;
	final EmailRegisterFragment fragment;
	
	
	public CheckBindTask(EmailRegisterFragment f, String authtype, String authstr) {
		fragment =  f;
		this.authstr = authstr;
		this.authtype = authtype;		
	}


	@Override
	protected String doInBackground(Integer... arg0) {
		mRet = NetworkJob.getInstance().CheckBind(authtype, authstr);
		Log.d("CheckBind ret: " + mRet);
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// A detached fragment has no activity for toasts, so only the dialog is closed.
		if(fragment.getActivity() == null){	
			fragment.mPgdManager.dismissLoginProgressDlg();
			return;
		}		
		if(mRet != null){
			try {
				if("true".equals(mRet.getString("returnvalue"))){
					String ret = mRet.getString("returninfo");
					// Only returninfo 202 and 203 are handled; any other code leaves mIsEmailValid
					// false from onPreExecute and shows nothing.
					if("202".equals(ret) == true){
						Toast.makeText(fragment.getActivity(), R.string.email_is_not_bind, Toast.LENGTH_LONG).show();
						fragment.mMobile.requestFocus();
					}else if("203".equals(ret) == true){
						Toast.makeText(fragment.getActivity(), R.string.email_is_bind, Toast.LENGTH_LONG).show();
						fragment.mIsEmailValid = true;
					}
				}else{
					Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.net_error), mRet), Toast.LENGTH_LONG).show();
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(fragment.getActivity(), R.string.can_not_connect_network, Toast.LENGTH_LONG).show();			
		}
		fragment.mPgdManager.dismissLoginProgressDlg();
	}
	
	
	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
		fragment.mIsEmailValid = false;
	}
	

}
