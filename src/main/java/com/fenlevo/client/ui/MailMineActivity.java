/*
 * Shows the user's mail products as rows of domain and expiry date, with a spinner that switches
 * between a keyword search bar and a date-range search bar. The rows arrive as intent extras.
 * listData is what the SimpleAdapter displays, and newData is the unfiltered list that the spinner
 * and the back key copy back into it. A search clears listData and starts a worker thread that
 * queries NetworkJob, and each result row is posted to the handler, which appends it on the main
 * thread. processFlag blocks a second search until the handler receives a row or the no-result
 * message.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.basicView.RenewActivity;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailMineActivity extends Activity
{
	/**
	 * The rows the adapter displays; searches and restores clear and refill this same list rather
	 * than replacing it.
	 */
	ArrayList listData;
	/**
	 * Unfiltered rows; the item click handler finds a tapped row here by HashMap equality to get
	 * its index.
	 */
	ArrayList newData;
	ListView lvMyGoods;
	private TextView tvTitle;

	private Spinner mSpinner;
	String spinner_text = null;
	ArrayAdapter adapter = null;

	boolean isDate = false;
	/**
	 * True after a search row arrives; the next back key then restores the full list instead of
	 * leaving the screen.
	 */
	boolean isBack = false;
	
	private ImageButton mSearch;	
	EditText mEtName;
	private ImageButton mBack;
	ImageView imgNull;
	
	RelativeLayout rlSearch;	
	RelativeLayout rlSearchTime;
	
	EditText mTimeOne;
	EditText mTimeTwo;
	private ImageButton mTimeSearch;
		
	private SharedPreferencesHelper helper = null;
	/**
	 * Runs on the main thread. Search threads post rows here one at a time, so listData is only
	 * changed from this thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:			
				HashMap tmpData = (HashMap) msg.obj;
				// One row per message, so the list grows as a search's rows come in.
				listData.add(tmpData);
		
				simAdapter.notifyDataSetChanged();
				isBack = true;
				
				// The first row that arrives re-enables the search buttons.
				processFlag = true;
				break;
				
			case 1:
				Toast.makeText(MailMineActivity.this, R.string.search_failed, Toast.LENGTH_LONG).show();				
				break;
				
			// What = 2 means the query returned no rows or failed; either way searching is
			// allowed again. What = 1 is never sent by search().
			case 2:
				listData.clear();
				simAdapter.notifyDataSetChanged();				
				Toast.makeText(MailMineActivity.this, R.string.search_no_result, Toast.LENGTH_LONG).show();	
				processFlag = true;
				break;

			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	String domain;
	String startTime;
	String endTime;
	/**
	 * 0 means the start-date field and 1 the end-date field; the date listener writes to the field
	 * it selects.
	 */
	int timeFlag = 0;
	
	int mYear;
	int mMonth;
	int mDay;	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{

			mYear = year;
			String strMonth, strDay;
			// monthOfYear is 0-based: 8 becomes month 9, written "09", while 9 becomes "10", with
			// no padding.
			if (monthOfYear < 9)
			{
				mMonth = monthOfYear + 1;
				strMonth = "0" + mMonth;
			}
			else
			{
				mMonth = monthOfYear + 1;
				strMonth = String.valueOf(mMonth);
			}

			// dayOfMonth is 1-based, so days up to 9 are padded, e.g. 5 becomes "05".
			if (dayOfMonth <= 9)
			{
				mDay = dayOfMonth;
				strDay = "0" + mDay;
			}
			else
			{
				mDay = dayOfMonth;
				strDay = String.valueOf(mDay);
			}
			
			mDay = dayOfMonth;

			// The text is a four-digit year, a two-digit month and a two-digit day, joined with
			// dashes.
			if (timeFlag == 0)
			{
				mTimeOne.setText(String.valueOf(mYear) + "-" + strMonth + "-"
						+ strDay);
			}
			else
			{
				mTimeTwo.setText(String.valueOf(mYear) + "-" + strMonth + "-"
						+ strDay);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Inflated with the parent activity's inflater, so this screen runs hosted inside a parent
		// activity.
		setContentView(LayoutInflater.from(getParent()).inflate(
				R.layout.activity_new_email, null));		
				
		helper = SharedPreferencesHelper.getInstance(this);
				
		tvTitle = (TextView) findViewById(R.id.tv_search_title);
		tvTitle.setText("企业邮局");	
		
		// initSearch must come first: it finds the views and reads the extras that setListener and
		// the check below use.
		initSearch();
		
		setListener();	
				
		
		// A null "mail" extra shows the empty image and starts with empty lists, which the
		// spinner, the handler and the back key fill.
		if (listData != null)
		{
			bindToListView();
			// The click listener is set only when the "mail" extra was present.
			lvMyGoods.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3)
				{
					 Intent intent = new Intent(MailMineActivity.this, RenewActivity.class);			 
					 
					 intent.putExtra("title", String.format(getString(R.string.product_detail_title_my_appname), "企业邮局"));
					 intent.putExtra("fragment_type", "mail");

					 try {
						 // The row's place in the full list (newData) is used as an index into
						 // Tab1Activity.mProductArrayEmail, so a filtered list still opens the
						 // product tapped.
						 intent.putExtra("product_info", Tab1Activity.mProductArrayEmail.get(newData.indexOf(listData.get(arg2))).toString());
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
					 				 
					 startActivity(intent);
				}
			});
					
		}
		else
		{
			imgNull.setVisibility(View.VISIBLE);
			listData = new ArrayList();
			newData = new ArrayList();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Opens on today's date; mMonth holds the 0-based Calendar month here, while the set
		// listener stores it 1-based.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog date = null;

		switch (id)
		{
		// Ids 0 and 1 build the same dialog; timeFlag, not the id, decides which field receives
		// the date.
		case 0:
			date = new DatePickerDialog(getParent(), mDateSetListener, mYear, mMonth, mDay);
			break;

		case 1:	
			date = new DatePickerDialog(getParent(), mDateSetListener, mYear, mMonth, mDay);
			break;
			
		default:
			date = null;
			break;
		}

		return date;
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// In both branches the back key is consumed by returning true.
			if (isBack)
			{
				// Copies every row of newData back, rebinds, and clears the keyword so the screen
				// returns to the full list.
				listData.clear();

				for (int i = 0; i < newData.size(); i++)
				{
					HashMap map = (HashMap) newData.get(i);
					
					listData.add(map);
				}

				bindToListView();

				mEtName.setText("");
				isBack = false;
			}
			else
			{	
				// Leaving stores "100" under PRODUCT_TYPE, as the back button does, before the tab
				// group steps back.
				SharedPreferences temp = getSharedPreferences("product_type", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = temp.edit();
				editor.putString("PRODUCT_TYPE", "100");
				editor.commit();
				FirstGroupTab.group.back();
			}

			return true;
		}

		return false;

	}
	
	SimpleAdapter simAdapter;

	final void bindToListView()
	{
		// Keys "tvName" and "date" fill the two TextViews of each row; search() builds rows with
		// the same keys.
		simAdapter = new SimpleAdapter(this,
				listData,
				R.layout.vlist,
				new String[]
				{
					"tvName",
					"date"
				},
				new int[]
				{
					R.id.dtitle,
					R.id.address
				});
		
		lvMyGoods.setAdapter(simAdapter);		
	}
	
	Runnable runnable = new Runnable()
	{
		public void run()
		{
			// Runs on a worker thread and reads the view text from there. listData was emptied on
			// the UI thread before this thread started.
			domain = mEtName.getText().toString().trim().toLowerCase();
			
			search();
			
		}
	};
	
	final void doSearch()
	{
		// Clearing before the thread starts means the new search's rows are appended to an empty
		// list.
		listData.clear();
		simAdapter.notifyDataSetChanged();
		new Thread(runnable).start();

	}
	
	/**
	 * Hides the soft keyboard only while the view is attached to a window and so has a token.
	 */
	final void hideIM(View edt)
	{
		try
		{
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null)
			{
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void initSearch()
	{
		mSpinner = (Spinner) findViewById(R.id.sp_search);
		mEtName = (EditText) findViewById(R.id.et_search);
		mSearch = (ImageButton) findViewById(R.id.bt_search);
		mBack = (ImageButton) findViewById(R.id.bt_search_back);
		
		lvMyGoods = (ListView) this.findViewById(R.id.vlist);
		imgNull = (ImageView) findViewById(R.id.iv_search_null);
		
		rlSearch = (RelativeLayout) findViewById(R.id.rl_et_search);
		
		rlSearchTime = (RelativeLayout) findViewById(R.id.rl_et_search_time);
		mTimeOne = (EditText) findViewById(R.id.et_search_time_one); 
		mTimeTwo = (EditText) findViewById(R.id.et_search_time_two); 
		mTimeSearch = (ImageButton) findViewById(R.id.bt_search_time); 
		
		// Either extra may be null; onCreate checks listData to decide whether to show the empty
		// image.
		listData = (ArrayList)getIntent().getSerializableExtra("mail");
		newData = (ArrayList)getIntent().getSerializableExtra("data");

		adapter = ArrayAdapter.createFromResource(this,R.array.mySpinner, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpinner.setAdapter(adapter);
		mSpinner.setVisibility(View.VISIBLE);		
	}
	
	final void search()
	{

		// The user's show name and stored password go with every query.
		String userShowName = NetworkJob.getInstance().getUserShowName();

		String password = helper.getPassword();

		String namespace = "mail";

		try
		{

			// domain and the two times are fields; a mode switch on the spinner clears them, so
			// each search sends only its own mode's terms.
			JSONArray inforArray = NetworkJob.getInstance().managerproductsearch(namespace, domain, startTime, endTime, userShowName, password).getJSONArray("mail");
			
			HashMap dicTemp = null;

			// One message per JSON element; an element missing either key throws into the catch,
			// and the what=2 sent there clears any rows already posted, since the handler
			// processes messages in order.
			for (int i = 0; i < inforArray.length(); i++)
			{
				dicTemp = new HashMap();

				JSONObject goodsInfor = (JSONObject) inforArray.opt(i);				

				String maildomain = goodsInfor.getString("maildomain");
				String mailexpiredate = goodsInfor.getString("mailexpiredate");

				dicTemp.put("tvName", maildomain);

				dicTemp.put("date", mailexpiredate);

				
				Message mymessage = handler.obtainMessage(0); 
				
				mymessage.obj = dicTemp;  
				
				handler.sendMessage(mymessage);

			}
			
			// dicTemp is still null only when the array was empty.
			if (dicTemp == null)
			{
				handler.sendEmptyMessage(2);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
		
	private void setListener()
	{
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(
					AdapterView<?> arg0,
					View arg1,
					int arg2,
					long arg3) {

				spinner_text = adapter.getItem(arg2).toString();
				// Resetting all three terms keeps the previous mode's keyword or dates out of the
				// next query.
				domain = startTime = endTime = null;
				isDate = arg2 == 1;

				// Both branches restore the full list; they differ only in which search bar is
				// shown.
				if (arg2 == 1)// 1是时间查询
				{
					rlSearch.setVisibility(View.GONE);
					rlSearchTime.setVisibility(View.VISIBLE);
					
					listData.clear();
					
					for (int i = 0; i < newData.size(); i++)
					{
						HashMap dicTemp = (HashMap)newData.get(i);

						listData.add(dicTemp);
					}
					
					bindToListView();
				}
				else
				{
					rlSearch.setVisibility(View.VISIBLE);
					rlSearchTime.setVisibility(View.GONE);

					listData.clear();
					
					for (int i = 0; i < newData.size(); i++)
					{
						HashMap dicTemp = (HashMap)newData.get(i);

						listData.add(dicTemp);
					}
					
					bindToListView();
				}

			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});	
		
		mBack.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				SharedPreferences temp = getSharedPreferences("product_type", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = temp.edit();
				editor.putString("PRODUCT_TYPE", "100");
				editor.commit();		
				FirstGroupTab.group.back();

			}
		});
		
		mSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty keyword shows a toast; while a search is running (processFlag false)
				// the tap is ignored without a message.
				if (mEtName.getText() == null ||
					"".equals(mEtName.getText().toString())) {
						Toast.makeText(getApplicationContext(), R.string.search_keyword_null, Toast.LENGTH_LONG).show();
						
				}else {
					
										
					if (processFlag)
					{
						setProcessFlag();
						doSearch();
					}
				}
			}
		});
		
		mTimeSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both dates must be filled before a date search starts.
				if (mTimeOne.getText() == null ||
					"".equals(mTimeOne.getText().toString())) {
					Toast.makeText(getApplicationContext(), R.string.search_keyword_null, Toast.LENGTH_LONG).show();
					
				}else if (mTimeTwo.getText() == null ||
							"".equals(mTimeTwo.getText().toString())) {
							Toast.makeText(getApplicationContext(), R.string.search_keyword_null, Toast.LENGTH_LONG).show();
							
				}else {
					
					if (processFlag)
					{
						setProcessFlag();
						timeSearch();
					}
				}
				
			}
		});
		
		mTimeOne.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				timeFlag = 0;

				showDialog(0);
			}
		});
		mTimeTwo.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				timeFlag = 1;

				showDialog(1);
			}
		});
		
		// Focus also opens the picker and hides the keyboard, so the field gets its text through
		// the dialog.
		mTimeOne.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					timeFlag = 0;

					hideIM(v);

					showDialog(0);
				}
			}
		});
		
		mTimeTwo.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					timeFlag = 1;

					hideIM(v);

					showDialog(1);
				}
			}
		});
		
		mEtName.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Returning false on empty text lets the editor's default action run; true marks
				// the action handled.
				if (mEtName.getText() == null || "".equals(mEtName.getText().toString())) {
						Toast.makeText(getApplicationContext(), R.string.search_keyword_null, Toast.LENGTH_LONG).show();
						return false;
				}else {

					if (processFlag)
					{
						setProcessFlag();
						doSearch();
					}
					return true;	
				}
			}
		});
	}
	
	/**
	 * Only the handler sets the flag back to true, on a row or on what=2.
	 */
	synchronized final void setProcessFlag()
	{
		processFlag = false;
	}
	
	/**
	 * True while no search is in flight; starts true so the first search can run.
	 */
	boolean processFlag = true;
	
	Runnable runnableTime = new Runnable()
	{
		public void run()
		{
			// Dates are sent as the dash-joined strings the date listener wrote into the fields.
			startTime = mTimeOne.getText().toString().trim();
			endTime = mTimeTwo.getText().toString().trim();

			search();
		}
	};

	final void timeSearch()
	{
		listData.clear();
		simAdapter.notifyDataSetChanged();
		new Thread(runnableTime).start();
	}
}
