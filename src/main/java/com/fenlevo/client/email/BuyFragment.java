/*
 * Collects a mail domain and password, validates them, and after the user confirms runs BuyTask to
 * place the order off the UI thread. BuyTask calls NetworkJob.BuyEmail, then fills the fragment's
 * nameValuePairs with site name, years and time, which showFailDialog reads later on the UI
 * thread. onPostExecute picks the hosting activity's success dialog, the failure dialog with the
 * server's returninfo, or a network-error toast, then dismisses the progress dialog.
 */
package com.fenlevo.client.email;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.Util;
import com.fenlevo.client.basicView.BasicBuyFragment;
import com.fenlevo.client.basicView.BasicProductActivity;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyFragment extends BasicBuyFragment{
	protected EditText mDomain = null;
	/**
	 * Written by BuyTask.doInBackground and read by showFailDialog; it stays null until a purchase
	 * task has run.
	 */
	ArrayList<NameValuePair> nameValuePairs;

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		mDomain = (EditText)this.getActivity().findViewById(R.id.domain);
	}
	
	@Override
	public void onClick(View v) {
	    // Checks run in order and stop at the first failure; the password is checked with a null
	    // user name, while the virtual host form passes its site name.
	    if(!CheckInputValue.checkEmailDomain(this.getActivity(), mDomain)){
	        Log.e("domain valid");
	        return;
	    }

		if(!CheckInputValue.checkFtpPwd(this.getActivity(), null, mPwd)){
	        Log.e("password name valid");
	        return;
	    }
	    
	    if(!CheckInputValue.checkPwdConfirm(this.getActivity(), mPwd.getText().toString(), mPwdConfirm)){
	        Log.e("password confirm valid");
	        return;
	    }
	       
	    // The task is only built once the terms are accepted, and it is handed to
	    // showBuyConfirmDialog rather than executed here.
	    if (checkAgreeTerm()) {
			this.showBuyConfirmDialog(new BuyTask(this, mDomain.getText().toString(),
                    mPwd.getText().toString(), mProductId, mSelectedYear));
		}
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.mbh_buy_email_fragment, null);
	 }
	 
		/**
	    *购买失败的弹窗处理
	    */
	    public void showFailDialog(String info) {
	    	// get current ballance.
	    	NetworkJob networkJob = NetworkJob.getInstance();
	    	networkJob.getUserBalance();

	    	// get price.
		    NameValuePair yearsPair = nameValuePairs.get(1); // the second pair is buy year(3y or 5y etc.)
		    // Index 1 is the "years" pair because doInBackground adds siteName, years and time in
		    // that order; its value is the key into hsPrice.
		    String price = hsPrice.get(yearsPair.getValue());

	    	String message = String.format(getString(R.string.buy_fail_info1), info);
			new AlertDialog.Builder(this.getActivity())
				.setTitle(R.string.failed)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_sure,
							new DialogInterface.OnClickListener() {
                                @Override
								public void onClick(
									DialogInterface dialog, int which) {
									// Confirming the failure closes the whole purchase activity,
									// not just the dialog.
									getActivity().finish();
								}
						}).create().show();
	    }

	static class BuyTask extends BasicBuyFragment.BasicBuyTask{
		final BuyFragment fragment;
		String domain=null;
		String password=null;
		String productId=null;
		String years=null;
		private JSONObject mRet = null;

		/**
		 * Argument order is domain, password, productId, years; the virtual host BuyTask takes
		 * years before the product id.
		 */
		public BuyTask(BuyFragment fragment, String domain ,String password,String productId,String years)
		{
			super(fragment);
			this.fragment = fragment;
			this.domain = domain;
			this.password = password;
			this.years = years;
			this.productId = productId;
		}
		 @Override
		protected void onPreExecute()
		{
			fragment.mPgdManager.showProgressDlg(fragment.getActivity(), fragment.getString(R.string.loading_hostinfo));
		}
		
		@Override
		protected String doInBackground(Integer... params)
		{
			NetworkJob networkJob = NetworkJob.getInstance();
			// mRet stays null when BuyEmail returns null, and onPostExecute then reports a network
			// error.
			mRet = networkJob.BuyEmail(domain, password, productId, years);
			String time = Util.getNowTime();
			// Rebuilt after the request whatever its outcome, so showFailDialog can read this
			// order's years; the add order matters because the dialog reads by index.
			fragment.nameValuePairs = new ArrayList();
			NameValuePair siteName = new BasicNameValuePair("siteName", domain);
			fragment.nameValuePairs.add(siteName);

			NameValuePair years = new BasicNameValuePair("years", this.years);
			fragment.nameValuePairs.add(years);
			
			NameValuePair time_pair = new BasicNameValuePair("time", time);
			fragment.nameValuePairs.add(time_pair);		
			Log.d("mRet: " + mRet);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// A null activity means the fragment is detached, so no dialog or toast is shown and
			// only the progress dialog is closed.
			if (fragment.getActivity()==null) {
				fragment.mPgdManager.dismissLoginProgressDlg();
				return;
			}

			
			if(null != mRet){
				try {
					// returnvalue decides the branch; a missing returnvalue or returninfo throws
					// JSONException, which is only printed before dismissal below.
					if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
						((BasicProductActivity)fragment.getActivity()).showSucDialog();
					}else {
						fragment.showFailDialog(mRet.getString("returninfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{	
				Toast.makeText(fragment.getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
			}
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
	}
}
