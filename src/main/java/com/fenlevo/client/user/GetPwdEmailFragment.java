/*
 * Email variant of the code-based recovery form. It inflates its own layout, sets the auth type to
 * "2", finds the email field, and makes the get-code button request a code by email.
 */
package com.fenlevo.client.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.ProgressDialogManager;

public class GetPwdEmailFragment extends GetPwdBaselFragment {

    protected void initView() {
        // The base run finds the shared views and the submit handler first; mGetSecurityCode must
        // be found there before this listener is attached.
        super.initView();

        // Replaces the focus listener the base set with one that behaves the same way.
        mSecurityCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (checkSecurityCode())
                        Toast.makeText(getActivity(), R.string.forgot_security_hint, Toast.LENGTH_LONG).show(); 
                }
            }
        });
        
        mEmailOrPhone = (EditText)getActivity().findViewById(R.id.reg_phone_or_email);
        mGetSecurityCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is requested only for a well-formed email and only when no countdown is
                // running. While mLeftTime is above zero, a toast shows the seconds left. The task
                // gets type "2", the email, and an empty user name.
                if (CheckInputValue.checkEmailFormat(getActivity(), mEmailOrPhone)) {
                    if (mLeftTime > 0) {
                        Toast.makeText(getActivity(), getString(R.string.register_time_wait, mLeftTime), Toast.LENGTH_LONG).show();
                    }
                    else{
                        new GetSecurityCodeTask(GetPwdEmailFragment.this, "2", mEmailOrPhone.getText().toString(), "").execute();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super.onActivityCreated already runs this class's initView through dynamic dispatch. The
        // lines below set the type and run initView again, replacing the listeners with equivalent
        // ones. Click handlers read mGetType when clicked, so "2" is what gets sent.
        super.onActivityCreated(savedInstanceState);
        mScroll = (ScrollView)getActivity().findViewById(R.id.mainScroll);
        mPgdManager = new ProgressDialogManager();
        this.mGetType = "2";
        initView();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the framework attaches the returned view.
        return inflater.inflate(R.layout.person_forgot_email, null);
    }
}
