/*
 * Hosts the password-recovery screen inside the shared product-activity frame. A three-way radio
 * group swaps the content fragment whenever the checked button changes, and the phone variant is
 * shown first. The action button finishes the activity. onStart hands touches on the current
 * fragment's scroll view to this activity.
 */
package com.fenlevo.client.user;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.BasicProductActivity;

public class ForgotPwdActivity extends BasicProductActivity {
    /**
     * Holds the recovery fragment now shown; onStart reads its mScroll field.
     */
    GetPwdBaselFragment mFragement = null;

    protected RadioGroup mRegGroup = null;
    protected RadioButton mRegNormal = null;
    protected RadioButton mRegPhone = null;
    protected RadioButton mRegEmail = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRegGroup = (RadioGroup)findViewById(R.id.reg_group);
        mRegGroup.setVisibility(View.VISIBLE);

        mRegNormal = (RadioButton)findViewById(R.id.reg_normal);
        mRegPhone = (RadioButton)findViewById(R.id.reg_phone);
        mRegEmail = (RadioButton)findViewById(R.id.reg_email);

        mRegNormal.setText(R.string.forgot_normal);
        mRegPhone.setText(R.string.forgot_phone);
        mRegEmail.setText(R.string.forgot_email);

        mRegGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == mRegNormal.getId()){
                    mFragement = new GetPwdNormalFragment();
                }
                else if (checkedId == mRegPhone.getId()){
                    mFragement = new GetPwdPhoneFragment();
                }
                else if (checkedId == mRegEmail.getId()){
                    mFragement = new GetPwdEmailFragment();
                }
                // If checkedId matches none of the three buttons, mFragement keeps its previous
                // fragment and that one is passed to setContent again.
                setContent(mFragement);
            }
        });

        // The phone variant is shown first by a direct call, not through the radio listener.
        mFragement = new GetPwdPhoneFragment();
        setContent(mFragement);

        mLlAction.setVisibility(View.VISIBLE);
        mTvAction.setText(R.string.forgot_back);
        mTvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getString(R.string.forgot_title));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // mScroll is set by the fragment in its onActivityCreated; this activity becomes the
        // scroll view's touch listener, and long-clicks are enabled on it.
        mFragement.mScroll.setOnTouchListener(this);
        mFragement.mScroll.setLongClickable(true);
    }
}
