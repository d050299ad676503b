/*
 * Shows the SMS renewal screen: a product spinner and a price line built from the product list
 * stored under "sms" in mSharedPreference, plus the user's name and balance read from productInfo.
 * When no list is stored, initSpinner starts GetProductTask, which fetches and stores the list and
 * then calls initSpinner again. The spinner is backed by two lists kept index by index: labels
 * ("smsno") in mPKeyListArray and product ids ("smsproid") in mPValueListArray. The id of the
 * chosen row goes to mSelectedTime.
 */
package com.fenlevo.client.sms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.basicView.RenewFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsRenewFragment extends RenewFragment {

	private TextView mTvUserName = null;
	private TextView mTvBalance = null;

	private Spinner mProductListSpinner = null;
	protected ArrayAdapter mPListAdapter = null;
	/**
	 * Parallel to mPValueListArray: position i of each list describes the same product, so a
	 * spinner position indexes both.
	 */
	protected ArrayList mPKeyListArray = new ArrayList();
	protected ArrayList mPValueListArray = new ArrayList();

	public SmsRenewFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = null;
		key = null;
		// Passing a null root returns the inflated view unattached; the fragment machinery
		// attaches it to the container.
		return inflater.inflate(R.layout.renew_sms_view, null);
	}

	@Override
	protected void initSpinner() {

		// A stored list is drawn at once; null means nothing was fetched yet, so the branch below
		// starts a fetch instead.
		String productList = mSharedPreference.getProductList("sms");
		Log.d("smsrenew temp: " + productList);
		StringBuilder priceBuilder = new StringBuilder();
		if (productList != null) {
			try {
				JSONArray smsArray = new JSONArray(productList);
				for (int i = 0, count = smsArray.length(); i < count; i++) {
					JSONObject elem = smsArray.getJSONObject(i);
					if (elem != null) {
						// If an element lacks a field, the JSONException ends the loop; entries
						// added before it stay in the lists and the price text.
						mPKeyListArray.add(elem.getString("smsno"));
						mPValueListArray.add(elem.getString("smsproid"));
						// Each product adds its formatted price followed by ";", so two products
						// give "first;second;".
						priceBuilder.append(getString(R.string.price,
								elem.getString("smsbuy"),
								elem.getString("smsno")));
						priceBuilder.append(";");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mTvPrice.setText(priceBuilder);
		} else {
			// The task runs in the background, so the spinner code below sees empty lists and is
			// skipped; the task calls initSpinner again once a list is stored.
			new GetProductTask(this).execute();
		}

		// 初始化下拉框
		mProductListSpinner = (Spinner) getActivity().findViewById(
				R.id.sms_product_spinner);
		if (mProductListSpinner != null && mPKeyListArray.size() > 0) {
			// The spinner starts at position 0, so the first product id is preselected to match
			// what is shown.
			mSelectedTime = (String)mPValueListArray.get(0);
			Log.d("set product spinner: " + mPKeyListArray.toString());
			mPListAdapter = new ArrayAdapter(this.getActivity(),
					android.R.layout.simple_spinner_item, mPKeyListArray);

			mPListAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mProductListSpinner.setAdapter(mPListAdapter);
			mProductListSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView parent, View view,
								int pos, long id) {
							
							// pos is the same index in both lists, so the shown label and the
							// stored id stay paired.
							mSelectedTime = (String)mPValueListArray.get(pos);
							Log.d("select sms product: " + mSelectedTime);
							parent.setVisibility(View.VISIBLE);
						}

						@Override
						public void onNothingSelected(AdapterView parent) {
						}
					});
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// super.initView runs first; the name and balance come from productInfo, and a missing key
		// leaves both views and mSiteName unchanged.
		mTvUserName = (TextView) getActivity().findViewById(R.id.sms_username);
		mTvBalance = (TextView) getActivity().findViewById(R.id.sms_balance);
		try {
			String username = productInfo.getString("smsuser");
			String balance = productInfo.getString("smsbalance");
			mTvUserName.setText(username);
			mTvBalance.setText(balance);
			mSiteName = username;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
