package com.fenlevo.client.user;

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

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;

public class PhoneRegisterFragment extends NormalRegisterFragment{

	EditText mPhoneSecurityCode=null;
	TextView mTvTime=null;
	private Button mGetPhoneSecurityCode = null;
	GetSecurityCodeTask mGetSecurityCodeTask = null;
	boolean mIsPhoneValid=false;
	String mSecurityCode=null;
	ProgressDialogManager mPgdManager=null;
	int mLeftTime=0;
	
	Handler mHandler =new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTvTime.setText(getString(R.string.timeout, mLeftTime));
			if(mLeftTime==0)
				mTvTime.setVisibility(View.GONE);
		}
		
	};
	
	final boolean checkSecurityCode(){
		boolean ret=true;
		
		if(mPhoneSecurityCode.getText()!=null&&
			mSecurityCode!=null&&mSecurityCode.equals(mPhoneSecurityCode.getText().toString()))
			;
		else{
			Toast.makeText(getActivity(), R.string.info_error_security_code, Toast.LENGTH_LONG).show();
			ret=false;
		}
		
		return ret;
	}
	
	@Override
	protected void initView(){
		super.initView();
		
		mTvTime=(TextView)getActivity().findViewById(R.id.tv_time);
		
		mPhoneSecurityCode=(EditText)getActivity().findViewById(R.id.password_secruity_code);
		mPhoneSecurityCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(!CheckInputValue.checkMobile(getActivity(), mMobile)){
						Log.e("mMobile error");
					}else{
						if(checkSecurityCode())
							Toast.makeText(getActivity(), R.string.info_security_code_right, Toast.LENGTH_LONG).show();
					}					
				}//if(!hasFocus)
			}
		});
		
		mMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				if(!hasFocus){
					if(mMobile.getText()!=null&&!CheckInputValue.checkMobile(mMobile.getText().toString())){
						Toast.makeText(getActivity(), R.string.hint_illegal_mobile, Toast.LENGTH_LONG).show();
						Log.e("mMobile error");						
					}
					else{	
						if(!mIsPhoneValid){
							CheckPhoneBindTask checkphoneTask=new CheckPhoneBindTask(PhoneRegisterFragment.this,"1",mMobile.getText().toString());
							checkphoneTask.execute();
						}
						
					}
				}
			}
		});
		
		mGetPhoneSecurityCode=(Button)getActivity().findViewById(R.id.Btn_get_security_code);
		mGetPhoneSecurityCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMobile.getText()!=null&&!CheckInputValue.checkMobile(mMobile.getText().toString())){
					Toast.makeText(getActivity(), R.string.hint_illegal_mobile, Toast.LENGTH_LONG).show();
					Log.e("mMobile error");						
				}
				else{	
					if(mLeftTime>0){
						Toast.makeText(getActivity(), getString(R.string.info_wait_timeout,mLeftTime),Toast.LENGTH_LONG).show();
					}else{
						mGetSecurityCodeTask = new GetSecurityCodeTask(PhoneRegisterFragment.this,"1",mMobile.getText().toString());		
						mGetSecurityCodeTask.execute();
					}
				}
			}
		});
		
		mRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mMobile.getText()!=null&&!CheckInputValue.checkMobile(mMobile.getText().toString())){
					Toast.makeText(getActivity(), R.string.hint_illegal_mobile, Toast.LENGTH_LONG).show();
					Log.e("mMobile error");						
				}
				else{	
					if(!mIsPhoneValid){
						Toast.makeText(getActivity(), R.string.info_phone_bind, Toast.LENGTH_LONG).show();
					}else{
					
					String password=mPassword.getText().toString();
					String contact=mContact.getText().toString();
					String mobile=mMobile.getText().toString();
					String qq=mQQ.getText().toString();
					String email=mEmail.getText().toString();
					
					if(!CheckInputValue.checkMobile(getActivity(), mMobile))
						Log.e("mMobile error");
					else if(!checkSecurityCode())
						Log.e("securitycode error, "+checkSecurityCode());
					else if(!CheckInputValue.checkUserPwd(getActivity(), null, mPassword))
						Log.e("mPassword error");
					else if(!CheckInputValue.checkPwdConfirm(getActivity(), mPassword.getText().toString(), mPasswordConfirm))
						Log.e("mPasswordConfirm error");
					else if(!CheckInputValue.checkContact(getActivity(), mContact))
						Log.e("mContact error");
					else if(mQQ.getText()!=null&&!"".equals(mQQ.getText().toString())&&!CheckInputValue.checkQQ(getActivity(), mQQ))
						Log.e("mQQ error");
					else if(mEmail.getText()!=null&&!"".equals(mEmail.getText().toString())&&!CheckInputValue.checkEmailFormat(getActivity(), mEmail))
						Log.e("mEmail error");
					else{
						RegisterTask regTask =new RegisterTask(PhoneRegisterFragment.this,null,password,contact,mobile,qq,email);
						regTask.execute();
					}					
					}
				}
				
				
			}
		});
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.phone_register_layout, null);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPgdManager=new ProgressDialogManager();
		mScroll=(ScrollView)getActivity().findViewById(R.id.mScroll);
		initView();
	}
}
