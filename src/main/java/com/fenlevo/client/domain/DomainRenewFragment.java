/*
 * Shows renewal details for a domain and submits a renewal request. initView reads the product
 * name, domain, expiry date and renew status from productInfo. initDetailInfo turns the
 * "renewinfo" price list into a price text and a list of selectable periods, and initSpinner then
 * shows either the renew controls with a years spinner or a no-renew button. Clicking renew opens
 * a confirmation dialog whose positive button runs RenweTask, which calls the network renewal in
 * the background and reports the result on the main thread. The fields mSiteName, mSelectedTime
 * and mDate are shared state that these steps set and the task reads.
 */
package com.fenlevo.client.domain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.basicView.RenewFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DomainRenewFragment extends RenewFragment {
	private TextView mTvProductName = null;
	private TextView mTvDomainName = null;
	private LinearLayout mLlPrice = null;
	private LinearLayout mLlYears = null;
	
	private Button mBtnNoRenew = null;
	String mDate = null;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-mm-dd hh:mm:ss");
	/**
	 * Starts as "1" and is replaced by the product's "renewstatus" in initView; a value of "0"
	 * hides the renew controls and makes a click show a toast instead of the dialog.
	 */
	String renewStatus = "1";
	
	@Override
	protected void initDetailInfo()
	{
		super.initDetailInfo();
		if (mDetailInfo != null)
		{
			StringBuilder s = new StringBuilder();
			try
			{
				String price_str = getString(R.string.renew_price);
				// entries are "years,price" separated by ';'
				String renewInfo = mDetailInfo.getString("renewinfo");
				// This parses mExpiredData, which initView sets; if it is null or unparsable, the
				// catch below leaves mPrice unchanged.
				int expiredYear = mDateFormat.parse(mExpiredData).getYear();
				int currentYear = new Date(System.currentTimeMillis()).getYear();
				// getYear counts years from 1900, so that offset cancels out and period is 10
				// minus the years until expiry. For example, expiry one year ahead gives 10 - 1 =
				// 9, so the 10-year entry is skipped while the 5, 3 and 1 entries stay. Expiry 10
				// or more years ahead gives 0 or less, which removes all four.
				int period = currentYear + 10 - expiredYear;
				
				Log.d("expiredYear: " + expiredYear + ", currentYear: " + currentYear + ", difYear: " + period);
				Log.d("price: " + renewInfo);
				if(renewInfo != null)
				{
					// The list is cleared so that repeated calls do not add the same periods
					// again.
					mTimesArray.clear();
					String[] period_price = renewInfo.split(";");
					
					if (period_price != null)
					{
						for (int i = 0, len = period_price.length; i < len; i++)
						{
							String[] years_price = period_price[i].split(",");
							if (years_price != null && years_price.length > 1)
							{
								// mMinPrice comes from the first entry even if that entry is
								// skipped below; an unparsable price is logged and leaves
								// mMinPrice as it was.
								if (i == 0)
								{
									try
									{
										mMinPrice = Integer.parseInt(years_price[1]);
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
								// skip periods that would exceed the allowed renewal span
								if (period < 10 && "10".equals(years_price[0]))
									continue;
								if (period < 5 && "5".equals(years_price[0]))
									continue;
								if (period < 3 && "3".equals(years_price[0]))
									continue;
								if (period < 1 && "1".equals(years_price[0]))
									continue;
								
								// The template gets the price and the year count, with the count
								// left empty for the one-year entry; for example, "3,150" is
								// formatted with "150" and "3".
								s.append(String.format(price_str, years_price[1], "1".equals(years_price[0])?"":years_price[0]));
								s.append("; ");
								
								mTimesArray.add(years_price[0]);
							}
						}
						
					}
				}
				// If no period survives the filtering, the whole raw renewinfo string goes into
				// the template as the price.
				if (s.length() == 0)
					mPrice = String.format(price_str, renewInfo, "");
				else
					mPrice = s.toString();
				
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			if (mTvPrice != null)
				mTvPrice.setText(mPrice);
		}
		initSpinner();
	}
	
	@Override
	protected void initSpinner()
	{
		mBtnNoRenew = (Button) getActivity().findViewById(R.id.btnNoRenew);
		mLlPrice = (LinearLayout) getActivity().findViewById(R.id.llPrice);
		mLlYears = (LinearLayout) getActivity().findViewById(R.id.llYears);
		
		Log.d("mTimesArray.size(): "  + mTimesArray.size());
		// Renewal is offered only when the status is not "0" and at least one period survived the
		// filtering.
		if("0".equals(renewStatus) || mTimesArray.size() == 0)
		{
			mRenew.setVisibility(View.GONE);
			mLlPrice.setVisibility(View.GONE);
			mLlYears.setVisibility(View.GONE);
			
			mBtnNoRenew.setVisibility(View.VISIBLE);
			mRenew.setVisibility(View.GONE);
			
		}else{
			mRenew.setVisibility(View.VISIBLE);
			mLlPrice.setVisibility(View.VISIBLE);
			mLlYears.setVisibility(View.VISIBLE);
			
			mBtnNoRenew.setVisibility(View.GONE);
			mRenew.setVisibility(View.VISIBLE);
		}
		if (mYears == null || mTimesArray.size() <= 0)
			return;
		// The first period is selected by default, so confirming without touching the spinner
		// still sends a value.
		mSelectedTime = mTimesArray.get(0);
		Log.d("set years spinner: " + mTimesArray.toString());
		mYearsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, 
																mTimesArray);
		mYearsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mYears.setAdapter(mYearsAdapter);
		
		mYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id)
			{
				// pos can index mTimesArray directly because the adapter is built on that same
				// list.
				mSelectedTime = mTimesArray.get(pos);
				Log.d("select Year: " + mSelectedTime);
				parent.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
	}
	
	@Override
	protected void initView()
	{
		super.initView();
		
		mRenew = (Button) getActivity().findViewById(R.id.btnRenew);
		mRenew.setOnClickListener(this);
		mTvProductName = (TextView) getActivity().findViewById(R.id.detailProductName);
		mTvDomainName = (TextView) getActivity().findViewById(R.id.detailDomainName);
		mBtnNoRenew = (Button) getActivity().findViewById(R.id.btnNoRenew);
		mLlPrice = (LinearLayout) getActivity().findViewById(R.id.llPrice);
		mLlYears = (LinearLayout) getActivity().findViewById(R.id.llYears);
		
		
		// A missing key throws and skips the remaining assignments, so renewStatus then keeps its
		// default.
		try
		{
			String productName = productInfo.getString("proname");
			mSiteName = productInfo.getString("dname");
			mExpiredData = productInfo.getString("dexpiredate");
			mTvProductName.setText(productName);
			mTvDomainName.setText(mSiteName);
			mTvExpiredData.setText(mExpiredData);
			// mDate keeps only the text before the first space of the expiry string, and it is
			// sent with the renewal.
			String[] date = mExpiredData.split(" ");
			mDate = date[0];
			renewStatus = productInfo.getString("renewstatus");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onClick(View v)
	{
		if ("0".equals(renewStatus) )
		{
			Toast.makeText(getActivity(), R.string.not_renew, Toast.LENGTH_LONG).show();
		}else{
			showRenewConfirmDialog();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) 
	{
		// act and key are base-class fields and are set before the layout is inflated.
		act = "domaininfo";
		key = "domain";
		return inflater.inflate(R.layout.domain_renew, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void showRenewConfirmDialog()
	{
		new AlertDialog.Builder(getActivity())
			.setTitle(R.string.renew_info)
			.setMessage(R.string.renew_confirm)
			.setPositiveButton(R.string.renew, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only the positive button starts the task; cancel just closes the dialog.
					new RenweTask(DomainRenewFragment.this, mSiteName, mSelectedTime, mDate).execute();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).create().show();
	}
	
	/**
	 * Runs the renewal request off the main thread; doInBackground stores the response in mRet for
	 * onPostExecute to read.
	 */
	class RenweTask extends AsyncTask<Integer, Void, String>
	{
		String siteName = null;
		String years = null;
		String date = null;
		final DomainRenewFragment fragment;
		
		public RenweTask(DomainRenewFragment fragment, String siteName, String years, String date)
		{
			this.fragment = fragment;
			this.siteName = siteName;
			this.years = years;
			this.date = date;
		}
		private JSONObject mRet = null;
		@Override
		protected String doInBackground(Integer... params)
		{
			// The request reads the fragment's current mSiteName, mSelectedTime and mDate, not the
			// copies passed to the constructor.
			mRet = NetworkJob.getInstance().DomainRenew(fragment.mSiteName, fragment.mSelectedTime, fragment.mDate);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// User info is refreshed after every attempt, whatever the outcome.
			NetworkJob.getInstance().startGetUserInfoTask();
			// UI updates are skipped when the fragment is no longer attached to an activity; a
			// null mRet means no response, and a network-error toast is shown.
			if (fragment.getActivity() != null)
			{
				if (mRet != null)
				{
					try
					{
						if (ParseXml2Json.isTrue(mRet.getString("returnvalue")))
						{
							// On success, a "refresh_list" broadcast is sent and then the success
							// dialog is shown; otherwise returninfo is shown as the failure
							// message.
							fragment.getActivity().sendBroadcast(new Intent("refresh_list"));
							fragment.showSucDialog();
						}
						else
							fragment.showFailDialog(mRet.getString("returninfo"));
						
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					
				}
				else
				{
					Toast.makeText(fragment.getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
				}	
			}
			// The progress dialog opened in onPreExecute is dismissed on every path.
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
		
		@Override
		protected void onPreExecute()
		{
			fragment.mPgdManager.showProgressDlg(fragment.getActivity(), fragment.getString(R.string.renewing));
		}
	}
	
}
