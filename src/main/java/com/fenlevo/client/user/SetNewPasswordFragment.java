/*
 * Lets the user type and confirm a new password and sends it to the server together with the auth
 * values handed in through setParament. onActivityCreated sets up the progress dialog manager and
 * wires the submit button. A click checks both fields, then starts ModifyPasswordTask, which calls
 * NetworkJob in the background and, back on the main thread, shows a success dialog, a failure
 * dialog or a network-error toast. Confirming the success dialog opens LoginActivity with the new
 * password and finishes the current activity.
 */
package com.fenlevo.client.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class SetNewPasswordFragment extends SherlockFragment{
	/** 密码输入框 */
	protected EditText mPassword = null;
	/** 确认密码输入框 */
	protected EditText mPasswordConfirm = null;
	/** 提交按钮 */
	private Button mSubmit = null;
	
	public ScrollView mScroll = null;
	
	/** popup进度框管理 */
	protected ProgressDialogManager mPgdManager = null;
	
	/**
	 * Sent with the request as they are; they stay empty strings if setParament was never called
	 * before submit.
	 */
	String authtype = "";
	String authstr = "";
	String authcode = "";
	String username = "";
	
	/**
	 * Views are looked up through the activity rather than the fragment's own view, so the
	 * fragment layout must already be attached, which is why this runs from onActivityCreated.
	 */
	protected void initView() {
		
		mPassword = (EditText)getActivity().findViewById(R.id.et_password);
		mPasswordConfirm = (EditText)getActivity().findViewById(R.id.et_password_confirm);
		mSubmit = (Button)getActivity().findViewById(R.id.btn_submit);
		mSubmit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String password = mPassword.getText().toString();
				// Each check returns false on bad input; a failure is logged and stops the click,
				// so no request is sent.
				if( !CheckInputValue.checkUserPwd(getActivity(), null, mPassword)){
					Log.e("mPassword error");
					return ;
				}
				// The confirm field is compared against the password text as it stands at this
				// moment.
				if( !CheckInputValue.checkPwdConfirm(getActivity(), mPassword.getText().toString(), mPasswordConfirm)){
					Log.e("mPasswordConfirm error");
					return ;
				}
				new ModifyPasswordTask(password).execute();
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before initView so it exists before any click can start a task, whose
		// onPreExecute uses it.
		mPgdManager = new ProgressDialogManager();
		mScroll = (ScrollView)getActivity().findViewById(R.id.sv_basedata);
		initView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_ attributes are not resolved against
		// container.
		return inflater.inflate(R.layout.frgm_set_new_password, null);
	}
	
	
	/**
	 * Must be called before the user submits; values are stored unchanged and passed straight to
	 * NetworkJob.
	 */
	public void setParament(String authtype, String authstr,String authcode, String username){
		this.authtype = authtype;
		this.authstr = authstr;
		this.authcode = authcode;
		this.username = username;
	}
	
	/**
	 * 修改密码出错
	 */
	protected void showModifyFailDialog(String errorMsg){
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.title_dialog_warn)
		.setMessage(getString(R.string.msg_modify_fail, errorMsg))
		.setPositiveButton(R.string.title_dialog_confirm, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * 修改密码成功
	 */
	protected void showModifySucDialog(){
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.title_dialog_warn)
		.setMessage(R.string.msg_modify_success)
		.setPositiveButton(R.string.title_dialog_confirm, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// For authtype "1" or "2" the login screen is prefilled with authstr as the user
				// name, for any other value with username.
				if("1".equals(authtype) || "2".equals(authtype)){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("username", authstr);
					// Reads the field's current text, not the copy held by the task.
					intent.putExtra("password", mPassword.getText().toString());
					startActivity(intent);
					getActivity().finish();
				}else{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("password", mPassword.getText().toString());
					startActivity(intent);
					getActivity().finish();
				}
				getActivity().finish();
			}
		}).create().show();
	}
	
	/**
	 * The server reply is kept in mRet rather than returned: doInBackground returns null and
	 * onPostExecute reads mRet. A null mRet means no reply, "true" means success, and any other
	 * string is shown as the error text.
	 */
	public class ModifyPasswordTask extends AsyncTask<Integer, Void, String>{
		String mRet = null;
		/**
		 * Shadows the fragment's EditText mPassword, so inside this task mPassword is the
		 * submitted String.
		 */
		private String mPassword = null;
		
		public ModifyPasswordTask(String password){
			mPassword = password;
		}
		
		@Override
		protected void onPreExecute() {
			mPgdManager.showWaitProgressDlg(getActivity());
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			mRet = NetworkJob.getInstance().SetNewPassword(authtype, authstr, authcode, username, mPassword);
			Log.d("SetNewPassword ret: " + mRet);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Fragment no longer attached: only the progress dialog is dismissed and no dialog or
			// toast is shown.
			if(getActivity()==null){
				mPgdManager.dismissLoginProgressDlg();
				return ;
			}
			if(mRet != null){
				if("true".equals(mRet)){
					// The new password is stored in NetworkJob only after the server answers
					// "true".
					NetworkJob.getInstance().setPassword(mPassword);
					showModifySucDialog();
				}else{
					showModifyFailDialog(mRet);
				}
			}else{
				Toast.makeText(getActivity(), R.string.net_env_error, Toast.LENGTH_LONG).show();
			}
			// Runs after each of the three outcomes, so the wait dialog is cleared on every path.
			mPgdManager.dismissLoginProgressDlg();
		}
	}
}
