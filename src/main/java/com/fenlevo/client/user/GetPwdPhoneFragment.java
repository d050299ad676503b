/*
 * Backs the phone-only variant of the forgot-password screen, where a security code is requested
 * with just a phone number. onActivityCreated sets the request type to "1" and then calls
 * initView, which adds a focus check on the code field and a click handler on the get-code button.
 * The handler validates the phone number first, then refuses while a previous request is still
 * counting down, and otherwise starts GetSecurityCodeTask with type "1", the number and an empty
 * user name.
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

public class GetPwdPhoneFragment extends GetPwdBaselFragment {

    protected void initView() {
        super.initView();

	    mSecurityCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
			    if (!hasFocus) {
				    if(checkSecurityCode())
				    {
					    Toast.makeText(getActivity(), R.string.str_security_code_ok, Toast.LENGTH_LONG).show();
				    }
			    }
		    }
	    });

        // Looked up through the activity, so this needs the layout already attached.
        mEmailOrPhone = (EditText)getActivity().findViewById(R.id.et_fp_phone);
        mGetSecurityCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the normal variant, the phone format is checked before the countdown, and
                // no user name is required.
                if(CheckInputValue.checkMobile(getActivity(), mEmailOrPhone)) {
                    if (mLeftTime > 0) {
                        Toast.makeText(getActivity(), getString(R.string.str_repeat_get_security_code, mLeftTime), Toast.LENGTH_LONG).show();
                    } else {
                        new GetSecurityCodeTask(GetPwdPhoneFragment.this, "1", mEmailOrPhone.getText().toString(), "").execute();
                    }
                }
            }
        });
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mScroll = (ScrollView)getActivity().findViewById(R.id.sv_scroll);
        mPgdManager = new ProgressDialogManager();
		// Set before initView so the type is already "1" before any request is made.
		mGetType = "1";
		initView();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_get_pwd_phone, null);
	}
}
