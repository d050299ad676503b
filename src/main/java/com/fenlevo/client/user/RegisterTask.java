/*
 * Submits the registration form through NetworkJob.Register with the fixed type "2" and the code
 * typed into the fragment's security code field. A reply of exactly "true" opens LoginActivity
 * with the email and password as extras and finishes the current activity. Any other non-null
 * reply is shown inside the register_failed message, and null gives the no-network toast.
 */
package com.fenlevo.client.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.List;

class RegisterTask extends AsyncTask<Integer, Integer, String>{
	private String mUserName = null;
	private String mPassword = null;
	private String mContact = null;
	private String mMobile = null;
	private String mQQ = null;
	private String mEmail = null;
	String mRet = null;
	List mDomainList = new ArrayList();
	
	final EmailRegisterFragment fragment;

	
	
	public RegisterTask(EmailRegisterFragment f, String username, String password,
			String contact, String mobile, String QQ, String email) {
		super();
		fragment = f;
		mUserName = username;
		mPassword = password;
		mContact = contact;
		mMobile = mobile;
		mQQ = QQ;
		mEmail = email;
	}


	@Override
	protected String doInBackground(Integer... arg0) {
		mRet = NetworkJob.getInstance().Register(mUserName, mPassword, mContact, mMobile, mQQ, mEmail, "2",
				fragment.mSecurityCode.getText().toString());
		
		Log.d("register ret: " + mRet);
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(fragment.getActivity() == null){	
			fragment.mPgdManager.dismissLoginProgressDlg();
			return;	
		}		
		if(mRet != null){
			if("true".equals(mRet)== true){
				Toast.makeText(fragment.getActivity(), R.string.register_ok, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
				// The email is given as the username because EmailRegisterFragment passes a null
				// username.
				intent.putExtra("username", mEmail);
				intent.putExtra("password", mPassword);
				fragment.startActivity(intent);
				fragment.getActivity().finish();
			}else{
				Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.register_failed), mRet), Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(fragment.getActivity(), R.string.can_not_connect_network, Toast.LENGTH_LONG).show();
		}
		
		// Also reached after startActivity and finish, so the dialog closes on every attached
		// path.
		fragment.mPgdManager.dismissLoginProgressDlg();
	}
	
	
	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
	}
	

}
