/*
 * Runs the registration form: a tap on the confirm button reads every field and checks them in a
 * fixed order. When all checks pass, it starts RegisterTask with the values it read. The task
 * sends them through NetworkJob.Register in the background. A reply of "true" opens LoginActivity
 * with the username and password and finishes the current activity; any other reply, or none,
 * shows a toast. onActivityCreated creates the progress dialog manager and finds the scroll view
 * before initView wires up the button.
 */
package com.fenlevo.client.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.List;

public class NormalRegisterFragment extends SherlockFragment {
	protected EditText mUserName = null;
	protected EditText mPassword = null;
	protected EditText mPasswordConfirm = null;
	protected EditText mContact = null;
	protected EditText mMobile = null;
	protected EditText mQQ = null;
	protected EditText mEmail = null;
	protected Button mRegister = null;
	public ScrollView mScroll = null;
	protected ProgressDialogManager mPgdManager = null;

	/**
	 * Looks views up through the activity, so the layout from onCreateView must already be
	 * attached.
	 */
	protected void initView() {
		mUserName = (EditText) getActivity().findViewById(
				R.id.register_user_name_text);
		mPassword = (EditText) getActivity().findViewById(R.id.register_pwd);
		mPasswordConfirm = (EditText) getActivity().findViewById(
				R.id.register_comfirm_pwd);
		mContact = (EditText) getActivity().findViewById(R.id.register_contact);
		mMobile = (EditText) getActivity().findViewById(R.id.register_mobile);
		mQQ = (EditText) getActivity().findViewById(R.id.register_qq);
		mEmail = (EditText) getActivity().findViewById(R.id.register_email);
		mRegister = (Button) getActivity().findViewById(R.id.register_confirm);

		mRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are read once per tap and passed to the task unchanged, while the checks
				// work on the EditText widgets themselves.
				final String userName = mUserName.getText().toString();
				final String password = mPassword.getText().toString();
				final String contact = mContact.getText().toString();
				final String mobile = mMobile.getText().toString();
				final String qq = mQQ.getText().toString();
				final String email = mEmail.getText().toString();

				// The first failing check stops the chain, and here it only writes a log line, so
				// no request is sent. The confirmation is compared with the password field's
				// current text. QQ is optional and checked only when it is non-empty, while every
				// other field is always checked.
				if (!CheckInputValue.checkUserName3_20(getActivity(), mUserName)) {
					Log.e("mUserName error");
				} else if (!CheckInputValue.checkUserPwd(getActivity(), null,
						mPassword)) {
					Log.e("mPassword error");
				} else if (!CheckInputValue.checkPwdConfirm(getActivity(),
						mPassword.getText().toString(), mPasswordConfirm)) {
					Log.e("mPasswordConfirm error");
				} else if (!CheckInputValue.checkContact(getActivity(),
						mContact)) {
					Log.e("mContact error");
				} else if (!CheckInputValue.checkMobile(getActivity(), mMobile)) {
					Log.e("mMobile error");
				} else if (mQQ.getText() != null
						&& !"".equals(mQQ.getText().toString())
						&& !CheckInputValue.checkQQ(getActivity(), mQQ)) {
					Log.e("mQQ error");
				} else if (!CheckInputValue.checkEmailFormat(getActivity(),
						mEmail)) {
					Log.e("mEmail error");
				} else {
					RegisterTask task = new RegisterTask(
							NormalRegisterFragment.this, userName, password,
							contact, mobile, qq, email);

					task.execute();
				}

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPgdManager = new ProgressDialogManager();
		mScroll = (ScrollView) getActivity().findViewById(R.id.register_scroll);
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(2130903131, null);
	}

	/**
	 * Reports its outcome through mRet, because doInBackground always returns null.
	 */
	public static class RegisterTask extends AsyncTask<Integer, Void, String> {
		
		final NormalRegisterFragment fragment;
		private String mUserName = null;
		private String mPassword = null;
		private String mContact = null;
		private String mMobile = null;
		private String mQQ = null;
		private String mEmail = null;
		
		String mRet = null;//mRet返回值为"true"时请求成功，否则失败
		List mDomainList = new ArrayList();
		
		public RegisterTask(NormalRegisterFragment nr, String userName, String password, 
				String contact, String mobile, String qq, String email) {
			
			fragment = nr;
			mUserName = userName;
			mPassword = password;
			mContact = contact;
			mMobile = mobile;
			mQQ = qq;
			mEmail = email;
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			// The last two arguments are always empty strings here.
			mRet = NetworkJob.getInstance().Register(mUserName, mPassword, mContact, mMobile, mQQ, mEmail, "", "");
			Log.d("register ret: " + mRet);
			
			return null;
		}
		

		@Override
		protected void onPreExecute() {
			fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			// A detached fragment only gets its dialog closed, because the toasts and the intent
			// need an activity.
			if (fragment.getActivity() == null)
			{
				fragment.mPgdManager.dismissLoginProgressDlg();
				return;
			}
			
			if(mRet != null){
				// Only the exact text "true" counts as success. Any other reply text is put into a
				// format string and shown, and a null reply shows a separate message.
				if("true".equals(mRet)){
					Toast.makeText(fragment.getActivity(), 2131361908, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
					// LoginActivity receives the new credentials as extras, and the registration
					// activity is finished so that going back does not return to the form.
					intent.putExtra("username", mUserName);
					intent.putExtra("password", mPassword);
					fragment.startActivity(intent);
					fragment.getActivity().finish();
				}else{
					Toast.makeText(fragment.getActivity(), String.format(fragment.getString(2131361909), mRet), Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(fragment.getActivity(), 2131361832, Toast.LENGTH_LONG).show();
			}
			
			fragment.mPgdManager.dismissLoginProgressDlg();
		}

	}

}
