/*
 * Drives the database purchase form. initProductInfo fills the size and SQL type lists from
 * comma-separated product fields, and initSpinner binds them to spinners that track the current
 * choice. onClick validates the inputs and hands a BuyTask to the confirm dialog. BuyTask calls
 * NetworkJob.BuyDatabase in the background and stores siteName, years and time in nameValuePairs,
 * then shows the success or failure dialog. showFailDialog reads nameValuePairs, so it depends on
 * doInBackground having filled them first.
 */
package com.fenlevo.client.db;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class BuyFragment extends BasicBuyFragment{

	/**
	 * Written by BuyTask.doInBackground in the order siteName, years, time; stays null until a
	 * purchase has run.
	 */
	ArrayList<NameValuePair> nameValuePairs;
	protected View mSelectPlaceDivier = null;
	protected LinearLayout mSelectPlace = null;
	protected Spinner mSizeSpinner = null;
	protected ArrayList mSizeArray = new ArrayList();
	protected ArrayAdapter mSizeAdapter = null;
	protected Spinner mSqlTypeSpinner = null;
	protected ArrayList mSqlTypeArray = new ArrayList();
	protected ArrayAdapter mSqlTypeAdapter = null;
	
	/**
	 * Fallback values, kept when the matching spinner is missing or its list is empty.
	 */
	protected String mSelectedSize = "100";
	protected String mSelectedSqlType = "mssql";

	protected EditText mUserName = null;
	
	@Override
	public void initProductInfo(View.OnTouchListener onTouch, JSONObject productInfo ,
			String prefix) {
		// Field keys are built from the prefix, e.g. prefix "db" reads "dbsize" and "dbtype".
		mPrefix = prefix;
		try {
			if(productInfo.has(mPrefix+"size")){
				String size = productInfo.getString(mPrefix+"size");
				if(size != null){
					// With "dbsize" = "100,200", mSizeArray gets "100" and "200". Each call
					// appends, so entries from an earlier call stay in the list.
					String[] size_array = size.split(",");
					
					if( size_array != null){
						for(String tmp: size_array){
							mSizeArray.add(tmp);
						}
					}
				}
			}
			
			if(productInfo.has(mPrefix+"type")){
				String type = productInfo.getString(mPrefix+"type");
				if(type != null){
					String[] type_array = type.split(",");
					
					if( type_array!= null){
						for(String tmp: type_array){
							mSqlTypeArray.add(tmp);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The lists are filled before the base call, so they are ready if the base class triggers
		// initSpinner from here.
		super.initProductInfo(onTouch, productInfo, prefix);
	}
	
	@Override
	protected void initSpinner() {
		super.initSpinner();
		
		mSizeSpinner = (Spinner)getActivity().findViewById(R.id.db_buy_activity_size_spinner );
		if( mSizeSpinner != null && mSizeArray.size() > 0){
			// The first entry is the default choice, matching the spinner's initial position.
			mSelectedSize = (String) mSizeArray.get(0);
			Log.d("set size spinner: "+ mSizeArray.toString() );
			mSizeAdapter = new ArrayAdapter(
					getActivity(), android.R.layout.simple_spinner_item, mSizeArray);
			mSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSizeSpinner.setAdapter(mSizeAdapter);
			mSizeSpinner.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// The adapter is backed by mSizeArray itself, so pos indexes that list
							// directly.
							mSelectedSize = (String) mSizeArray.get(pos);
							Log.d("select Size: " + mSelectedSize);
							parent.setVisibility(View.VISIBLE);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}

					});
		}
		
		mSqlTypeSpinner = (Spinner)getActivity().findViewById(R.id.db_buy_activity_type_spinner );
		if( mSqlTypeSpinner != null && mSqlTypeArray.size() > 0){
			// Same pattern as the size spinner: first type is the default, and pos indexes
			// mSqlTypeArray.
			mSelectedSqlType = (String) mSqlTypeArray.get(0);
			Log.d("set sql type spinner: "+ mSqlTypeArray.toString() );
			mSqlTypeAdapter = new ArrayAdapter(
					getActivity(), android.R.layout.simple_spinner_item, mSqlTypeArray);
			mSqlTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSqlTypeSpinner.setAdapter(mSqlTypeAdapter);
			mSqlTypeSpinner.setOnItemSelectedListener(
					new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							mSelectedSqlType = (String) mSqlTypeArray.get(pos);
							Log.d("select Sql Type: " + mSelectedSqlType);
							parent.setVisibility(View.VISIBLE);
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}

					});
		}
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Looked up after the base setup; onClick reads this field, so a click before this runs
		// would find it null.
		mUserName = (EditText)getActivity().findViewById(R.id.product_buy_template_right_db_username);
	}
	
	/**
	 * Checks run in order and stop at the first failure; each failure is only logged here. A
	 * purchase is offered only when the username, password, confirmation and terms all pass.
	 */
	@Override
	public void onClick(View view) {
		
		//check userName valid and usePwd valid 
		if (!CheckInputValue.checkUserName(getActivity(), mUserName))
		{
			Log.e("userName name valid");
		}
		else if (!CheckInputValue.checkUserPwd(getActivity(), null, mPwd))
		{
			Log.e("password name valid");			
		}
		else if (!CheckInputValue.checkPwdConfirm(getActivity(), mPwd.getText().toString(), mPwdConfirm))
		{
			Log.e("password confirm valid");
		}
		else if(checkAgreeTerm()){
			// Argument order matters: username becomes dbname, mSelectedRoom becomes groupId, and
			// the order matches the BuyTask constructor and the BuyDatabase call.
			showBuyConfirmDialog(new BuyTask(this, mUserName.getText().toString() ,mPwd.getText().toString() ,mSelectedSize , mProductId ,mSelectedYear, mSelectedSqlType, mSelectedRoom));
		}
	}
	
	public static class BuyTask extends BasicBuyTask{
		/**
		 * Holds the server reply; null means no reply and is shown as a network failure.
		 */
		JSONObject mRet = null;
		String dbname, dbpass, dbsize, groupId, productId, years , sqltype;
		final BuyFragment fragment;
		public BuyTask(final BuyFragment fragment , String dbname, String dbpass, String dbsize, String productId, String years , String sqltype,   String groupId){
			super(fragment);
			this.fragment = fragment;
			this.dbname = dbname;
			this.dbpass = dbpass;
			this.dbsize = dbsize;
			this.productId = productId;
			this.years = years;
			this.sqltype = sqltype;
			this.groupId = groupId;

		}
		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the UI thread; the reply is only read later in onPostExecute.
			mRet = NetworkJob.getInstance().BuyDatabase(dbname, dbpass, dbsize, productId, years, sqltype, groupId);
			String time = Util.getNowTime();
			// These pairs are set for every attempt, success or not, so showFailDialog can read
			// the years at index 1.
			fragment.nameValuePairs = new ArrayList();
			fragment.nameValuePairs.add(new BasicNameValuePair("siteName",dbname));
			fragment.nameValuePairs.add(new BasicNameValuePair("years",years));
			fragment.nameValuePairs.add(new BasicNameValuePair("time",time));
			
			Log.d("BuyHost ret: "+ mRet );
			return null;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the fragment is detached, no dialog or toast is shown, but the progress dialog is
			// still dismissed below.
			if(fragment.getActivity() != null){
				if(mRet != null){
					try {
						// "returnvalue" decides the outcome; on success "ip" is read, otherwise
						// "returninfo" becomes the error code.
						if(ParseXml2Json.isTrue(mRet.getString("returnvalue"))){
							String ip = mRet.getString("ip");
							((BuyActivity)fragment.getActivity()).showSucDialog(ip);
						}else{
							String errorCode = mRet.getString("returninfo");
							fragment.showFailDialog(errorCode);
						}
					} catch (JSONException e) {
						// A missing key shows no dialog at all; only the progress dialog is
						// closed.
						e.printStackTrace();
					}
				}else{
					Toast.makeText(fragment.getActivity(), R.string.common_exec_no_network_fail, Toast.LENGTH_LONG).show();
				}
			}
			
			// Pairs with the wait dialog opened in onPreExecute, and runs on every path.
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
		
		@Override
		protected void onPreExecute() {
			fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
		}
		
	}
	
	
	
	
	public void showFailDialog(String errorCode)
	{
		// Issues a balance request through NetworkJob before the dialog is built.
		NetworkJob.getInstance().getUserBalance();
		// entry 1 holds the selected years
		String price = hsPrice.get(nameValuePairs.get(1).getValue());
		System.out.println(price + "total_fee");
		// fail_hint is a format string and the server's error code fills its placeholder.
		String info = String.format(getString(R.string.fail_hint), errorCode);
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.cannotBuy)
		.setMessage(info)
		.setPositiveButton(R.string.buy_return,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Like the success dialog, returning closes the host activity.
						getActivity().finish();
					}
				}).create();

		dialog.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// One shared purchase template is inflated, with no parent view passed.
		return inflater.inflate(R.layout.product_buy_template_fragment, null);
	}

}
