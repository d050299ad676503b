/*
 * A recovery form that takes a user name and a phone number and sends them to the server in a
 * background task. The user name is prefilled from stored preferences. The submit handler
 * validates both fields in order and then starts ForgotPwdTask. That task shows a wait dialog,
 * calls NetworkJob off the UI thread, and reports the reply as a success or failure dialog. Views
 * are looked up through the host activity in onActivityCreated, after the layout from onCreateView
 * is attached.
 */
package com.fenlevo.client.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.List;

public class ForgotPwdFragment extends SherlockFragment {
    
    EditText mUserName = null;
    EditText mPhone = null;
    private Button mSubmit = null;
    public ScrollView mScroll = null;
    private SharedPreferencesHelper mSharedPreference = null;
    ProgressDialogManager mPgdManager = null;

    /**
     * Looks up the form views through the activity, so it must run after the fragment's view is
     * attached; mSharedPreference must already be set for the user-name prefill.
     */
    private void initView() {
        mUserName = (EditText)getActivity().findViewById(R.id.et_username);
        mUserName.setText(mSharedPreference.getUserName());
        mPhone = (EditText)getActivity().findViewById(R.id.et_phone);
        mSubmit = (Button)getActivity().findViewById(R.id.btn_forgot_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order. An empty user name shows a hint toast and focuses the
                // field. Otherwise CheckInputValue judges the phone field, and a failure only
                // writes a log line here. Only when both checks pass are the texts read and the
                // task started.
                if (mUserName.getText() == null || "".equals(mUserName.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.forgot_username_hint, Toast.LENGTH_LONG).show(); 
                    mUserName.requestFocus();
                }
                else if (!CheckInputValue.checkIsPhoneEmpty(getActivity(), mPhone)){
                    Log.d("mPhone invalid");
                }
                else {
                    String userName = mUserName.getText().toString();
                    String phone = mPhone.getText().toString();
                    new ForgotPwdTask(ForgotPwdFragment.this, userName, phone).execute();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mScroll = (ScrollView)getActivity().findViewById(R.id.mainScroll);
        // Assigned before initView, which reads the saved user name from it.
        mSharedPreference = SharedPreferencesHelper.getInstance(getActivity());
        mPgdManager = new ProgressDialogManager();
        initView();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached here; the framework attaches
        // the returned view.
        return inflater.inflate(R.layout.person_forgot_info, null);
    }
    
    /**
     * Static nested task holding an explicit fragment reference. The server reply is stored in
     * mRet and doInBackground returns null, so onPostExecute ignores its argument and reads mRet
     * instead.
     */
    static class ForgotPwdTask extends AsyncTask<Integer, Void, String> {
        
        final ForgotPwdFragment fragment;
        
        String mUserName = null;
        String mPhone = null;
        String mRet = null;
        List mDomainList = new ArrayList();
                
        public ForgotPwdTask(ForgotPwdFragment fragment, String mUserName, String mPhone) {
            this.fragment = fragment;
            this.mUserName = mUserName;
            this.mPhone = mPhone;
        }

        @Override
        protected void onPreExecute() {
            fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
        }
        
        @Override
        protected String doInBackground(Integer... params) {
            // Runs on the background thread; a null reply is later treated as a network error.
            mRet = NetworkJob.getInstance().ForgotPwd(mUserName, mPhone);
            
            Log.d("ForgotPwd ret: " + mRet);
            
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // When the fragment is no longer attached, only the progress dialog is dismissed; no
            // toast or dialog is shown, since both need an activity context.
            if (fragment.getActivity() == null) {
                fragment.mPgdManager.dismissLoginProgressDlg();
            }
            else {
                if (mRet != null) {
                    // The reply is compared with the literal "true". Any other non-null string is
                    // passed to showFailDialog as the reason; for example, a reply "no such user"
                    // is formatted into the forgot_fail text.
                    if ("true".equals(mRet)) {
                        fragment.showSucDialog();
                    }
                    else {
                        fragment.showFailDialog(mRet);
                    }
                }
                else {
                    Toast.makeText(fragment.getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                }
                fragment.mPgdManager.dismissLoginProgressDlg();
            }
        }  
    }

    public void showFailDialog(String text) {
        // The server's reason fills the format placeholder in forgot_fail.
        String showText = String.format(getString(R.string.forgot_fail), text);
        new AlertDialog.Builder(getActivity())
        .setTitle(R.string.shuoming).setMessage(showText).setPositiveButton(
                R.string.know_it, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }
    
    public void showSucDialog() {
        new AlertDialog.Builder(getActivity())
        .setTitle(R.string.shuoming).setMessage(R.string.forgot_suc).setPositiveButton(
                R.string.know_it, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirming the success dialog closes the host activity.
                        getActivity().finish();
                    }
                }).create().show();
    }
    
}
