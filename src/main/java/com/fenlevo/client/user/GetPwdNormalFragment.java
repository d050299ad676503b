/*
 * Backs the forgot-password screen where the user enters a user name and either a phone number or
 * an email to request a security code. onActivityCreated looks up the scroll view, creates the
 * progress-dialog manager and then calls initView, which extends the base setup with a focus check
 * on the code field and a click handler on the get-code button. The handler validates the input,
 * picks a request type from the format of the contact field and starts GetSecurityCodeTask with
 * this fragment, the type, the contact value and the user name.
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
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;

public class GetPwdNormalFragment extends GetPwdBaselFragment {

    /**
     * Must run after super.initView(), because the listeners below are attached to mSecurityCode
     * and mGetSecurityCode.
     */
    protected void initView() {
        super.initView();

        mSecurityCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The code is checked only when the field loses focus, so no toast appears while
                // the user is still typing.
                if (!hasFocus) {
                    if(checkSecurityCode()) {
                        Toast.makeText(getActivity(), R.string.str_security_code_ok, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Views are looked up through the activity, so this only works once the fragment's layout
        // is attached, which is why initView is called from onActivityCreated.
        mUserName = (EditText) getActivity().findViewById(R.id.et_username);
        mEmailOrPhone = (EditText) getActivity().findViewById(R.id.et_fp_email_or_phone);

        mGetSecurityCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The checks run in a fixed order: missing user name, then a request still
                // counting down (mLeftTime above zero), then a missing contact value; only when
                // all three pass is a task started.
                if (mUserName.getText() == null || "".equals(mUserName.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.username_empty_tips, Toast.LENGTH_LONG).show();
                    mUserName.requestFocus();
                } else if (mLeftTime > 0) {
                    Toast.makeText(getActivity(), getString(R.string.str_repeat_get_security_code, mLeftTime), Toast.LENGTH_LONG).show();
                } else if (mEmailOrPhone.getText() == null || "".equals(mEmailOrPhone.getText().toString())) {
                    Log.d("mEmailOrPhone is empty");
                    Toast.makeText(getActivity(), R.string.str_name_or_phone_empty, Toast.LENGTH_LONG).show();
                } else {
                    // A phone format is tested first and sets type "3"; for example, a value that
                    // passes checkMobile is sent as "3" even if it would also pass checkEmail, and
                    // an email address is sent as "4".
                    if (CheckInputValue.checkMobile(mEmailOrPhone.getText().toString())) {
                        mGetType = "3";
                    } else if (CheckInputValue.checkEmail(mEmailOrPhone.getText().toString())) {
                        mGetType = "4";
                    }

                    new GetSecurityCodeTask(GetPwdNormalFragment.this, mGetType, mEmailOrPhone.getText().toString(), mUserName.getText().toString()).execute();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mScroll = (ScrollView)getActivity().findViewById(R.id.sv_scroll);
        // Created before initView so it already exists when a task started from the button uses
        // it.
        mPgdManager = new ProgressDialogManager();

        initView();
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        return inflater.inflate(R.layout.activity_get_pwd_normal, null);
    }
}
