/*
 * Shows the renewal screen for one database. onCreateView sets the request fields act and key
 * before inflating the layout. initView fills the product and database names from productInfo and
 * stores the name in mSiteName. It then shows either the renewal controls or the no-renew button,
 * chosen by the "dbproid" field.
 */
package com.fenlevo.client.db;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.basicView.RenewFragment;

import org.json.JSONException;

public class DbRenewFragment extends RenewFragment {

	private TextView mTvProductName = null;
	private TextView mTvDbName = null;
	private LinearLayout mLlPrice = null;
	private LinearLayout mLlYears = null;
	private Button mBtnNoRenew = null;
	
	/**
	 * Replaced in initView by the product's "dbproid" value.
	 */
	String renewStatus = "1";
	
	@Override
	protected void initView() {
		super.initView();
		
		mTvProductName = (TextView) getActivity().findViewById(R.id.db_renew_product_name);
		mTvDbName = (TextView) getActivity().findViewById(R.id.db_renew_db_name);
		mBtnNoRenew = (Button) getActivity().findViewById(R.id.db_renew_no_btn);
		mLlPrice = (LinearLayout) getActivity().findViewById(R.id.renew_select_price_container);
		mLlYears = (LinearLayout) getActivity().findViewById(R.id.renew_select_year_container);
		// A missing key throws before the visibility switch, so the layout's default visibility
		// stays and mSiteName may remain unset.
		try {
			Log.d("productInfo: "+ productInfo);
			String productName = productInfo.getString("proname");
			// The key comes from the prefix, e.g. "dbuser" for prefix "db".
			String dbName = productInfo.getString(mPrefix+"user");
			
			mTvProductName.setText(productName);
			mTvDbName.setText(dbName);
			
			// The database name doubles as the site name used by the base renewal flow.
			mSiteName = dbName;
			
			renewStatus = productInfo.getString("dbproid");
			Log.d("renewStatus: "+renewStatus);
			// free MySQL databases offer no renewal
			if("freemysql".equals(renewStatus)){
				mRenew.setVisibility(View.GONE);
				mLlPrice.setVisibility(View.GONE);
				mLlYears.setVisibility(View.GONE);
				mBtnNoRenew.setVisibility(View.VISIBLE);
				mRenew.setVisibility(View.GONE);
			}else{
				// Any product other than "freemysql" gets the price, year and renew controls, with
				// the no-renew button hidden.
				mRenew.setVisibility(View.VISIBLE);
				mLlPrice.setVisibility(View.VISIBLE);
				mLlYears.setVisibility(View.VISIBLE);
				mBtnNoRenew.setVisibility(View.GONE);
				mRenew.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before inflating so the fields are in place when later setup runs.
		act = "dbinfo";
		key = "dbname";
		return inflater.inflate(R.layout.db_renew_fragment, null);
	}
}
