/*
 * Shows a list of SMS accounts passed in through the launching intent and lets the user filter it
 * with a server search, either by name or by date range. The "sms" extra is the visible list
 * (listData), and the "data" extra is the full copy (newData) used for resets. The spinner picks
 * the search mode, rebuilds the visible list from newData and clears the other mode's criteria. A
 * search button clears processFlag and starts a worker thread whose search() posts each result row
 * to the handler, which appends it on the main thread and sets the flag again. Tapping a row opens
 * RenewActivity for that row's product.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsMineActivity extends Activity {
	
	private Spinner mSpinner;
	private ImageButton mBack;
	private ImageButton mSearch;
	ListView lvMyGoods;
	private TextView tvTitle;
	
	ImageView imgNull;
	
	EditText mEtName;
	EditText mTimeOne;
	EditText mTimeTwo;
	
	RelativeLayout rlSearch;
	RelativeLayout rlSearchTime;
	
	SimpleAdapter simAdapter;
 	String spinner_text = null;
 	
 	/**
 	 * Search criteria read by search() on a worker thread; each spinner selection resets all three
 	 * to null, so a request carries only the current mode's values.
 	 */
 	String domain, startTime, endTime;
 	
 	private ImageButton mTimeSearch;
 	
 	int mYear;
    int mMonth;
    int mDay;
 	
	 ArrayAdapter adapter = null;
	 boolean isDate = false;
	 /**
	  * Set once a search row has arrived, so the back key first restores the full list instead of
	  * leaving the screen.
	  */
	 boolean isBack = false;
	
 	 /**
 	  * Rows bound to the list view through simAdapter; cleared and refilled in place so that the
 	  * adapter keeps pointing at the same list.
 	  */
 	 ArrayList listData;
	 /**
	  * The full list; it is only read here, to restore listData and to find a tapped row's index
	  * in the product array.
	  */
	 ArrayList newData;
 	
 
 	/**
 	 * Supplies the password that search() sends with each request.
 	 */
 	private SharedPreferencesHelper helper = null;
	
 	/**
	 * 处理搜索结果
	 */
	private Handler handler = new Handler()
	{
		// Runs on the main thread. What 0 means: one result row, appended to listData and redrawn,
		// which also re-enables searching and makes the back key restore the full list. What 1
		// means: query-error toast. What 2 means: no results or a failed search, so the emptied
		// list is redrawn and searching is re-enabled.
		public void handleMessage( android.os.Message msg )
		{
			switch( msg.what )
		 	{
			 case 0:
				 HashMap<String,String> m = (HashMap<String,String>) msg.obj;
				 listData.add(m);
				 simAdapter.notifyDataSetChanged();
				 isBack = true;
				 processFlag = true;
				 break;
			 case 1:
				 Toast.makeText(SmsMineActivity.this, R.string.queryExcep, Toast.LENGTH_LONG).show();
				 break;
			 case 2:
				 simAdapter.notifyDataSetChanged();
				 Toast.makeText(SmsMineActivity.this, R.string.search_none, Toast.LENGTH_LONG).show();
				 processFlag = true;
				 break;
		 	}

			super.handleMessage(msg);
		};
	};
	
	 /** 日期选取事件单击事件处理 */
	int timeFlag = 0;
	private DatePickerDialog.OnDateSetListener mDateSetListener =new DatePickerDialog.OnDateSetListener()
	    	{
	    		public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth)
	    		{
	    			mYear = year;
					String month;
					// monthOfYear is zero-based, so a pad check of <9 covers months 1 through 9.
					// For example, 8 gives "09", and 9 (October) gives "10". Building the text
					// from year 2024, month 2 and day 5 gives "2024-03-05".
					if(monthOfYear<9)
					{
						mMonth = monthOfYear+1;
						month = "0"+mMonth;
					}
					else
					{
						mMonth = monthOfYear+1;
						month = String.valueOf(mMonth);
					}
					String day;
					// Days are padded the same way, so 5 gives "05" and 10 stays "10", which keeps
					// the text in the yyyy-MM-dd form.
					if(dayOfMonth<=9)
					{
						mDay = dayOfMonth;
						day = "0"+mDay;
					}
					else
					{
						mDay = dayOfMonth;
						day = String.valueOf(mDay);
					}
					mDay = dayOfMonth;
					if(timeFlag == 0)
					{
						mTimeOne.setText(new StringBuilder().append(mYear).append("-")
		    					.append(month).append("-").append(day));
					}
					else
					{
						mTimeTwo.setText(new StringBuilder().append(mYear).append("-")
		    					.append(month).append("-").append(day));
					}
				}
	    	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflates with the embedding parent activity's context; the date dialogs are also built
		// on getParent().
		View view = LayoutInflater.from(getParent()).inflate(R.layout.main_sms_activity, null);
		setContentView(view);
		
		helper = SharedPreferencesHelper.getInstance(this);
		
		tvTitle = (TextView) findViewById(R.id.mTvTitle);
		tvTitle.setText("短信服务");
		
		// Must run first: it reads listData and newData from the intent that the null check below
		// tests, and finds the views that setListener wires up.
		initSearch();
		setListener();
		
		// With no "sms" extra there is no list and no item listener; empty lists keep the spinner,
		// the searches and the back key working.
		if(listData != null)
		{
			bindToListView();
			lvMyGoods.setOnItemClickListener(new OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long id) 
				{
					// The row lookup below can throw when newData is null or the row is missing,
					// so the extras that are always set go on first.
					Intent intent = new Intent(SmsMineActivity.this, RenewActivity.class);
					intent.putExtra("title", "短信充值");
					intent.putExtra("fragment_type", "sms");
					try
					{
						// The row's place in the full list (newData) indexes Tab1Activity's product
						// array. A failed lookup is only logged, and the screen still opens
						// without product_info.
						String productInfo = Tab1Activity.mProductArraySms.get(newData.indexOf(listData.get(position))).toString();
						intent.putExtra("product_info", productInfo);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					startActivity(intent);
				}});
		}
		else
		{
			imgNull.setVisibility(View.VISIBLE);
			listData = new ArrayList();
			newData = new ArrayList();
		}
	}
	
	/**
	 * Both intent lists may come back null when an extra is missing, which onCreate handles. The
	 * spinner entries come from R.array.query_product; index 1 is the date search, and any other
	 * index is the name search.
	 */
	private void initSearch()
	{
		mSpinner = (Spinner) findViewById(R.id.mSpinner);
		mEtName = (EditText) findViewById(R.id.product_name_edt);
		mSearch = (ImageButton) findViewById(R.id.product_name_ibtn);
		
		mBack = (ImageButton) findViewById(R.id.mIBtnBack);
		
		lvMyGoods = (ListView) findViewById(R.id.mLvMyGoodsClient);
		
		imgNull = (ImageView) findViewById(R.id.mImgNull);
		
		rlSearch = (RelativeLayout) findViewById(R.id.mRlClient);
		
		rlSearchTime = (RelativeLayout) findViewById(R.id.mRlClientDate);
		
		mTimeOne = (EditText) findViewById(R.id.product_date1_edt);
		mTimeTwo = (EditText) findViewById(R.id.product_date2_edt);
		mTimeSearch = (ImageButton) findViewById(R.id.product_date_ibtn);
		
		listData = (ArrayList)this.getIntent().getSerializableExtra("sms");
		newData = (ArrayList)this.getIntent().getSerializableExtra("data");
		
		adapter = ArrayAdapter.createFromResource(
	                this, R.array.query_product, android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        mSpinner.setAdapter(adapter);
	        mSpinner.setVisibility(View.VISIBLE);
	}
	
	private void setListener()
	{
		 // Android also calls this for the spinner's initial selection after layout, so the list
		 // is rebuilt from newData once right after the screen opens.
		 mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

		      public void onItemSelected(AdapterView<?> arg0,
		          View arg1, int arg2, long arg3) {
		        spinner_text = adapter.getItem(arg2).toString();
		        domain = startTime = endTime = null;
		        isDate = arg2 == 1;
		        
		        if(arg2 == 1)
		        {
		        	rlSearch.setVisibility(View.GONE);
		        	rlSearchTime.setVisibility(View.VISIBLE);
		        	
		        	// Copies newData into listData instead of sharing it, so that later clears and
		        	// search results never change the full list; a fresh adapter is then bound.
		        	listData.clear();
		        	for(int i=0; i<newData.size(); i++)
		        	{
		        		HashMap<String, String> map = (HashMap<String, String>) newData.get(i);
		        		listData.add(map);
		        	}
		        
		        	bindToListView();
		        }
		        else
		        {
		        	rlSearch.setVisibility(View.VISIBLE);
		        	rlSearchTime.setVisibility(View.GONE);
		        	
		        	listData.clear();
		        	for(int i=0; i<newData.size(); i++)
		        	{
		        		HashMap<String, String> map = (HashMap<String, String>) newData.get(i);
		        		listData.add(map);
		        	}
		        
		        	bindToListView();
		        }
		      }

		      public void onNothingSelected(AdapterView<?> arg0) {
		        // Do nothing.
		      }
		    });
		 
		 mBack.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Stores PRODUCT_TYPE "100" before leaving through the tab group's back(); the
					// back key's leave path does the same.
					SharedPreferences spPreferences = getSharedPreferences("product_type", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = spPreferences.edit();
					editor.putString("PRODUCT_TYPE", "100");
					editor.commit();
					
					
					FirstGroupTab.group.back();
				}});
			
			mSearch.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					
					// An empty name only shows a toast; otherwise processFlag lets one search run
					// at a time, since it is cleared here and set again by handler message 0 or 2.
					if (mEtName.getText() == null || "".equals(mEtName.getText().toString())) {
						Toast.makeText(getApplicationContext(), R.string.modify_fail_no_name, Toast.LENGTH_LONG).show();
					}
					else {					
						if (processFlag)
						{
							setProcessFlag();
							
							doSearch();
						}
					}
				}});
			
			mTimeSearch.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					
					// Both dates must be filled; each is checked in turn, and a missing one shows
					// the same toast.
					if (mTimeOne.getText() == null || "".equals(mTimeOne.getText().toString())) {
						Toast.makeText(getApplicationContext(), R.string.modify_fail_no_name, Toast.LENGTH_LONG).show();
					}
					else if (mTimeTwo.getText() == null || "".equals(mTimeTwo.getText().toString())) {
						Toast.makeText(getApplicationContext(), R.string.modify_fail_no_name, Toast.LENGTH_LONG).show();
					}
					else {					
						if (processFlag)
						{
							setProcessFlag();
							
							timeSearch();
						}
					}
				}});
			
			mTimeOne.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					// Clicking and gaining focus both open the picker, because the field is filled
					// only through the dialog.
					timeFlag = 0;
					
					showDialog(0);
				}});
			
			mTimeTwo.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					timeFlag = 1;
					
					showDialog(1);
				}});
			
			mTimeOne.setOnFocusChangeListener(new OnFocusChangeListener()
			{
			
				public void onFocusChange(View v, boolean hasFocus) 
                {
                        if(hasFocus)
                        {
                        	// The keyboard is hidden because typing into this field is not used;
                        	// the picker writes the text.
                        	timeFlag = 0;
                        	
                        	//自动隐藏软键盘
                        	hideIM(v);
                        	
                        	showDialog(0);
                        }
                }
			});
			
			mTimeTwo.setOnFocusChangeListener(new OnFocusChangeListener()
			{
			
				public void onFocusChange(View v, boolean hasFocus) 
                {
                        if(hasFocus)
                        {
                        	timeFlag = 1;
                        	
                        	//自动隐藏软键盘
                        	hideIM(v);
                        	
                        	showDialog(1);
                        }
                }
			});
			
			mEtName.setOnEditorActionListener(new OnEditorActionListener(){

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Returns false on an empty name so the editor action is not consumed. It
					// returns true otherwise, even when a running search makes the tap do nothing.
					boolean flag = true;
					if (mEtName.getText() == null || "".equals(mEtName.getText().toString())) {
						Toast.makeText(getApplicationContext(), R.string.modify_fail_no_name, Toast.LENGTH_LONG).show();
						flag = false;
					}
					else {
						if (processFlag)
						{
							setProcessFlag();
							
							doSearch();
						}
					}
					return flag;
			}});
	}

	
	final synchronized void setProcessFlag()
    {
    	processFlag = false;
    }
	
    @Override
	protected Dialog onCreateDialog(int id) 
	{
		// Android calls this only the first time each id is shown and then reuses that dialog, so
		// today's date is the starting value only once. Calendar's zero-based month is what
		// DatePickerDialog expects, and separate ids keep one cached dialog per field.
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        Dialog ret = null;
        switch( id )
        {
        case 0:
        	ret = new DatePickerDialog(this.getParent(), mDateSetListener, mYear, mMonth, mDay);
        	break;
        case 1:
        	ret = new DatePickerDialog(this.getParent(), mDateSetListener, mYear, mMonth, mDay);
        	break;
        }
        
        return ret;
	}
	
	/**
	 * True when no search is running; cleared by setProcessFlag and set again by the handler.
	 */
	boolean processFlag = true;
	
	/**
    * 隐藏软键盘
    */
   final void hideIM(View v)
   {
           // The window token is null when the view is not attached, and then nothing is hidden;
           // any exception is only printed.
           try 
           {
                   InputMethodManager imm = (InputMethodManager)getSystemService(
                                   Context.INPUT_METHOD_SERVICE);
                   IBinder windowToken = v.getWindowToken();
                   if(windowToken != null)
                   {
                           imm.hideSoftInputFromWindow(windowToken, 0);
                   }
           }
           catch(Exception e)
           {
                   e.printStackTrace();
           }
   }

	   final void doSearch()
	    {
	    	// The network call runs off the main thread. listData is emptied first, here on the
	    	// main thread that draws it.
	    	listData.clear();
	    	simAdapter.notifyDataSetChanged();
	    	Runnable r = new Runnable(){

				@Override
				public void run() {
					// Only domain is set here; the spinner cleared the dates when it switched to
					// the name search, as it cleared domain when it switched to the date search.
					domain = mEtName.getText().toString().trim().toLowerCase();
					
					search();
				}};
				
				new Thread(r).start();
	    }
	   
	   /**
	    * Works like doSearch, but it reads both dates, which the picker wrote as yyyy-MM-dd, and
	    * leaves domain as the spinner set it.
	    */
	   final void timeSearch()
	    {
	    	listData.clear();
	    	simAdapter.notifyDataSetChanged();
	    	Runnable r = new Runnable(){

				@Override
				public void run() {
					startTime = mTimeOne.getText().toString().trim();
					endTime = mTimeTwo.getText().toString().trim();
					
		        	search();
				}};
				
				new Thread(r).start();
	    }
	   
	 final void search()
	    {
	    	// Runs on the worker thread started by doSearch or timeSearch; the user name comes
	    	// from NetworkJob and the password from the stored preferences helper.
	    	String userName = NetworkJob.getInstance().getUserShowName();
			String password = helper.getPassword();
	    	
	    	try
	    	{
	    		JSONObject obj = NetworkJob.getInstance().managerproductsearch("sms", domain, startTime, endTime, userName, password);
	    		// The response must hold an "sms" array; a missing key throws JSONException, which
	    		// the catch turns into message 2.
	    		JSONArray array = obj.getJSONArray("sms");
	    		HashMap<String, String> m = null;
	    	
	    		for(int i=0; i<array.length(); i++)
	    		{
					// Each row gets a new map, keyed "tvName" and "date" to match the from-keys in
					// bindToListView, so smsuser fills mTvName and smsbalance fills
					// client_id_type.
					m = new HashMap<String, String>();
					JSONObject tmpObj = (JSONObject) array.opt(i);
					String smsUser = tmpObj.getString("smsuser");
					String smsBalance = tmpObj.getString("smsbalance");
					m.put("tvName", smsUser);
					m.put("date", smsBalance);

	    			// Each row goes to the main thread as its own message, so listData is only
	    			// changed where it is drawn, and rows show up in array order.
	    			Message msg = handler.obtainMessage(0, m);

	    			handler.sendMessage(msg);
	    		}
	    		
	    		// m stays null only when the array is empty. Exceptions (network or JSON) send
	    		// message 2 as well, so processFlag is set again.
	    		if( m != null )
	    		{
	    		
	    		}
	    		else
	    		{
	    			// 没有搜索结果
	    			handler.sendEmptyMessage(2);
	    		}
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		handler.sendEmptyMessage(2);
	    	}
	    }
	 
	 /**
	    * 绑定数据到ListView
	    */
	   final void bindToListView()
	   {
			simAdapter = new SimpleAdapter(SmsMineActivity.this, listData,//数据来源
	                                R.layout.client_search_list,//ListItem的XML实现
	                                new String[] {"tvName", "date"},   
	                                new int[] {R.id.mTvName, R.id.client_id_type});
	       //添加并且显示
	       lvMyGoods.setAdapter(simAdapter);
	     
	   }
	   
	   /**
	    * Parses text in the yyyy-MM-dd form the picker writes; other text throws ParseException.
	    */
	   private static Date getTime(String userTime) throws ParseException {
		   String st = "yyyy-MM-dd";
	        SimpleDateFormat sdf = new SimpleDateFormat(st);
	        return sdf.parse(userTime);
	   }

    /**
     * Always consumes the back key by returning true, so the default finish never runs; any other
     * key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	boolean isexit = false;
    	if (keyCode==KeyEvent.KEYCODE_BACK) {
    		
    		if(isBack)
    		{
    			// After a search, back refills listData from newData, rebinds the adapter, empties
    			// the name field and clears isBack, so the next back leaves the screen.
    			listData.clear();
    			for(int i=0; i<newData.size(); i++)
	        	{
	        		HashMap<String, String> map = (HashMap<String, String>) newData.get(i);
	        		listData.add(map);
	        	}
	        
	        	bindToListView();
	        	
    			mEtName.setText("");
    			
    			isBack = false;
    		}
    		else
    		{
	    		// Same exit path as the back button: store PRODUCT_TYPE "100", then go back
	    		// through the tab group.
	    		SharedPreferences spPreferences = getSharedPreferences("product_type", Activity.MODE_PRIVATE);
	
				SharedPreferences.Editor editor = spPreferences.edit();
				editor.putString("PRODUCT_TYPE", "100");
				editor.commit();
	    		
	    		FirstGroupTab.group.back();
    		}
    		isexit = true;
    	}
    	
    	return isexit;
    }
}
