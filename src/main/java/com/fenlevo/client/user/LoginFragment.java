/*
 * Provides the login form: user name and password fields, a remember-password check box, a
 * forgot-password link and the login button. onActivityCreated gets the shared-preferences helper
 * and progress-dialog manager before initView, because initView fills the fields from preferences
 * unless setUserInfo supplied values earlier. Pressing login checks both fields for empty text,
 * always saves the user name, saves or clears the password depending on the check box, and starts
 * LoginTask. The task runs NetworkJob.Login off the main thread and reports the outcome with
 * toasts, closing the activity on success.
 */
package com.fenlevo.client.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginFragment extends SherlockFragment {
    EditText mUserName = null;
    EditText mPassword = null;
    private Button mLogin = null;
    private LinearLayout mRemember = null;
    CheckBox mCbRemember = null;
    /**
     * Public so the hosting activity can attach its touch listener to it in onStart.
     */
    public ScrollView mScroll = null;
    private TextView mForgotPwd = null;
    /**
     * Values from setUserInfo; when not null they take priority over the saved user name and
     * password.
     */
    private String mStrUserName = null;
    private String mStrPassword = null;
    SharedPreferencesHelper mSharedPreference = null;
    ProgressDialogManager mPgdManager = null;

    private void initView() {
        mForgotPwd = (TextView)getActivity().findViewById(R.id.tv_forgot);
        mForgotPwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ForgotPwdActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        mUserName = (EditText)getActivity().findViewById(R.id.et_username);
        // A null value means no caller supplied one, so the last saved value is shown instead.
        if(mStrUserName == null) {
            mUserName.setText(mSharedPreference.getUserName());
        }else{
            mUserName.setText(mStrUserName);
        }
        mPassword = (EditText)getActivity().findViewById(R.id.et_password);
        if(mStrPassword == null) {
            mPassword.setText(mSharedPreference.getPassword());
        }else{
            mPassword.setText(mStrPassword);
        }
        mLogin = (Button)getActivity().findViewById(R.id.btn_login);
        mRemember = (LinearLayout)getActivity().findViewById(R.id.ll_remember);
        mCbRemember = (CheckBox)getActivity().findViewById(R.id.cb_remember);
        // Clicking anywhere in the row toggles the box, not just the box itself.
        mRemember.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCbRemember.toggle();
            }
        });
        mLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mUserName.getText() == null || "".equals(mUserName.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.username_empty_tips, Toast.LENGTH_LONG).show();
                    mUserName.requestFocus();
                } else if (mPassword.getText() == null || "".equals(mPassword.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.str_password_empty, Toast.LENGTH_LONG).show();
                    mPassword.requestFocus();
                } else {
                    String userName = mUserName.getText().toString();
                    String password = mPassword.getText().toString();
                    // Saved before the request is sent, so it is kept even when the login fails.
                    mSharedPreference.setUserName(userName);
                    // With the box unchecked, any previously stored password is cleared rather
                    // than left from an earlier session.
                    if (mCbRemember.isChecked()) {
                        mSharedPreference.setPassword(password);
                    } else {
                        mSharedPreference.clearPassword();
                    }
                    new LoginTask(LoginFragment.this, userName, password).execute();
                }
            }
        });
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mScroll = (ScrollView)getActivity().findViewById(R.id.sv_scroll);
        mSharedPreference = SharedPreferencesHelper.getInstance(getActivity());
        mPgdManager = new ProgressDialogManager();
		initView();
        // Auto login: performClick goes through the same empty-field checks and preference updates
        // as a manual tap.
        if(mStrUserName != null && mStrPassword != null){
            mLogin.performClick();
        }
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_login, null);
	}
    /**
     * Has to be called before onActivityCreated, since initView and the auto-login check read
     * these fields there.
     */
    public void setUserInfo(String UserName, String password){
        mStrUserName = UserName;
        mStrPassword = password;
    }

    /**
     * Static, so it holds the fragment only through the explicit reference it is given; the server
     * reply is kept in mRet rather than passed as the result of doInBackground.
     */
    static class LoginTask extends AsyncTask<Integer,Integer,String> {
        String mUserName = null;
        String mPassword = null;
        String mRet = null;
        List<HashMap<String, String>> mDomainList = new ArrayList<HashMap<String,String>>();
        final LoginFragment fragment;
        public LoginTask(LoginFragment f, String userName, String password){
            fragment = f;
            mUserName = userName;
            mPassword = password;

        }
        @Override
        protected String doInBackground(Integer... arg0) {
            // Runs on a background thread; the reply is "true" on success, other text is an error
            // message, and null means no response.
            mRet = NetworkJob.getInstance().Login(mUserName, mPassword);
            Log.d("login ret: " + mRet);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // When the fragment is no longer attached there is no activity for toasts, so only the
            // dialog is closed.
            if(fragment.getActivity() == null) {
                fragment.mPgdManager.dismissLoginProgressDlg();
                return;
            }

            if(mRet != null) {
                if("true".equals(mRet)) { // success
                    Toast.makeText(fragment.getActivity(),
                            R.string.toast_login_success, Toast.LENGTH_LONG).show();
                    fragment.getActivity().finish();
                } else {
                    // The error text from the server is put into the failure message via
                    // String.format.
                    Toast.makeText(fragment.getActivity(),
                            String.format(fragment.getString(R.string.toast_login_fail), mRet),
                            Toast.LENGTH_LONG).show();
                }
            } else {		// no response
                Toast.makeText(fragment.getActivity(),
                        R.string.toast_network_exception_message, Toast.LENGTH_LONG).show();
            }

            // Reached in each attached case, so the dialog opened in onPreExecute is closed
            // whether the login succeeded, failed or got no reply.
            fragment.mPgdManager.dismissLoginProgressDlg();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the wait dialog appears before the
            // network call starts.
            fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
        }
    }
}
