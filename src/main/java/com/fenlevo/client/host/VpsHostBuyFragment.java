/*
 * VPS purchase form: validates the password pair and the terms, then hands BuyTask to
 * showBuyConfirmDialog. BuyTask calls NetworkJob.BuyVPS with the product id, password and selected
 * month value, and stores siteName, years and time in nameValuePairs. onPostExecute shows the
 * activity's plain success dialog, showFailDialog with returninfo, or a network-error toast, then
 * closes the wait dialog.
 */
package com.fenlevo.client.host;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.Util;
import com.fenlevo.client.basicView.BasicBuyFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VpsHostBuyFragment extends BasicBuyFragment {
    /**
     * Set by BuyTask.doInBackground; showFailDialog reads index 1 from it, so it must not be used
     * before a task has run.
     */
    ArrayList<NameValuePair> nameValuePairs;

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

	}
	@Override
	public void onClick(View v) {

   		// This form has no name field, so the password check gets a null name.
   		if(!CheckInputValue.checkFtpPwd(this.getActivity(), null, mPwd)){
	        Log.e("password name valid");
	        return;
	    }
	    
	    if(!CheckInputValue.checkPwdConfirm(this.getActivity(), mPwd.getText().toString(), mPwdConfirm)){
	            Log.e("password confirm valid");
	            return;
	        }
	    
	    if(!this.checkAgreeTerm()){
	        return;
	    }		
		
		// mSelectedMonth goes into the parameter named v_years and is sent to BuyVPS as the term.
		BuyTask task = new BuyTask(VpsHostBuyFragment.this, mProductId, mPwd.getText().toString(),
              mSelectedMonth);
		this.showBuyConfirmDialog(task);
	}

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.activity_vps_buy_frequency, null);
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
		    String price = hsPrice.get(yearsPair.getValue());
		    System.out.println(price + "total_fee");
	    	
	    	String message = String.format(getString(R.string.buy_fail_info1), info);
			
			new AlertDialog.Builder(this.getActivity())
				.setTitle(R.string.failed)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_sure,
							new DialogInterface.OnClickListener() {
                                @Override
								public void onClick(
									DialogInterface dialog, int which) {
									// OK ends the purchase activity.
									getActivity().finish();
								}
						}).create().show();
	    }

	public static class BuyTask extends BasicBuyFragment.BasicBuyTask{
		final VpsHostBuyFragment fragment;
		String v_proid = null;
	    String v_password = null;
	    String v_years = null;

	    String productid = null;
	    String groupid = null;
	    String freedomainsuffix = null;
	    
	    JSONObject mRet = null;

		public BuyTask(	VpsHostBuyFragment fragment
									,String v_proid
										,String v_password
										, String v_years					
									) {
			super(fragment);

			this.fragment = fragment;
			this.v_proid = v_proid;
			this.v_password = v_password;
			this.v_years = v_years;
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			NetworkJob networkJob = NetworkJob.getInstance();
			// A null mRet is later shown as a network error.
			mRet = networkJob.BuyVPS(this.v_proid, this.v_password, v_years);
			String time = Util.getNowTime();
			fragment.nameValuePairs = new ArrayList();
			// The "siteName" pair carries the product id, since a VPS order has no site name.
			NameValuePair siteName = new BasicNameValuePair("siteName", v_proid);
			fragment.nameValuePairs.add(siteName);

			NameValuePair years = new BasicNameValuePair("years", this.v_years);
			fragment.nameValuePairs.add(years);
			System.out.println(v_years+"v_years");
			NameValuePair time_pair = new BasicNameValuePair("time", time);
			fragment.nameValuePairs.add(time_pair);	
			
			Log.d("BuyHost ret: " + mRet);
			System.out.println(mRet + "    mRet mRet mRet");
			return null;
		}
			
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Detached fragment: only the progress dialog is closed and no other UI is touched.
			if (fragment.getActivity()==null) {
				fragment.mPgdManager.dismissLoginProgressDlg();
				return;
			}

			
			if(null != mRet){
				try {
					// Success needs only returnvalue; the cast relies on the host BuyActivity
					// hosting this fragment, which it does for VPS_HOST.
					if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
						Log.d("buy suc");
						((BuyActivity)fragment.getActivity()).showSucDialog();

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
		
		@Override
		 protected void onPreExecute() {
			fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
		 }
	}
}
