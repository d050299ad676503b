/*
 * Final step of password recovery. Reads the verification type, target, code and user name from
 * the launching intent, hands them to a SetNewPasswordFragment, and shows it with the action item
 * hidden. The extra keys are shared with GetPwdBaselFragment, which fills them.
 */
package com.fenlevo.client.user;

import android.os.Bundle;
import android.view.View;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.BasicProductActivity;

public class ForgotPwdNewPwdActivity extends BasicProductActivity{
    
    public static final String AUTHTYPE = "authtype";
    public static final String AUTHSTR = "authstr";
    public static final String AUTHCODE = "authcode";
    public static final String USERNAME = "username";

    private String authtype = "";
    private String authstr = "";
    private String authcode = "";
    private String username = "";

    private SetNewPasswordFragment mFragement = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getStringExtra returns null for an absent extra, which replaces the empty-string
        // defaults above.
        authtype = getIntent().getStringExtra(AUTHTYPE);
        authstr = getIntent().getStringExtra(AUTHSTR);
        authcode = getIntent().getStringExtra(AUTHCODE);
        username = getIntent().getStringExtra(USERNAME);

        mFragement = new SetNewPasswordFragment();
        mFragement.setParament(authtype, authstr, authcode, username);
        setContent(mFragement);
        
        mLlAction.setVisibility(View.GONE);
        setTitle(getString(R.string.forgot_setpwd_title));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This activity becomes the touch listener of the fragment's scroll view.
        mFragement.mScroll.setOnTouchListener(this);
        mFragement.mScroll.setLongClickable(true);
    }
}
