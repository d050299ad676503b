/*
 * Cloud server purchase form. initProductInfo parses the operating-system list out of the product
 * data, initSpinner fills an OS spinner and the memory and bandwidth labels, and onClick validates
 * the password and builds a BuyTask for the confirmation dialog. The views used by initSpinner are
 * looked up in onActivityCreated, so that lookup has to come first. BuyTask buys in the background
 * and reports success through the base activity's success dialog or failure through
 * showFailDialog.
 */
package com.fenlevo.client.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.Util;
import com.fenlevo.client.basicView.BasicBuyFragment;
import com.fenlevo.client.basicView.BasicBuyFragment.BasicBuyTask;
import com.fenlevo.client.basicView.BasicProductActivity;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyFragment extends BasicBuyFragment {
	public TextView mProductNum = null;
	protected EditText mUserName = null;
	private Spinner mOsSpinner = null;
	private ArrayAdapter mAdapter = null;
	List mOsNames = new ArrayList();
	/**
	 * Maps each OS tag to its display name. A repeated tag keeps the last name, while mOsNames
	 * keeps every name.
	 */
	HashMap osMap = new HashMap();
	private TextView mBandwidth = null;
	private TextView mBandCore = null;
	protected String mSelectedOsName = "100";
	/**
	 * Set only when a spinner item is selected. initSpinner picks the first name but leaves this
	 * null until a selection occurs.
	 */
	String osTag = null;
	ArrayList nameValuePairs;
	
	@Override
	public void initProductInfo(View.OnTouchListener listener, JSONObject productInfo, String prefix) {
		mPrefix = prefix;
		String osArrayString = null;
		
		try {
			// The value under prefix+"os" is a ';'-separated list of "tag,name" pairs. For
			// example, "t1,A;t2,B" gives osMap {t1=A, t2=B} and mOsNames [A, B]. A piece without a
			// comma is skipped, and anything after its second comma is ignored.
			if(productInfo.has(mPrefix + "os")) {
				osArrayString = productInfo.getString(mPrefix + "os");
				if(osArrayString != null) {
					String[] osArrays = osArrayString.split(";");
					if(osArrays != null) {
						for (String os : osArrays) {
							String osPair[] = os.split(",");
							if(osPair != null && osPair.length > 1) {
								osMap.put(osPair[0], osPair[1]);
								mOsNames.add(osPair[1]);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.initProductInfo(listener, productInfo, prefix);
	}
	
	@Override
	protected void initSpinner() {
		super.initSpinner();
		// mBandCore and mBandwidth come from onActivityCreated, so this must run after it.
		mBandCore.setText(memorySize);
		mBandwidth.setText(bandwidth);
		
		if(mOsSpinner != null && mOsNames.size() > 0) {
			//set first Item in array to be selected.
			mSelectedOsName = (String)mOsNames.get(0);
			Log.d("set size spinner: " + mOsNames.toString());
			mAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mOsNames);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mOsSpinner.setAdapter(mAdapter);
			mOsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// The tag is found by searching osMap for the chosen name. If two tags share a
					// name, whichever matches last in HashMap iteration order wins.
					mSelectedOsName  = (String)mOsNames.get(position);
					Log.d("select Size: " + mSelectedOsName);
					//get os tag 
					Iterator iter = osMap.keySet().iterator();
					while (iter.hasNext()) {
						Object okey = iter.next();
						if(((String)osMap.get(okey)).equals(mSelectedOsName)) {
							osTag= (String)okey;
						}
					}
					parent.setVisibility(View.VISIBLE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
					
			});
			
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mOsSpinner = (Spinner)getActivity().findViewById(R.id.product_spinner_os); 
		mBandCore = (TextView)getActivity().findViewById(R.id.product_band_core);
		mBandwidth = (TextView)getActivity().findViewById(R.id.product_bandwidth);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cloud_create, null);
	}
	
	@Override
	public void onClick(View v) {
		// No user name is passed to the password check. Checks stop at the first failure:
		// password, then confirmation, then the terms checkbox.
		if(!CheckInputValue.checkUserPwd(getActivity(), null, mPwd)) {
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
		
		// The arguments are the product id, the selected years item, the password, cloudTag as the
		// room and osTag as the OS. osTag is null if no spinner selection has happened.
		BuyTask buyTask = new BuyTask(BuyFragment.this, mProductId, (String)mYears.getSelectedItem(), 
				mPwd.getText().toString(),cloudTag, osTag);
		showBuyConfirmDialog(buyTask);
	}
	
	/* Buy the Host site
	*/
	class BuyTask extends BasicBuyTask {
		final BuyFragment fragment;
		String v_proid, v_years, v_password, v_jifang, v_os;
		private JSONObject mRet = null;
		
		public BuyTask(BuyFragment fragment, String v_proid, String v_years, 
				String v_password, String v_jifang, String v_os) {
			super(fragment);
			
			this.fragment = fragment;
			this.v_proid = v_proid;
			this.v_years = v_years;
			this.v_password = v_password;
			this.v_jifang = v_jifang;
			this.v_os = v_os;
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			
			// The result stays in mRet for onPostExecute, because doInBackground itself always
			// returns null.
			mRet = NetworkJob.getInstance().
					BuyCloud(v_proid, v_years, v_password, v_jifang, v_os);

			String ts = Util.getNowTime();
			fragment.nameValuePairs = new ArrayList<NameValuePair>();
			fragment.nameValuePairs.add(new BasicNameValuePair("time", ts));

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
			// When the fragment is detached, only the progress dialog is dismissed and nothing
			// else is shown.
			if(fragment.getActivity() == null) {
				fragment.mPgdManager.dismissLoginProgressDlg();
				return;
			}
			
			if(mRet != null) {
				try {
					// On success the base activity's no-argument showSucDialog is used, not this
					// package's three-argument one, and on failure returninfo goes to
					// showFailDialog. A JSONException is only printed, and the progress dialog is
					// still dismissed.
					if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
						((BasicProductActivity) fragment.getActivity()).showSucDialog();
					} else {
						fragment.showFailDialog(mRet.getString("returninfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(fragment.getActivity(), R.string.network_error,
						Toast.LENGTH_LONG).show();
			}
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
	}
	
	public void showFailDialog(String infoCode) {
		NetworkJob.getInstance().getUserBalance();
		
	    // The returninfo code is formatted into the create_host_failed string, and OK finishes the
	    // activity.
	    String infoMsg = String.format(getString(R.string.create_host_failed), infoCode);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.create_host_failed_title).setMessage(infoMsg).
		setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		}).create().show();
	}
}
