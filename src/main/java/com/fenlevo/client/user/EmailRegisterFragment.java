/*
 * Email registration form built on NormalRegisterFragment's fields. It checks the email binding,
 * fetches a security code and submits the form through three background tasks, which write back
 * into this fragment's package-visible fields. Leaving the email field starts CheckBindTask unless
 * mIsEmailValid is already true. The get-code button starts GetSecurityCodeTask, which stores the
 * server's code and starts the mLeftTime countdown. The register button requires mIsEmailValid,
 * checks each field and starts RegisterTask.
 */
package com.fenlevo.client.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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

/*********************************************************************
 * @brief email register page
 * 
 *
 *********************************************************************/
public class EmailRegisterFragment extends NormalRegisterFragment {

	EditText mSecurityCode = null;
	TextView mTvTime = null;
	private Button mGetSecurityCode = null;
	GetSecurityCodeTask mGetSecurityCodeTask = null;
	/**
	 * Set true when a bind check returns 203, and reset to false when each CheckBindTask starts;
	 * registration is refused while it is false.
	 */
	boolean mIsEmailValid = false;
	/**
	 * Code returned by GetSecurityCodeTask; while it is null, checkSecurityCode fails.
	 */
	String mSecurityCodeStr = null;
	ProgressDialogManager mPgdManager = null;
	/**
	 * Seconds before another code may be requested. GetSecurityCodeTask sets it to 60 and a worker
	 * thread lowers it once per second, so the button refuses while it is above 0.
	 */
	int mLeftTime = 0;
	
	/**
	 * Reads mLeftTime when the message is handled, not when it was sent, and hides the countdown
	 * view once it finds 0.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mTvTime.setText(getString(R.string.authcode_left_time_ms, mLeftTime));
			if (mLeftTime == 0) {
				mTvTime.setVisibility(View.GONE);
			}
		}
	};
	
	
	/**
	 * True only when a code has been received and the typed text equals it exactly; on any other
	 * outcome each call shows the security_code_error toast.
	 */
	final boolean checkSecurityCode(){
		if (mSecurityCode.getText() == null || mSecurityCodeStr == null
				|| !mSecurityCodeStr.equals(mSecurityCode.getText().toString())) {
			Toast.makeText(getActivity(), R.string.security_code_error,Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}
	}




	
	
	@Override
	protected void initView() {
		super.initView();
		
		mTvTime = (TextView)getActivity().findViewById(R.id.tv_authcode_time);
		mSecurityCode = (EditText)getActivity().findViewById(R.id.security_code);
		// When the code field loses focus, a non-null invalid email is reported first; otherwise
		// the code is compared, which toasts on a mismatch.
		mSecurityCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean focus) {
				if (focus == false) {
					if (mEmail.getText() != null && !CheckInputValue.checkEmail(mEmail.getText().toString())) {
						Toast.makeText(getActivity(), R.string.email_error, Toast.LENGTH_LONG).show();
						Log.e("mEmail error");
					} else {		
						if (checkSecurityCode()) {
							Toast.makeText(getActivity(), 2131361878, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
		// Losing focus on a valid email starts a bind check, which is skipped while mIsEmailValid
		// is already true.
		mEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean focus) {
				if (focus == false) {
					if (mEmail.getText() != null && !CheckInputValue.checkEmail(mEmail.getText().toString())) {
						Toast.makeText(getActivity(), R.string.email_error, Toast.LENGTH_LONG).show();
						Log.e("mEmail error");
					} else {
						if (!mIsEmailValid) {
							new CheckBindTask (EmailRegisterFragment.this, "2", mEmail.getText().toString()).execute();
						} 
					}
				}
			}
		});
		mGetSecurityCode = (Button)getActivity().findViewById(R.id.get_security_code);
		mGetSecurityCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mEmail.getText() != null && !CheckInputValue.checkEmail(mEmail.getText().toString())) {
					Toast.makeText(getActivity(), R.string.email_error, Toast.LENGTH_LONG).show();
					Log.e("mEmail error");
				} else {
					// During the countdown the request is refused, and the message carries the
					// seconds left, for example 42.
					if (mLeftTime > 0) {
						Toast.makeText(getActivity(), getString(R.string.authcode_cannot_resend_ms_later, mLeftTime), Toast.LENGTH_LONG).show();
					} else {
						mGetSecurityCodeTask = new GetSecurityCodeTask(EmailRegisterFragment.this, "2", mEmail.getText().toString());
						mGetSecurityCodeTask.execute();
					}
				}
			}
		});
		mRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEmail.getText() != null && !CheckInputValue.checkEmail(mEmail.getText().toString())) {
					Toast.makeText(getActivity(), R.string.email_error, Toast.LENGTH_LONG).show();
					Log.e("mEmail error");
				} else {
					if (!mIsEmailValid) {
						Toast.makeText(getActivity(), R.string.email_is_not_bind, Toast.LENGTH_LONG).show();
					} else {
						String password = mPassword.getText().toString();
						String contact = mContact.getText().toString();
						String mobile = mMobile.getText().toString();
						String QQ = mQQ.getText().toString();
						String email = mEmail.getText().toString();
						// The checks run in this order and stop at the first one that fails, so
						// only that field is reported.
						if (!CheckInputValue.checkEmailFormat(getActivity(), mEmail)) {
							Log.e("mEmail error");
						} else if (!checkSecurityCode()) {
							Log.e("securitycode error, " + checkSecurityCode());
						} else if (!CheckInputValue.checkUserPwd(getActivity(), null, mPassword)) {
							Log.e("mPassword error");
						} else if (!CheckInputValue.checkPwdConfirm (getActivity(), mPassword.getText().toString(), mPasswordConfirm)) {
							Log.e("mPasswordConfirm error");
						} else if (!CheckInputValue.checkMobile(getActivity(), mMobile)) {
							Log.e("mMobile error");
						} else if (!CheckInputValue.checkContact(getActivity(), mContact)) {
							Log.e("mContact error");
						} else if (mQQ.getText()== null || "".equals(mQQ.getText().toString()) || CheckInputValue.checkQQ(getActivity(), mQQ)) {
							// Username is passed as null; RegisterTask later hands the email to
							// the login screen as the username.
							new com.fenlevo.client.user.RegisterTask(EmailRegisterFragment.this, null, password, contact, mobile, QQ, email).execute();
						} else {
							Log.e("mQQ error");
						}
					}
				}
			}

		});

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before initView, so the tasks started from its listeners can use it for their
		// dialogs.
		mPgdManager = new ProgressDialogManager();		
		mScroll = (ScrollView)getActivity().findViewById(R.id.scrollView_id);		
		initView();
	};	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.email_register, null);
	}
	
	

}
