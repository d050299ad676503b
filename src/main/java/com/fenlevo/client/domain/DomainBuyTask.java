/*
 * Sends one domain purchase in the background and routes the server's reply to a dialog on the
 * fragment. The constructor copies every form value as a string, so later edits in the UI do not
 * affect a request that is already running. onPreExecute shows the progress dialog and
 * onPostExecute dismisses it on every path. doInBackground also writes fragment.nameValuePairs,
 * which showFailDialog reads afterwards.
 */
package com.fenlevo.client.domain;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.Util;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class DomainBuyTask extends AsyncTask<Integer, String, String> {
	final DomainBuyFragment fragment;
	String d_name;
	String d_password;
	String d_period;
	String d_dns1;
	String d_dns2;
	String d_owner;
	String d_owner_zh;
	String d_owner_ln;
	String d_owner_ln_zh;
	String d_owner_fn;
	String d_owner_fn_zh;
	String d_owner_country;
	String d_owner_province;
	String d_owner_province_zh;
	String d_owner_city;
	String d_owner_city_zh;
	String d_owner_street;
	String d_owner_street_zh;
	String d_owner_zip;
	String d_owner_telC;
	String d_owner_telA;
	String d_owner_telN;
	String d_owner_telE;
	String d_owner_faxC;
	String d_owner_faxA;
	String d_owner_faxN;
	String d_owner_faxE;
	String d_owner_email;

	/**
	 * The reply from NetworkJob.DomainBuy. onPostExecute reads this field; it ignores the value
	 * returned by doInBackground.
	 */
	String mRet = null;
	

	public DomainBuyTask( DomainBuyFragment f,
						  String d_name,String d_password,String d_period,
						  String d_dns1,String d_dns2,String d_owner,String d_owner_zh,String d_owner_ln,String d_owner_ln_zh,String d_owner_fn,String d_owner_fn_zh,
						  String d_owner_country,
						  String d_owner_province,String d_owner_province_zh,String d_owner_city,String d_owner_city_zh,String d_owner_street,String d_owner_street_zh,String d_owner_zip,String d_owner_telC,
						  String d_owner_telA,String d_owner_telN,String d_owner_telE,String d_owner_faxC,String d_owner_faxA,String d_owner_faxN,String d_owner_faxE,String d_owner_email) {
		super();
		this.fragment = f;
		this.d_name = d_name;
		this.d_password = d_password;
		this.d_period = d_period;
		this.d_dns1=d_dns1;
		this.d_dns2=d_dns2;
		this.d_owner=d_owner;
		this.d_owner_zh=d_owner_zh;
		this.d_owner_ln=d_owner_ln;
		this.d_owner_ln_zh=d_owner_ln_zh;
		this.d_owner_fn=d_owner_fn;
		this.d_owner_fn_zh=d_owner_fn_zh;

		this.d_owner_country=d_owner_country;
		this.d_owner_province=d_owner_province;
		this.d_owner_province_zh=d_owner_province_zh;
		this.d_owner_city=d_owner_city;
		this.d_owner_city_zh=d_owner_city_zh;
		this.d_owner_street=d_owner_street;
		this.d_owner_street_zh=d_owner_street_zh;
		this.d_owner_zip=d_owner_zip;

		this.d_owner_telC=d_owner_telC;
		this.d_owner_telA=d_owner_telA;
		this.d_owner_telN=d_owner_telN;
		this.d_owner_telE=d_owner_telE;
		this.d_owner_faxC=d_owner_faxC;
		this.d_owner_faxA=d_owner_faxA;
		this.d_owner_faxN=d_owner_faxN;
		this.d_owner_faxE=d_owner_faxE;
		this.d_owner_email=d_owner_email;

	}

	@Override
	protected String doInBackground(Integer... params) {
		mRet = NetworkJob.getInstance().DomainBuy(d_name, d_password, d_period,
				d_dns1, d_dns2, d_owner, d_owner_zh, d_owner_ln, d_owner_ln_zh,
				d_owner_fn, d_owner_fn_zh, d_owner_country,
				d_owner_province, d_owner_province_zh,
				d_owner_city, d_owner_city_zh,
				d_owner_street, d_owner_street_zh, d_owner_zip,
				d_owner_telC, d_owner_telA, d_owner_telN, d_owner_telE,
				d_owner_faxC, d_owner_faxA, d_owner_faxN, d_owner_faxE,
				d_owner_email);
		String timeStr = Util.getNowTime();

		// Built after the request, in this order: siteName, years, time. showFailDialog reads
		// index 1 as the years.
		fragment.nameValuePairs = new ArrayList();
		fragment.nameValuePairs.add(new BasicNameValuePair("siteName", d_name));
		fragment.nameValuePairs.add(new BasicNameValuePair("years", d_period));
		fragment.nameValuePairs.add(new BasicNameValuePair("time", timeStr));
		Log.d("BuyHost ret: "+mRet);

		System.out.println(mRet+"    mRet mRet mRet");
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// If the fragment is no longer attached, the progress dialog is dismissed and no result is
		// shown.
		if (fragment.getActivity() == null) {
			fragment.mPgdManager.dismissLoginProgressDlg();
			return;
		}
		
		if (mRet != null) {
			// Only the exact reply "true" counts as success, and "credit-fail" opens the recharge
			// dialog. Any other non-null text is shown as an error, and null is treated as a
			// network failure.
			if ("true".equals(mRet)) {
				fragment.showSucDialog();
			} else {
				if (mRet.equals("credit-fail")){
					fragment.showFailDialog(mRet);
				}else {
					fragment.showErrorDialog(mRet);
				}
			}
		} else {
			Toast.makeText(fragment.getActivity(), R.string.toast_network_fail,
					Toast.LENGTH_LONG).show();
		}
		// Dismissed on every attached path, after whichever dialog or toast was chosen.
		fragment.mPgdManager.dismissLoginProgressDlg();
	}

	@Override
	protected void onPreExecute() {
		fragment.mPgdManager.showProgressDlg(fragment.getActivity(),
				fragment.getString(R.string.domain_buying));
	}
}
