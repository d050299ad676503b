/*
 * Virtual host purchase form: the FTP user name field serves as the site name, which checkNameTask
 * checks with the server whenever the field loses focus and which is validated locally with the
 * passwords on submit. After terms and confirmation, BuyTask calls NetworkJob.BuyHost and records
 * site name, years and time in nameValuePairs. It then shows BuyActivity's dialog with ip, domain
 * and free domain, showFailDialog with the server's returninfo, or a network-error toast. Both
 * tasks use the fragment's mPgdManager for their wait dialog and close it when they finish.
 */
package com.fenlevo.client.host;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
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

public class VirtualHostBuyFragment extends BasicBuyFragment {
	protected Spinner mRooms = null;
	/**
	 * Filled by BuyTask.doInBackground in the order siteName, years, time; it is null until a
	 * purchase task has run, and showFailDialog relies on it.
	 */
	ArrayList<NameValuePair> nameValuePairs;
    EditText mFtpName = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

	    mFtpName = (EditText)this.getActivity().findViewById(R.id.ftp_user_name);

	    // Focus starts here, so the first focus loss after typing triggers the availability check.
	    mFtpName.requestFocus();

	    // check the site name with the server once the field loses focus
	    mFtpName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if(!hasFocus) {
	                // Blank input sends no request; only a non-empty name reaches checkNameTask.
	                if (mFtpName.getText() == null) {
	                    return;
	                }
	                String host = mFtpName.getText().toString();
	                if (host == null || "".equals(host)) {
	                    return;
	                }
	                // A new task runs on every focus loss, even when the name is unchanged.
	                checkNameTask task = new checkNameTask(VirtualHostBuyFragment.this,
	                        host);
	                task.execute();
	            }
	        }
	    });
	}
	
	@Override
	public void onClick(View v) {
		// Checks stop at the first failure; the password check is given the site name, while the
		// email and VPS forms pass null.
		if(!CheckInputValue.checkSiteName(this.getActivity(), mFtpName))
	    {        Log.e("site name valid");
	        return;
	    }
	    
	    if(!CheckInputValue.checkFtpPwd(this.getActivity(), mFtpName.getText().toString(), mPwd)){
	        Log.e("password name valid");
	        return;
	    }
	    
	    if(!CheckInputValue.checkPwdConfirm(this.getActivity(), mPwd.getText().toString(), mPwdConfirm)){
	            Log.e("password confirm valid");
	            return;
	        }
		
		if (checkAgreeTerm()) {
			// groupid receives mSelectedRoom and freedomainsuffix is always empty from this form;
			// years comes before productId in the argument order.
			BuyTask task = new BuyTask(VirtualHostBuyFragment.this, mFtpName.getText().toString(),
		            mPwd.getText().toString(), mSelectedYear,mProductId,mSelectedRoom,"");
			this.showBuyConfirmDialog(task);
		}
	}

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.activity_host_buy_fragment, null);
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
		    System.out.println(price + "total_feezz");
	    	
	    	String message = String.format(getString(R.string.buy_fail_info1), info);
			
			new AlertDialog.Builder(this.getActivity())
				.setTitle(R.string.failed)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_sure,
							new DialogInterface.OnClickListener() {
                                @Override
								public void onClick(
									DialogInterface dialog, int which) {
									// OK finishes the whole purchase activity.
									getActivity().finish();
								}
						}).create().show();
	    }

	/**
	 * Runs the purchase off the UI thread using values captured from the form when the task was
	 * built.
	 */
	public static class BuyTask extends BasicBuyFragment.BasicBuyTask{
		final VirtualHostBuyFragment fragment;
		String siteName = null;
	    String ftppassword = null;
	    String years = null;
	    String productid = null;
	    String groupid = null;
	    String freedomainsuffix = null;
	    JSONObject mRet = null;

		public BuyTask(	VirtualHostBuyFragment fragment
									,String siteName
									,String ftppassword
									,String years
									,String productid
									,String groupid
									,String freedomainsuffix ) {
			super(fragment);

			this.fragment = fragment;
			this.siteName = siteName;
			this.ftppassword = ftppassword;
			this.years = years;
			this.productid = productid;
			this.groupid = groupid;
			this.freedomainsuffix =freedomainsuffix;
		}
		
		@Override
		protected void onPreExecute() {
			fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			NetworkJob networkJob = NetworkJob.getInstance();
	        // A null result means no usable response and is reported as a network error in
	        // onPostExecute.
	        mRet = networkJob.BuyHost(this.siteName, this.ftppassword, years, productid, groupid, freedomainsuffix);
			String time = Util.getNowTime();
			// Rebuilt on every run, after the request and whatever its result, so a failure dialog
			// sees this order's years.
			fragment.nameValuePairs = new ArrayList();
			NameValuePair siteName = new BasicNameValuePair("siteName", this.siteName);
			fragment.nameValuePairs.add(siteName);

			NameValuePair years = new BasicNameValuePair("years", this.years);
			fragment.nameValuePairs.add(years);
			
			NameValuePair time_pair = new BasicNameValuePair("time", time);
			fragment.nameValuePairs.add(time_pair);	
			
			Log.d("BuyHost ret: " + mRet);
			System.out.println(mRet + "    mRet mRet mRet");
			return null;
		}
			
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Detached fragment: only the progress dialog is closed.
			if (fragment.getActivity()==null) {
				fragment.mPgdManager.dismissLoginProgressDlg();
				return;
			}

			
			if(null != mRet){
				try {
					// On success the response must also carry ip, domain and freedomain; if any is
					// missing, the JSONException is printed and no dialog appears.
					if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
						String ip = mRet.getString("ip");
						String domain = mRet.getString("domain");
						String freeDomain = mRet.getString("freedomain");
						((BuyActivity)fragment.getActivity()).showSucDialogWithInfo(ip, domain, freeDomain);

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

	/**
	 * Asks the server whether siteName can still be bought; mRet is true when it can.
	 */
	public static class checkNameTask extends AsyncTask<Integer, Void, String> {
		final VirtualHostBuyFragment fragment;
		String siteName = null;
	    boolean  mRet = false;

		public checkNameTask(VirtualHostBuyFragment fragment
									,String siteName
									) {
			this.fragment = fragment;
			this.siteName = siteName;
		}

		
		@Override
		protected void onPreExecute() {
			fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			NetworkJob networkJob = NetworkJob.getInstance();
	        mRet = networkJob.checkIfHostCanBuy(siteName);
			
			Log.d("BuyHost ret: " + mRet);
			System.out.println(mRet + "  mRetmRetmRetmRetmRetmRet");
			return null;
		}
			
		@Override
		protected void onPostExecute(String result) {
			if (fragment.getActivity()==null) {
				fragment.mPgdManager.dismissLoginProgressDlg();
				return;
			}

			
			// A taken name shows host_buyed and returns focus to the field, so the next focus loss
			// runs the check again.
			if(mRet){
				Toast.makeText(fragment.getActivity(), R.string.host_can_buyed, Toast.LENGTH_LONG).show();
			}else{	
				Toast.makeText(fragment.getActivity(), R.string.host_buyed, Toast.LENGTH_LONG).show();
	            fragment.mFtpName.requestFocus();
	        }
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
	}
}
