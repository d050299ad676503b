/*
 * Phone-number registration screen built on NormalRegisterFragment's inputs (mMobile, mPassword,
 * mRegister and others). Leaving the mobile field runs CheckPhoneBindTask. The "get code" button
 * runs GetSecurityCodeTask, which checks the binding again and, on "201", asks the server to send
 * a code. It stores that code in mSecurityCode and starts a 60-second countdown that updates
 * mTvTime through mHandler. The register button validates every field, compares the typed code
 * with mSecurityCode, and starts RegisterTask, which opens LoginActivity on success. The listeners
 * and tasks share mIsPhoneValid, mSecurityCode, mLeftTime and mPgdManager.
 */
package com.fenlevo.client.user;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.network.NetworkJob;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;

public class PhoneRegisterFragment extends NormalRegisterFragment{

	EditText mPhoneSecurityCode=null;
	TextView mTvTime=null;
	private Button mGetPhoneSecurityCode = null;
	GetSecurityCodeTask mGetSecurityCodeTask = null;
	/**
	 * Becomes true only when the server answers "201" (number not bound). It gates the register
	 * button and skips repeated bind checks.
	 */
	boolean mIsPhoneValid=false;
	/**
	 * Code returned by the server's send call. It stays null until a send succeeds.
	 */
	String mSecurityCode=null;
	ProgressDialogManager mPgdManager=null;
	/**
	 * Seconds left before another code may be requested. Zero allows a new request.
	 */
	int mLeftTime=0;
	
	/**
	 * Built without a Looper argument, so it runs on the thread that created the fragment. That
	 * lets the countdown thread update mTvTime on the UI thread. It reads mLeftTime when the
	 * message is handled, not when it was sent.
	 */
	Handler mHandler =new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTvTime.setText(getString(R.string.timeout, mLeftTime));
			if(mLeftTime==0)
				mTvTime.setVisibility(View.GONE);
		}
		
	};
	
	/**
	 * Passes only when a code has been received and the typed text equals it exactly, with no
	 * trimming. A null mSecurityCode, meaning no code was requested yet, always fails and shows
	 * the error toast.
	 */
	final boolean checkSecurityCode(){
		boolean ret=true;
		
		if(mPhoneSecurityCode.getText()!=null&&
			mSecurityCode!=null&&mSecurityCode.equals(mPhoneSecurityCode.getText().toString()))
			;
		else{
			Toast.makeText(getActivity(), R.string.info_error_security_code, Toast.LENGTH_LONG).show();
			ret=false;
		}
		
		return ret;
	}
	
	@Override
	protected void initView(){
		super.initView();
		
		mTvTime=(TextView)getActivity().findViewById(R.id.tv_time);
		
		mPhoneSecurityCode=(EditText)getActivity().findViewById(R.id.password_secruity_code);
		mPhoneSecurityCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the code field the mobile number is checked first. The code is
				// compared only if the number passes.
				if(!hasFocus){
					if(!CheckInputValue.checkMobile(getActivity(), mMobile)){
						Log.e("mMobile error");
					}else{
						if(checkSecurityCode())
							Toast.makeText(getActivity(), R.string.info_security_code_right, Toast.LENGTH_LONG).show();
					}					
				}//if(!hasFocus)
			}
		});
		
		mMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// On leaving the mobile field an illegal number is rejected at once. A legal one
				// starts a server bind check, unless a check already confirmed the number as free.
				if(!hasFocus){
					if(mMobile.getText()!=null&&!CheckInputValue.checkMobile(mMobile.getText().toString())){
						Toast.makeText(getActivity(), R.string.hint_illegal_mobile, Toast.LENGTH_LONG).show();
						Log.e("mMobile error");						
					}
					else{	
						if(!mIsPhoneValid){
							CheckPhoneBindTask checkphoneTask=new CheckPhoneBindTask(PhoneRegisterFragment.this,"1",mMobile.getText().toString());
							checkphoneTask.execute();
						}
						
					}
				}
			}
		});
		
		mGetPhoneSecurityCode=(Button)getActivity().findViewById(R.id.Btn_get_security_code);
		mGetPhoneSecurityCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMobile.getText()!=null&&!CheckInputValue.checkMobile(mMobile.getText().toString())){
					Toast.makeText(getActivity(), R.string.hint_illegal_mobile, Toast.LENGTH_LONG).show();
					Log.e("mMobile error");						
				}
				else{	
					// A running countdown blocks a new request and shows the seconds left.
					if(mLeftTime>0){
						Toast.makeText(getActivity(), getString(R.string.info_wait_timeout,mLeftTime),Toast.LENGTH_LONG).show();
					}else{
						mGetSecurityCodeTask = new GetSecurityCodeTask(PhoneRegisterFragment.this,"1",mMobile.getText().toString());		
						mGetSecurityCodeTask.execute();
					}
				}
			}
		});
		
		mRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mMobile.getText()!=null&&!CheckInputValue.checkMobile(mMobile.getText().toString())){
					Toast.makeText(getActivity(), R.string.hint_illegal_mobile, Toast.LENGTH_LONG).show();
					Log.e("mMobile error");						
				}
				else{	
					// Registration is refused until a bind check has confirmed the number as free.
					if(!mIsPhoneValid){
						Toast.makeText(getActivity(), R.string.info_phone_bind, Toast.LENGTH_LONG).show();
					}else{
					
					String password=mPassword.getText().toString();
					String contact=mContact.getText().toString();
					String mobile=mMobile.getText().toString();
					String qq=mQQ.getText().toString();
					String email=mEmail.getText().toString();
					
					// Checks run in order and stop at the first failure. QQ and email are optional
					// and are checked only when non-empty.
					if(!CheckInputValue.checkMobile(getActivity(), mMobile))
						Log.e("mMobile error");
					else if(!checkSecurityCode())
						Log.e("securitycode error, "+checkSecurityCode());
					else if(!CheckInputValue.checkUserPwd(getActivity(), null, mPassword))
						Log.e("mPassword error");
					else if(!CheckInputValue.checkPwdConfirm(getActivity(), mPassword.getText().toString(), mPasswordConfirm))
						Log.e("mPasswordConfirm error");
					else if(!CheckInputValue.checkContact(getActivity(), mContact))
						Log.e("mContact error");
					else if(mQQ.getText()!=null&&!"".equals(mQQ.getText().toString())&&!CheckInputValue.checkQQ(getActivity(), mQQ))
						Log.e("mQQ error");
					else if(mEmail.getText()!=null&&!"".equals(mEmail.getText().toString())&&!CheckInputValue.checkEmailFormat(getActivity(), mEmail))
						Log.e("mEmail error");
					else{
						// No user name is sent for phone registration. The mobile number is later
						// passed to login as the user name.
						RegisterTask regTask =new RegisterTask(PhoneRegisterFragment.this,null,password,contact,mobile,qq,email);
						regTask.execute();
					}					
					}
				}
				
				
			}
		});
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phone_register_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both are set before initView. Listeners may start tasks that use mPgdManager, and
		// RegisterActivity.onStart reads mScroll.
		mPgdManager=new ProgressDialogManager();
		mScroll=(ScrollView)getActivity().findViewById(R.id.mScroll);
		initView();
	}

	/**
	 * A static nested class, so it reaches the fragment only through the explicit reference. It
	 * runs two server calls in sequence: a bind check, then a send-code request made only when the
	 * number is free.
	 */
	static class GetSecurityCodeTask extends AsyncTask<Integer, String, String> {

		private String authtype = null;
		private String authstr = null;
		JSONObject mRet = null;
		JSONObject phoneRet = null;

		final PhoneRegisterFragment fragment;

		public GetSecurityCodeTask(PhoneRegisterFragment frag,String authtype,String authstr) {
			this.fragment = frag;
			this.authstr=authstr;
			this.authtype=authtype;
		}

		@Override
		protected String doInBackground(Integer... params) {
			// When the reply is not "201", mRet stays null and mIsPhoneValid keeps its earlier
			// value.
			phoneRet= NetworkJob.getInstance().CheckBind(authtype, authstr);
			if(phoneRet!=null)
				try {
					if ("true".equals(phoneRet.getString("returnvalue"))) {
						String stat = phoneRet.getString("returninfo");
						Log.d("check phone bind: " + stat);
							if ("201".equals(stat)) {// 手机可注册
								fragment.mIsPhoneValid=true;
								mRet = NetworkJob.getInstance().SendSecurity(
										authtype, authstr);
								Log.d("SendSecurity ret: " + mRet);	
						} 
					} 
				} catch (JSONException e) {

					e.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			if (fragment.getActivity() == null) {
				fragment.mPgdManager.dismissLoginProgressDlg();
			} else {
				// The flag is false, so no code was sent. phoneRet explains why: "200" means
				// already bound, a non-"true" returnvalue carries an error in returninfo, and null
				// means no reply.
				if(!fragment.mIsPhoneValid){
					fragment.mPgdManager.dismissLoginProgressDlg();
					if (phoneRet != null) {
					try {
						if ("true".equals(phoneRet.getString("returnvalue"))) {
							String stat = phoneRet.getString("returninfo");
							 if ("200".equals(stat)) {// 手机已注册
									Toast.makeText(fragment.getActivity(),
											R.string.info_phone_bind, Toast.LENGTH_LONG)
											.show();
								}
						}else {
							Toast.makeText(fragment.getActivity(),
									fragment.getString(R.string.error_getting_security_code,phoneRet.getString("returninfo")),
									Toast.LENGTH_LONG).show();
						}
					}catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					} else {
						Toast.makeText(fragment.getActivity(),
								R.string.internet_exception_network_info,
								Toast.LENGTH_LONG).show();
					}
					fragment.mMobile.requestFocus();
				}else{
				// The number was free, so mRet holds the send-code reply, or null if that call got
				// no answer.
				if (mRet != null) {
					try {
						if ("true".equals(mRet.getString("returnvalue"))) {
							// On success, "returninfo" carries the code itself. checkSecurityCode
							// compares against it locally.
							fragment.mSecurityCode=mRet.getString("returninfo");
							Toast.makeText(fragment.getActivity(),
									R.string.info_send_security_code, Toast.LENGTH_LONG)
									.show();
									fragment.mTvTime.setVisibility(View.VISIBLE);
									fragment.mLeftTime=60;// 60秒倒计时
						// Each pass posts an update, decrements mLeftTime and sleeps one second,
						// so 60 gives about a minute. The loop stops early if the fragment loses
						// its activity.
						new Thread(new Runnable() {

							@Override
							public void run() {
								while(fragment.mLeftTime>0&&fragment.getActivity()!=null){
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
						} else {
							Toast.makeText(fragment.getActivity(),
									String.format(fragment.getString(R.string.error_send_security_code), mRet.getString("returninfo")),
									Toast.LENGTH_LONG).show();
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(fragment.getActivity(),
							R.string.internet_exception_network_info,
							Toast.LENGTH_LONG).show();
				}
				// The task reference is cleared on this branch. The dialog is closed on both
				// branches.
				fragment.mGetSecurityCodeTask = null;	
				fragment.mPgdManager.dismissLoginProgressDlg();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());

		}
	}

	/**
	 * Sends the registration fields with type "1" and the typed security code. The reply is a
	 * plain string, and only "true" means success.
	 */
	static class RegisterTask extends AsyncTask<Integer, String, String> {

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

			// The code sent is the text in the code field at this moment, not mSecurityCode.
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
						// Login receives the mobile number as "username" together with the
						// password. This activity then finishes, so Back does not return to
						// registration.
						Intent intent= new Intent(fragment.getActivity(), LoginActivity.class);
						intent.putExtra("username", mMobile);
						intent.putExtra("password", mPassword);
						fragment.startActivity(intent);
						fragment.getActivity().finish();
					} else {
						// Any reply other than "true" is shown inside the failure message.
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
}
