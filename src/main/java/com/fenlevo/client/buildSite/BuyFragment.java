/*
 * Collects a site name and FTP password and checks the name with the server when the field loses
 * focus. After local validation and a confirmation dialog, it buys the site in the background.
 * checkNameTask and BuyTask both make their network call in doInBackground and report on the UI
 * thread, showing and then dismissing the shared progress dialog. BuyTask also fills
 * nameValuePairs, which showFailDialog reads afterwards, so the fail dialog depends on the
 * purchase task having filled that list.
 */
package com.fenlevo.client.buildSite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.Util;
import com.fenlevo.client.basicView.BasicBuyFragment;
import com.fenlevo.client.basicView.BasicBuyFragment.BasicBuyTask;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyFragment extends BasicBuyFragment {
	protected EditText mSiteName = null;
    /**
     * Filled by BuyTask with siteName at index 0, years at index 1 and time at index 2, and null
     * until the first purchase attempt runs.
     */
    ArrayList<NameValuePair> nameValuePairs;
    
	@Override
	protected void initView() {
		super.initView();
		mSiteName = (EditText) getActivity().findViewById(R.id.create_host_site_name);
		//check the site name on the server once the field loses focus.
		mSiteName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only a blur event with text triggers the check, so an empty name starts no
				// request.
				if((! hasFocus) && mSiteName.getText() != null) {
					String tmpName = mSiteName.getText().toString();
					if(tmpName != null && !"".equals(tmpName)) {
						new checkNameTask(BuyFragment.this, tmpName).execute();
					}
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Checks run in this order and stop at the first failure: site name, FTP password (checked
		// together with the site name), confirmation match, then the terms checkbox.
		if(!CheckInputValue.checkSiteName(getActivity(), mSiteName)) {
			Log.e("site name valid");
			return;
		}
		
		if(!CheckInputValue.checkFtpPwd(getActivity(), mSiteName.getText().toString(), mPwd)) {
			Log.e("password name valid");
			return;
		}
		
		if(!CheckInputValue.checkPwdConfirm(getActivity(), mPwd.getText().toString(), mPwdConfirm)) {
			Log.e("password confirm valid");
			return;
		}

		if(!checkAgreeTerm()) {
			return;
		}

		//show the confirm dialog.
		BuyTask buyTask = new BuyTask(BuyFragment.this, mSiteName.getText().toString(), 
				mPwd.getText().toString(), mSelectedYear, mProductId, mSelectedRoom, "");
		// The task is built with an empty free-domain suffix, mSelectedYear as years, mProductId
		// as productid and mSelectedRoom as groupid, then handed to the confirmation dialog
		// instead of being run here.
		showBuyConfirmDialog(buyTask);
	}
	
	
	/* check if the host name can be bought 
	 */
	public class checkNameTask extends AsyncTask<Integer, Void, String> {
		final BuyFragment fragment;
		String siteName = null;
		boolean mRet = false;
		
		public checkNameTask(BuyFragment fragment, String siteName) {
			super();
			this.fragment = fragment;
			this.siteName = siteName;
		}
		
		
		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the UI thread and keeps the result in mRet for onPostExecute, because
			// doInBackground always returns null.
			mRet = NetworkJob.getInstance().checkIfHostCanBuy(siteName);
			Log.d("BuyHost ret: " + mRet);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			// The fragment may have been detached while the request ran, in which case the toast
			// is skipped but the progress dialog is still dismissed below.
			if(fragment.getActivity() != null) {
				if(mRet) {
					Toast.makeText(fragment.getActivity(), R.string.site_name_can_use, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(fragment.getActivity(), R.string.site_name_can_not_use, Toast.LENGTH_LONG).show();
					mSiteName.requestFocus();
				}
			}
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
	}	
	
	
	/* Buy the Host site
	*/
	class BuyTask extends BasicBuyTask {
		final BuyFragment fragment;
		String siteName, ftppassword, years, freedomainsuffix, productid, groupid;
		private JSONObject mRet = null;
		
		public BuyTask(BuyFragment fragment, String siteName, String ftppassword,
				String years, String productid, String groupid, String freedomainsuffix) {
			super(fragment);
			
			this.fragment = fragment;
			this.siteName = siteName;
			this.ftppassword = ftppassword;
			this.years = years;
			this.productid = productid;
			this.groupid = groupid;
			this.freedomainsuffix = freedomainsuffix;
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			
			mRet = NetworkJob.getInstance().
					BuyHost(siteName, ftppassword, years, productid, groupid, freedomainsuffix);
		
			String ts = Util.getNowTime();
			// A new list is made on each run, so only the latest attempt's values remain for
			// showFailDialog.
			fragment.nameValuePairs = new ArrayList<NameValuePair>();    
	        fragment.nameValuePairs.add(new BasicNameValuePair("siteName", siteName));
	        fragment.nameValuePairs.add(new BasicNameValuePair("years", years));
	        fragment.nameValuePairs.add(new BasicNameValuePair("time", ts));
	        
	        System.out.println(mRet + "    mRet mRet mRet");
	        
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			fragment.mPgdManager.showProgressDlg(fragment.getActivity(),
					fragment.getString(R.string.progress_create_host));
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(fragment.getActivity() != null) {
				if(mRet != null) {
					try {
						// The returnvalue flag chooses the branch: on success ip, domain and
						// freedomain are read and the activity's success dialog is shown, and
						// otherwise returninfo goes to showFailDialog. A missing key throws
						// JSONException, which is only printed.
						if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
							//show SUCC dialog
							String ip = mRet.getString("ip");
							String domain = mRet.getString("domain");
							String freedomain = mRet.getString("freedomain");
							((BuyActivity)fragment.getActivity()).showSucDialog(ip, domain, freedomain);
						} else {
							fragment.showFailDialog(mRet.getString("returninfo"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(fragment.getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
				}
			}
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
	}
	
	
	public void showFailDialog(String infoCode) {
		NetworkJob.getInstance().getUserBalance();
		// Index 1 is the years entry that BuyTask stored, so the selected years string becomes the
		// hsPrice key.
		String price = hsPrice.get(nameValuePairs.get(1).getValue());
		System.out.println(price + "total_feezz");

	    // The server's returninfo code is formatted into the create_host_failed string, and OK
	    // closes the whole activity.
	    String infoMsg = String.format(getString(R.string.create_host_failed), infoCode);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.create_host_failed_title).setMessage(infoMsg).
		setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			 public void onClick(DialogInterface dialog, int which) {
				//dismiss the dialog and quit.
				getActivity().finish();
			}
		}).create().show();
	}
}
