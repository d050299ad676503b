/*
 * Hosts LoginFragment as the login screen. It reads an optional user name and password from the
 * launching intent and passes them to the fragment only when both are present, which makes the
 * fragment submit the login on its own. The action bar link opens registration and closes this
 * screen, and onStart sets this activity as the touch listener on the fragment's scroll view.
 */
package com.fenlevo.client.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.basicView.BasicProductActivity;

public class LoginActivity extends BasicProductActivity {
    /**
     * Intent extra keys; a caller that supplies both values causes the fragment to log in at once.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    private LoginFragment mFragement = null;
    String userName = null;
    String password = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userName = getIntent().getStringExtra(USERNAME);
        Log.d("userName: " + userName);
        password = getIntent().getStringExtra(PASSWORD);
        mFragement = new LoginFragment();
        // With only one of the two values supplied, nothing is passed on, and the fragment fills
        // its fields from saved preferences.
        if(userName != null  && password != null){
            mFragement.setUserInfo(userName, password);
        }
        setContent(mFragement);
        mLlAction.setVisibility(View.VISIBLE);

        mTvAction.setText(R.string.str_register);
        mTvAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
                // Closing login here means the register screen does not return to it on back.
                finish();
            }
        });
        setTitle(getString(R.string.title_login));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on the fragment's mScroll having been assigned in its onActivityCreated by the
        // time super.onStart() returns; setLongClickable lets the scroll view report long presses
        // to the touch listener.
        mFragement.mScroll.setOnTouchListener(this);
        mFragement.mScroll.setLongClickable(true);
    }
}
