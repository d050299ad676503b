package com.fenlevo.client.user;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONException;
import org.json.JSONObject;

class GetSecurityCodeTask extends AsyncTask<Integer, String, String> {

	private String authtype = null;
	private String authstr = null;
	JSONObject mRet = null;
	JSONObject phoneRet = null;

	final PhoneRegisterFragment fragment;

	public GetSecurityCodeTask(PhoneRegisterFragment frag,String authtype,String authstr) {
		this.fragment = frag;
		this.authstr=authstr;
		this.authtype=authtype;
	}

	@Override
	protected String doInBackground(Integer... params) {
		phoneRet= NetworkJob.getInstance().CheckBind(authtype, authstr);
		if(phoneRet!=null)
			try {
				if ("true".equals(phoneRet.getString("returnvalue"))) {
					String stat = phoneRet.getString("returninfo");
					Log.d("check phone bind: " + stat);
						if ("201".equals(stat)) {// 手机可注册
							fragment.mIsPhoneValid=true;
							mRet = NetworkJob.getInstance().SendSecurity(
									authtype, authstr);
							Log.d("SendSecurity ret: " + mRet);	
					} 
				} 
			} catch (JSONException e) {

				e.printStackTrace();
			}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {

		if (fragment.getActivity() == null) {
			fragment.mPgdManager.dismissLoginProgressDlg();
		} else {
			if(!fragment.mIsPhoneValid){
				fragment.mPgdManager.dismissLoginProgressDlg();
				if (phoneRet != null) {
				try {
					if ("true".equals(phoneRet.getString("returnvalue"))) {
						String stat = phoneRet.getString("returninfo");
						 if ("200".equals(stat)) {// 手机已注册
								Toast.makeText(fragment.getActivity(),
										R.string.info_phone_bind, Toast.LENGTH_LONG)
										.show();
							}
					}else {
						Toast.makeText(fragment.getActivity(),
								fragment.getString(R.string.error_getting_security_code,phoneRet.getString("returninfo")),
								Toast.LENGTH_LONG).show();
					}
				}catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				} else {
					Toast.makeText(fragment.getActivity(),
							R.string.internet_exception_network_info,
							Toast.LENGTH_LONG).show();
				}
				fragment.mMobile.requestFocus();
			}else{
			if (mRet != null) {
				try {
					if ("true".equals(mRet.getString("returnvalue"))) {
						fragment.mSecurityCode=mRet.getString("returninfo");
						Toast.makeText(fragment.getActivity(),
								R.string.info_send_security_code, Toast.LENGTH_LONG)
								.show();
								fragment.mTvTime.setVisibility(View.VISIBLE);
								fragment.mLeftTime=60;// 60秒倒计时
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							while(fragment.mLeftTime>0&&fragment.getActivity()!=null){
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
					} else {
						Toast.makeText(fragment.getActivity(),
								String.format(fragment.getString(R.string.error_send_security_code), mRet.getString("returninfo")),
								Toast.LENGTH_LONG).show();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(fragment.getActivity(),
						R.string.internet_exception_network_info,
						Toast.LENGTH_LONG).show();
			}
			fragment.mGetSecurityCodeTask = null;	
			fragment.mPgdManager.dismissLoginProgressDlg();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
		
	}
}
