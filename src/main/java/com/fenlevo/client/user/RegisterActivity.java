/*
 * Hosts registration. A radio group picks the normal, phone or email fragment and passes it to
 * setContent, with phone registration shown first. The action link opens LoginActivity and
 * finishes this screen. onStart attaches the activity as touch listener to the current fragment's
 * scroll view.
 */
package com.fenlevo.client.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.BasicProductActivity;

public class RegisterActivity extends BasicProductActivity{

	NormalRegisterFragment mFragement=null;
	
	protected RadioGroup mRegGroup=null;
	protected RadioButton mRegNormal=null;
	protected RadioButton mRegPhone=null;
	protected RadioButton mRegEmail=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		mRegGroup=(RadioGroup)findViewById(R.id.Btn_register_type);
		mRegGroup.setVisibility(View.VISIBLE);
		mRegNormal=(RadioButton)findViewById(R.id.Btn_register_normal);
		mRegPhone=(RadioButton)findViewById(R.id.Btn_register_phone);
		mRegEmail=(RadioButton)findViewById(R.id.Btn_register_email);
		mRegGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each selection creates a new fragment instance. An unknown id keeps the previous
				// fragment, and setContent loads it again.
				if(checkedId==mRegNormal.getId()){							
					mFragement=new NormalRegisterFragment();
			
				}
				else if(checkedId==mRegPhone.getId())
					mFragement=new PhoneRegisterFragment();
				else if(checkedId==mRegEmail.getId())
					mFragement=new EmailRegisterFragment();
				
				setContent(mFragement);
			}
		});
		
		mLlAction.setVisibility(View.VISIBLE);
		mTvAction.setText(R.string.bind_regist_to_login);
		mTvAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				Intent intent= new Intent(getApplicationContext(),LoginActivity.class);
				startActivity (intent);
				finish();					
			}
		});
		
		// Set after the listener is installed. mFragement must be non-null by onStart.
		mFragement =new PhoneRegisterFragment();
		setContent(mFragement);
		setTitle(getString(R.string.info_register_title));
	}
	
	@Override
	public void onResume() {
				
		super.onResume();
	}


	@Override
	public void onStart() {
		super.onStart();
		// mScroll is assigned in the fragment's onActivityCreated, so that must have run first.
		// Only onStart attaches the listener, so a fragment picked later from the radio group is
		// not wired here.
		mFragement.mScroll.setOnTouchListener(this);
		mFragement.mScroll.setLongClickable(true);
	}

	
}
