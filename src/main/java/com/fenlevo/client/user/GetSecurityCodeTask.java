/*
 * Requests an email security code for EmailRegisterFragment in two network steps. It runs
 * CheckBind first, and calls SendSecurity only when that check returns true with returninfo 203,
 * which also sets mIsEmailValid. onPostExecute first handles a check that did not pass. Otherwise
 * it stores the returned code in mSecurityCodeStr and starts a 60 second countdown thread that
 * drives the fragment's handler. The wait dialog from onPreExecute is closed on every exit.
 */
package com.fenlevo.client.user;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONException;
import org.json.JSONObject;

class GetSecurityCodeTask  extends AsyncTask<Integer, Integer, String>{
	
	private String authtype = null;
	private String authstr = null;
	/**
	 * Reply from SendSecurity; it stays null unless the bind check returned 203.
	 */
	JSONObject mRet = null;
	/**
	 * Reply from the CheckBind step; null is reported as no network connection.
	 */
	JSONObject emailRet = null;
	
	final EmailRegisterFragment fragment;
	
	public GetSecurityCodeTask(EmailRegisterFragment f, String authtype, String authstr) {
		fragment = f;
		this.authstr = authstr;
		this.authtype = authtype;		
	}


	@Override
	protected String doInBackground(Integer... arg0) {
		emailRet = NetworkJob.getInstance().CheckBind(authtype, authstr);
		if(emailRet != null){
			try {
				if("true".equals(emailRet.getString("returnvalue")) == true){
					String ret = emailRet.getString("returninfo");
					Log.d("check email bind: " + ret);
					if("203".equals(ret) == true){
						fragment.mIsEmailValid = true;						
						mRet = NetworkJob.getInstance().SendSecurity(authtype, authstr);
						Log.d("SendSecurity ret: " + mRet);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(fragment.getActivity() == null){	
			fragment.mPgdManager.dismissLoginProgressDlg();
			return;
		}
		
		// This task never clears mIsEmailValid, so a true value from an earlier check skips this
		// branch, and a failed send then ends in the mRet checks below.
		if (!fragment.mIsEmailValid) {
			fragment.mPgdManager.dismissLoginProgressDlg();
			if (emailRet == null) {
				Toast.makeText(fragment.getActivity(), R.string.can_not_connect_network, Toast.LENGTH_LONG).show();
			} else {
				try {
					if ("true".equals(emailRet.getString("returnvalue")) == true) {
						String ret = emailRet.getString("returninfo");
						if ("202".equals(ret) == true) {
							Toast.makeText(fragment.getActivity(), R.string.email_is_not_bind, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(fragment.getActivity(), fragment.getString(R.string.net_error, emailRet.getString("returninfo")), Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Focus moves to the mobile field on every path through this branch.
			fragment.mMobile.requestFocus();
			return;
		}
		
		
		if(mRet != null){
			try {
				if("true".equals(mRet.getString("returnvalue"))){
					fragment.mSecurityCodeStr  = mRet.getString("returninfo");
					Toast.makeText(fragment.getActivity(), R.string.get_security_code_ok, Toast.LENGTH_LONG).show();
					
					fragment.mTvTime.setVisibility(View.VISIBLE);
					fragment.mLeftTime = 60;
					// It starts at 60 and drops by one per second, so the loop ends after about 60
					// seconds, or earlier once the fragment loses its activity.
					new Thread (new Runnable () {

						@Override
						public void run() {
							while (fragment.mLeftTime > 0 && fragment.getActivity() != null) {
								fragment.mHandler.sendEmptyMessage(0);
								fragment.mLeftTime--;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();

								}
							}
						}			
					}).start();
				}else{
					Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.get_security_code_failed), mRet.getString("returninfo")), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(fragment.getActivity(), 
                        String.format(fragment.getString(R.string.get_security_code_failed),
                                fragment.getString(R.string.unknown_error)),
						Toast.LENGTH_LONG).show();
			}
			
		}else{
			Toast.makeText(fragment.getActivity(), R.string.can_not_connect_network, Toast.LENGTH_LONG).show();			
		}
		fragment.mGetSecurityCodeTask = null;
		fragment.mPgdManager.dismissLoginProgressDlg();
	}
	
	
	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
	}
	

}
