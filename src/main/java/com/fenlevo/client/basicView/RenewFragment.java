/*
 * Shows a purchased product's dates and price list with a term picker, and lets the user renew or
 * recharge it. onActivityCreated binds the views and shows the balance. If no detail reply is held
 * yet and act and key are set, it starts GetBuyProductInfoTask, which calls back into
 * initDetailInfo or showGetProductInfoFailDialog. initDetailInfo turns the renewinfo string into
 * price text, mMinPrice and mTimesArray, which feeds the year or month spinner; the chosen term
 * goes to mSelectedTime. The renew button opens a confirm dialog that starts RenweTask, which
 * reports through showSucDialog or showFailDialog.
 */
package com.fenlevo.client.basicView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewFragment extends Fragment implements View.OnClickListener {
	/**
	 * Maps the fragment_type extra to the act name sent with the renew request. bzjz and znjz
	 * reuse the vhost act, sms uses a recharge act, and a type without an entry gives null.
	 */
	public static Map sProductActMap = new HashMap();
	static {
		sProductActMap.put("vhost", "vhostrenew");
		sProductActMap.put("vps", "vpsrenew");
		sProductActMap.put("znjz", "vhostrenew");
		sProductActMap.put("bzjz", "vhostrenew");
		sProductActMap.put("db", "dbrenew");
		sProductActMap.put("mail", "mailrenew");
		sProductActMap.put("sms", "smsrecharge");
		sProductActMap.put("cloud", "cloudrenew");
	}

	/**
	 * Act name from sProductActMap, passed to the renew call; it is separate from act below, which
	 * goes to the detail query.
	 */
	protected String mAct = null;
	public String mSiteName = null;
	
	/**
	 * This class never assigns it; RenweTask passes it as is to the renew call.
	 */
	protected String cloud_os = null;
    private TextView mUserBalance = null;
	protected Button mRenew = null;
    protected TextView mTvExpiredData = null;
    protected TextView mTvBuyData = null;
    protected TextView mTvPrice = null;
	protected TextView mTvHostIp = null;
	protected TextView mTvSize = null;
	protected ScrollView mScroll = null;
	/**
	 * Term sent to RenweTask. It is reset to the first entry whenever a spinner is rebuilt and
	 * updated on each selection.
	 */
	public String mSelectedTime = null;
	protected Spinner mYears = null;
	protected Spinner mMonths = null;
	protected ArrayAdapter mYearsAdapter;
	protected ArrayAdapter mMonthsAdapter;
	/**
	 * Term values shared by both spinner adapters: the first field of each renewinfo pair, or the
	 * years or months resource array as fallback.
	 */
	public ArrayList<String> mTimesArray= new ArrayList<String>();
	
	public ProgressDialogManager mPgdManager = null;
    
    protected JSONObject productInfo = null;
    protected String mPrefix = null;
	
	protected String mExpiredData = null;
	protected String mBuydData = null;
	protected String mPrice = null;
	/**
	 * Price of the first renewinfo pair; it stays 0 when that pair is missing or its price is not
	 * an integer.
	 */
	protected int mMinPrice = 0;
    
    /**
     * Parsed detail reply, set by GetBuyProductInfoTask; while it is non-null, onActivityCreated
     * does not query again.
     */
    protected JSONObject mDetailInfo = null;
	
	protected View.OnTouchListener mOnTouchListener = null;

	protected String act = null;
    protected String key = null;
    
	public SharedPreferencesHelper mSharedPreference = null;
    
	/**
	 * Called by GetBuyProductInfoTask on the UI thread with the reply already stored in
	 * mDetailInfo.
	 */
	protected void initDetailInfo() {
		if (mDetailInfo != null) {
			try {
				if (mDetailInfo.has("expiredate")) {
					mExpiredData = mDetailInfo.getString("expiredate");
				}
				if (mDetailInfo.has("buydate")) {
					mBuydData = mDetailInfo.getString("buydate");
				}
				// ip and s_size are optional: a missing ip also skips s_size, but price parsing
				// still runs.
				try {
					if (null != mTvHostIp) {
						mTvHostIp.setText(mDetailInfo.getString("ip"));
					}
					if (null != mTvSize) {
						mTvSize.setText(mDetailInfo.getString("s_size"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				StringBuilder sb = new StringBuilder();
				String format = "";
				// vps and cloud show prices per month, the other products per year; the format
				// takes the price first, then the term.
				if ("vps".equals(mPrefix) || "cloud".equals(mPrefix)) {
					format = getString(R.string.tips_renew_month_money);
				} else {
					format = getString(R.string.tips_renew_year_money);
				}
				
				// renewinfo holds "time,price" pairs separated by ';'
				String price = mDetailInfo.getString("renewinfo");
				Log.d("price: " + price);
				if (null != price) {
					mTimesArray.clear();
					// Example: "1,100;2,190" gives mMinPrice 100 and mTimesArray [1, 2]. The text
					// is the format applied to (100, "") and then (190, "2"), each followed by ";
					// ", since a term of "1" is passed as an empty string.
					String[] arr = price.split(";");
					if (null != arr) {
						for (int i = 0, size = arr.length; i < size; i++) {
							String[] pair = arr[i].split(",");
							// Entries without a comma are skipped and never become terms.
							if (null != pair && pair.length > 1) {
								// Only the first pair sets mMinPrice; a non-integer price there
								// leaves mMinPrice as it was.
								if (i == 0) {
									try {
										mMinPrice = Integer.parseInt(pair[1]);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								sb.append(String.format(format, pair[1], ("1".equals(pair[0]) ? "" : pair[0])));
								sb.append("; ");
								mTimesArray.add(pair[0]);
							}
						}
					}
				}
				// When no pair parsed, the whole renewinfo string is shown as a single price with
				// an empty term.
				if (0 == sb.length()) {
					mPrice = String.format(format, price, "");
				} else {
					mPrice = sb.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != mTvExpiredData) {
				mTvExpiredData.setText(mExpiredData);
			}
			if (null != mTvBuyData) {
				mTvBuyData.setText(mBuydData);
			}
			if (null != mTvPrice) {
				mTvPrice.setText(mPrice);
			}
		}
		// Runs even when mDetailInfo is null or parsing failed, so the spinner falls back to the
		// resource arrays.
		initSpinner();
		Log.d("mMinPrice: " + mMinPrice);
		// A minimum price of zero hides the renew button.
		if (0 == mMinPrice) {
			mRenew.setVisibility(View.GONE);
		}
	}
		

	public void initProductInfo(View.OnTouchListener onTouchListener, JSONObject productInfo, String prefix) {
		mOnTouchListener = onTouchListener;
		this.productInfo = productInfo;
		Log.d("productInfo: " + productInfo);
		mPrefix = prefix;
	}
	
	protected void initSpinner() {
		// With no parsed terms, mTimesArray is filled from the years array when a year spinner
		// exists, otherwise from the months array.
		if(mTimesArray.size() == 0){
			if(mYears != null){
				String[] years = this.getResources().getStringArray(R.array.years);
				int yearnum = years.length;
				mTimesArray.clear();
				for(int i=0;i<yearnum;i++){
					mTimesArray.add(years[i]);
				}
			}else{
				String[] months = this.getResources().getStringArray(R.array.months);
				int monthsnum = months.length;
				mTimesArray.clear();
				for(int i=0;i<monthsnum;i++){
					mTimesArray.add(months[i]);
				}
			}
			
		}

		// Both spinners, if present, share one list and write the same mSelectedTime, so the last
		// selection wins.
		if (null != mYears && mTimesArray.size() > 0) {
			mSelectedTime = mTimesArray.get(0);
			Log.d("set years spinner: " + mTimesArray.toString());
			mYearsAdapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item, mTimesArray);
			mYearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
			mYears.setAdapter(mYearsAdapter);
		    
			mYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
	            @Override  
	            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {  
	                mSelectedTime = mTimesArray.get(position);
	               
	                Log.d("select Year: " + mSelectedTime);
	                //将mySppiner 显示  
	                adapterView.setVisibility(View.VISIBLE);  
	            }  
	           
	            @Override  
	            public void onNothingSelected(AdapterView arg0) {  
	            }  
	        });  
		}
		if (null != mMonths && mTimesArray.size() > 0) {
			mSelectedTime = mTimesArray.get(0);
			Log.d("set Months spinner: " + mTimesArray.toString());
			mMonthsAdapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item, mTimesArray);
			mMonthsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
			mMonths.setAdapter(mMonthsAdapter);
			mMonths.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
	            @Override  
	            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {  
	                mSelectedTime = mTimesArray.get(position);
	              
	                Log.d("select Month: " + mSelectedTime);
	                //将mySppiner 显示  
	                adapterView.setVisibility(View.VISIBLE);  
	            }  
	           
	            @Override  
	            public void onNothingSelected(AdapterView arg0) {  
	            }  
	        });  
		}
	}
	
	/**
	 * Views are looked up in the activity, not in a fragment view, so any id the layout lacks
	 * stays null; the null checks elsewhere rely on that.
	 */
	protected void initView() {
        mUserBalance = (TextView) getActivity().findViewById(R.id.txt_balance);
        mScroll = (ScrollView) getActivity().findViewById(R.id.scv);
        if (null != mScroll) {
        	// Touches on the scroll view go to the listener passed to initProductInfo.
        	mScroll.setOnTouchListener(mOnTouchListener);
        	mScroll.setLongClickable(true);
        }
        mTvExpiredData = (TextView) getActivity().findViewById(R.id.txt_date_expired);
        mTvBuyData = (TextView) getActivity().findViewById(R.id.txt_date_bought);
        mTvPrice = (TextView) getActivity().findViewById(R.id.txt_price);
        mRenew = (Button) getActivity().findViewById(R.id.btn_renew);
        if ("sms".equals(mPrefix)) {
            mRenew.setText(R.string.recharge_sms);
        } else {
            mRenew.setText(R.string.renew);
        }
        mRenew.setOnClickListener(this);
        mTvHostIp = (TextView) getActivity().findViewById(R.id.txt_host_ip);
        mTvSize = (TextView) getActivity().findViewById(R.id.txt_space_charged);
        mYears = (Spinner) getActivity().findViewById(R.id.sp_years);
        mMonths = (Spinner) getActivity().findViewById(R.id.sp_months);
        // Runs before details arrive, so the spinner first shows the resource terms;
        // initDetailInfo rebuilds it once renewinfo is parsed.
        initSpinner();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSharedPreference = SharedPreferencesHelper.getInstance(getActivity());
        // Must exist before GetBuyProductInfoTask starts, because its onPreExecute shows the
        // dialog through it.
        mPgdManager = new ProgressDialogManager();
        initView();
        if (null != getActivity() && null != mUserBalance) {
			// The balance is fetched on the UI thread and inserted into the tips_balance format.
			String balance = NetworkJob.getInstance().getUserBalance();
			mUserBalance.setText(String.format(getString(R.string.tips_balance), balance));
        }
		// The query runs only once per fragment: a held reply, or an unset act or key, skips it.
		if (null != getActivity() && null == mDetailInfo && null != act && null != key) {
			new GetBuyProductInfoTask(this).execute();
		}
	}
	

	@Override
	public void onClick(View view) {
		showRenewConfirmDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	public void setProductType(String fragmentType) {
		mAct = (String)sProductActMap.get(fragmentType);
	}
	
	/**
	 * After a failed renew the screen stays open; the confirm button only closes the dialog.
	 */
	public void showFailDialog(String info) {
		String message = "";
		if ("sms".equals(mPrefix)) {
			message = String.format(getString(R.string.tips_charge_fail), info);
		} else {
			message = String.format(getString(R.string.tips_renew_fail), info);
		}
        new AlertDialog.Builder(getActivity())  
				.setTitle(R.string.tips)
                .setMessage(message)  
                .setPositiveButton(R.string.confirm,  
                        new DialogInterface.OnClickListener() {  
                            public void onClick(DialogInterface dialog, int which) {  
                            } 
                        })  
                .create().show(); 
	}
	
	/**
	 * Unlike showFailDialog, confirming here closes the activity.
	 */
	public void showGetProductInfoFailDialog(String info) {
        String message = String.format(getString(R.string.tips_query_fail), info);
        new AlertDialog.Builder(getActivity())  
				.setTitle(R.string.tips)
                .setMessage(message)  
                .setPositiveButton(R.string.confirm,  
                        new DialogInterface.OnClickListener() {  
                            public void onClick(DialogInterface dialog, int which) {  
                                getActivity().finish();  
                            } 
                        })  
                .create().show(); 
	}
	
	public void showRenewConfirmDialog() {
		String message = "";
		if ("sms".equals(mPrefix)) {
			message = getString(R.string.tips_recharge_info);
		} else {
			message = getString(R.string.tips_renew_info);
		}
		new AlertDialog.Builder(getActivity())  
				.setTitle(R.string.tips)
                .setMessage(message)  
                .setPositiveButton(R.string.confirm,  
                        new DialogInterface.OnClickListener() {  
                            public void onClick(DialogInterface dialog, int which) {
								// mSiteName and mSelectedTime are read when the user confirms, not
								// when the dialog was built.
								new RenweTask(RenewFragment.this, mSiteName, mSelectedTime).execute();
                            } 
                        })
                .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						})
                .create().show(); 
	}

	
	/**
	 * After success, confirming closes the activity; RenweTask has already broadcast refresh_list.
	 */
	public void showSucDialog() {
		String message = "";
		if ("sms".equals(mPrefix)) {
			message = getString(R.string.tips_charge_success);
		} else {
			message = getString(R.string.tips_renew_success);
		}
		new AlertDialog.Builder(getActivity())  
				.setTitle(R.string.tips)
                .setMessage(message)  
                .setPositiveButton(R.string.confirm,  
                        new DialogInterface.OnClickListener() {  
                            public void onClick(DialogInterface dialog, int which) {  
                                getActivity().finish();  
                            } 
                        })  
                .create().show(); 
	}
}
