/*
 * Shared base for recovery forms that verify the user with a code the server sends.
 * GetSecurityCodeTask asks NetworkJob to send a code and stores the code from the reply in
 * mSecurityCodeStr. It then starts a 60-second countdown thread that posts to mHandler once per
 * second to update mTvTime. Submit compares the typed code with the stored one. On a match it
 * opens ForgotPwdNewPwdActivity with the type, target, code and user name, and closes this screen.
 * Subclasses set mGetType, find mEmailOrPhone and wire the get-code button.
 */
package com.fenlevo.client.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPwdBaselFragment extends SherlockFragment {
    
    protected EditText mUserName = null;
    protected EditText mEmailOrPhone = null;
    protected EditText mSecurityCode = null;
    protected Button mSubmit = null;
    public ScrollView mScroll = null;
    protected TextView mTvTime = null;
    protected Button mGetSecurityCode = null;
    /**
     * Code from the last successful server reply; it stays null until one arrives, so
     * checkSecurityCode fails before any code is requested.
     */
    protected String mSecurityCodeStr = null;
    
    /**
     * Seconds left in the countdown. The countdown thread writes it, and the UI thread reads it in
     * the handler and in subclasses, which block repeat requests while it is above zero.
     */
    protected int mLeftTime = 0;
    protected ProgressDialogManager mPgdManager = null;
    /**
     * Default "1"; GetPwdEmailFragment sets "2". The value is read when submit is clicked.
     */
    protected String mGetType = "1"; //1 phone 2 email

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and may touch views. Each message redraws the seconds text from
     * mLeftTime.
     */
    protected Handler mHandler = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);  
            mTvTime.setText(getString(R.string.register_time, mLeftTime));
            // The thread decrements right after posting, so a message posted at 1 usually runs
            // when the value is already 0 and hides the label.
            if (mLeftTime == 0) {
                mTvTime.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Passes only when a code has been received and the field text equals it exactly; otherwise it
     * shows register_security_error and returns false. For example, stored "4821" against typed
     * "4821 " fails on the trailing space.
     */
    protected boolean checkSecurityCode() {
        boolean ret = true;
        if ((mSecurityCode.getText() == null) || (mSecurityCodeStr == null) 
                || !(mSecurityCodeStr.equals(mSecurityCode.getText().toString()))) {
            Toast.makeText(getActivity(), R.string.register_security_error, Toast.LENGTH_LONG).show(); 
            ret = false;
        }
        return ret;
    }

    protected void initView() {
        mTvTime = (TextView)getActivity().findViewById(R.id.tv_reg_seconds);
        mSecurityCode = (EditText)getActivity().findViewById(R.id.reg_security_code);
        mSecurityCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the check runs: a mismatch toasts the error, a match toasts
                // forgot_security_hint.
                if (!hasFocus) {
                    if (checkSecurityCode())
                        Toast.makeText(getActivity(), R.string.forgot_security_hint, Toast.LENGTH_LONG).show(); 
                }
            }
        });
        
        // Only looked up here; subclasses attach its click listener.
        mGetSecurityCode = (Button)getActivity().findViewById(R.id.btn_reg_security_code);
        
        mSubmit = (Button)getActivity().findViewById(R.id.btn_forgot_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEmailOrPhone is read without a null check, so a subclass must assign it in its
                // initView.
                if (checkSecurityCode()) {
                    Intent intent = new Intent(getActivity(), ForgotPwdNewPwdActivity.class);
                    intent.putExtra(ForgotPwdNewPwdActivity.AUTHTYPE, mGetType);
                    intent.putExtra(ForgotPwdNewPwdActivity.AUTHCODE, mSecurityCode.getText().toString());
                    intent.putExtra(ForgotPwdNewPwdActivity.AUTHSTR, mEmailOrPhone.getText().toString());
                    // mUserName is never assigned in this class, so an empty user name is sent
                    // unless a subclass sets it.
                    if (mUserName != null) {
                        intent.putExtra(ForgotPwdNewPwdActivity.USERNAME, mUserName.getText().toString());
                    }
                    else {
                        intent.putExtra(ForgotPwdNewPwdActivity.USERNAME, "");
                    }
                    startActivity(intent);
                    // This screen closes so the new-password activity replaces it.
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        mScroll = (ScrollView)getActivity().findViewById(R.id.mainScroll);
        mPgdManager = new ProgressDialogManager();
        initView();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.person_forgot_base, null);
    }
    
    /**
     * The reply is a JSON object with returnvalue and returninfo. On success, returninfo holds the
     * code itself, kept on the fragment for local comparison.
     */
    public static class GetSecurityCodeTask extends AsyncTask<Integer, Void, String> {
        
        final GetPwdBaselFragment fragment;
        private String authtype = null;
        private String authstr = null;
        private String username = null;
        
        JSONObject mRet = null;
        JSONObject phoneRet = null;
        
        public GetSecurityCodeTask(GetPwdBaselFragment fragment, String authtype, String authstr, String username) {
            this.fragment = fragment;
            this.authstr = authstr;
            this.authtype = authtype;
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
        }
        
        @Override
        protected String doInBackground(Integer... params) {
            mRet = NetworkJob.getInstance().SendSecurityForGetPwd(authtype, authstr, username);
            
            Log.d("SendSecurityForGetPwd ret: " + mRet);
            
            return null;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // If the fragment has detached, only the progress dialog is dismissed.
            if (fragment.getActivity() == null) {
                fragment.mPgdManager.dismissLoginProgressDlg();
            }
            else {
                if (mRet != null) {
                    try {
                        if ("true".equals(mRet.getString("returnvalue"))) {
                            fragment.mSecurityCodeStr = mRet.getString("returninfo");
                            // The toast is chosen by authtype: "1" for phone, "2" for email,
                            // anything else for the normal message.
                            if (authtype.equals("1"))
                                Toast.makeText(fragment.getActivity(), R.string.forgot_phone_sucess, Toast.LENGTH_LONG).show();
                            else if (authtype.equals("2"))
                                Toast.makeText(fragment.getActivity(), R.string.forgot_email_sucess, Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(fragment.getActivity(), R.string.forgot_normal_sucess, Toast.LENGTH_LONG).show();
                            fragment.mTvTime.setVisibility(View.VISIBLE);
                            // The countdown loop runs while time remains and the fragment is
                            // attached. Each pass posts, decrements, then sleeps one second, so 60
                            // gives about 60 posts over 60 seconds. If the fragment detaches, the
                            // loop ends with mLeftTime still above zero.
                            fragment.mLeftTime = 60;
                            new Thread(new Runnable() {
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
                        }
                        else {
                            // returninfo carries the server's failure reason and is formatted into
                            // each toast's message.
                            Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.register_security_failed), mRet.getString("returninfo")), Toast.LENGTH_LONG).show(); 
                            if (authtype.equals("1"))
                                Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.register_security_failed), mRet.getString("returninfo")), Toast.LENGTH_LONG).show();
                            else if (authtype.equals("2"))
                                Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.forgot_email_failed), mRet.getString("returninfo")), Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.forgot_normal_failed), mRet.getString("returninfo")), Toast.LENGTH_LONG).show();
                        }
                    } catch (Resources.NotFoundException e) {
                        // Missing resources and missing JSON keys are only printed; the dialog is
                        // still dismissed below.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(fragment.getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                }
                // Reached on every attached path, including after a caught exception.
                fragment.mPgdManager.dismissLoginProgressDlg();
            }
        }  
    }

    public void showFailDialog(String text) {
        // The reason fills the format placeholder in forgot_fail.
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
                        // Confirming success closes the host activity.
                        getActivity().finish();
                    }
                }).create().show();
    }
}
