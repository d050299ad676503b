package com.fenlevo.client.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.List;

class RegisterTask extends AsyncTask<Integer, String, String> {

	private String mUserName = null;
	private String mPassword = null;
	private String mContact = null;
	private String mMobile = null;
	private String mQQ = null;
	private String mEmail = null;
	String mRet = null;
	List mDomainList=new ArrayList();

	final PhoneRegisterFragment fragment;

	public RegisterTask(PhoneRegisterFragment frag,
			String username,String password,String contact,String mobile,String qq,String email) {
		this.fragment = frag;
		
		this.mUserName = username;
		this.mPassword = password;
		this.mContact = contact;
		this.mMobile = mobile;
		this.mQQ = qq;
		this.mEmail = email;
	}

	@Override
	protected String doInBackground(Integer... params) {
		
		mRet = NetworkJob.getInstance().Register(mUserName, mPassword, mContact, mMobile, mQQ, mEmail,"1",fragment.mPhoneSecurityCode.getText().toString());
		
		Log.d("register ret: " + mRet);	
			
		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		if (fragment.getActivity() == null) {
			fragment.mPgdManager.dismissLoginProgressDlg();
		} else {

			if (mRet!= null) {
				if ("true".equals(mRet)) {//注册成功
					Toast.makeText(fragment.getActivity(),
							R.string.info_register_success, Toast.LENGTH_LONG)
							.show();
					Intent intent= new Intent(fragment.getActivity(), LoginActivity.class);
					intent.putExtra("username", mMobile);
					intent.putExtra("password", mPassword);
					fragment.startActivity(intent);
					fragment.getActivity().finish();
				} else {
					Toast.makeText(
							fragment.getActivity(),
							String.format(
									fragment.getString(R.string.info_register_failure),
									mRet), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(fragment.getActivity(),
						R.string.internet_exception_network_info,
						Toast.LENGTH_LONG).show();
			}
		
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
	}

	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
	}
}
