/*
 * Shows the user's virtual-host products, passed in by the launching intent, and lets the user
 * filter them by name or by a date range through a server query. onCreate builds the views and
 * reads two lists from the intent: "vh" into listData, which the list view shows, and "data" into
 * newData, the full copy used to restore it. A search clears listData on the UI thread, then a
 * worker thread calls search(), which posts each result row to the handler, and the handler
 * appends it on the UI thread. processFlag blocks a second search until the handler reports a row
 * or the end of the search. The back key first restores the full list after a search, and
 * otherwise writes a preference and calls FirstGroupTab.group.back().
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualHostMineActivity extends Activity {
	private Spinner mSpinner;
	EditText mEtName;
	private ImageButton mSearch ,mBack,mTimeSearch;
	String spinner_text = null;
	ArrayAdapter adapter = null;
	ListView lvMyGoods;
	SimpleAdapter simAdapter;
	ImageView imgNull;
	/**
	 * Rows on screen; the adapter is built over this same list, so it is changed in place and then
	 * notified.
	 */
	ArrayList listData;
	/**
	 * Full list from the intent; the spinner handler and the back key copy it back into listData
	 * to undo a search.
	 */
	ArrayList newData;
	/**
	 * Set by the spinner: true only when position 1, the date mode, is chosen.
	 */
	boolean isDate = false;
	/**
	 * Becomes true once a search row arrives, so the next back key restores the full list instead
	 * of leaving.
	 */
	boolean isBack = false;
	/**
	 * Search terms written before search() runs on the worker thread; the mode not in use stays
	 * null after a spinner change.
	 */
	String domain,startTime,endTime;
	RelativeLayout rlSearch,rlSearchTime;

	private SharedPreferencesHelper helper = null;
	/**
	 * Bound to the looper of the thread that creates the activity, so the list is only touched
	 * from there, never from the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// One message per result row; searching is re-enabled as soon as the first row
			// arrives.
			case 0:
				HashMap tempHM = (HashMap) msg.obj;
				listData.add(tempHM);
				simAdapter.notifyDataSetChanged();
				isBack = true;
				processFlag = true;
				break;
			case 1:
				Toast.makeText(VirtualHostMineActivity.this, R.string.toast_unexist, Toast.LENGTH_LONG).show();
				break;
			// Sent when the server returns an empty array or the search fails. It refreshes the
			// now-empty list and re-enables searching.
			case 2:
				simAdapter.notifyDataSetChanged();
				Toast.makeText(VirtualHostMineActivity.this, R.string.toast_search_complete, Toast.LENGTH_LONG).show();
				processFlag = true;
				break;
			}

			super.handleMessage(msg);
		}
	};
	/* 列表数据绑定 */
	final void bindToListView(){
		// A new adapter is made on each call, mapping the keys "tvName" and "date" to the two text
		// views, so a refilled listData is redrawn.
		simAdapter = new SimpleAdapter(
				 this, listData, R.layout.my_goods_listitem, new String[] {
				"tvName", "date"}, new int[] {R.id.tvName, R.id.tvExpirationDate });
		lvMyGoods.setAdapter(simAdapter);
	}
	final void doSearch(){
		// The list is emptied here, on the UI thread that draws it, before the rows come.
		listData.clear();
		simAdapter.notifyDataSetChanged();
		Runnable run = new Runnable() {
			public void run() {
				// The name is trimmed and lower-cased, so " MySite.COM " is sent as "mysite.com".
				domain = mEtName.getText().toString().trim().toLowerCase();
				search();
			}
		};
		new Thread(run).start();
	}

	/**
	 * Hides the soft keyboard of the view's window; it does nothing when the view has no window
	 * token, and any exception is only printed.
	 */
	final void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must run after setContentView, since every lookup here searches the inflated layout; either
	 * intent list may be null when its extra is missing.
	 */
	private void initSearch() {
		/* 获取资源组件 */
		mSpinner = (Spinner) findViewById(R.id.spinner1);
		mEtName = (EditText) findViewById(R.id.etSearch);
		mSearch = (ImageButton) findViewById(R.id.ib_search);
		mBack = (ImageButton) findViewById(R.id.iv_back);
		lvMyGoods = (ListView) findViewById(R.id.lv_mygoods);
		imgNull = (ImageView) findViewById(R.id.img_null);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		rlSearchTime = (RelativeLayout) findViewById(R.id.rl_search_time);
		mTimeOne = (EditText) findViewById(R.id.time_one);
		mTimeTwo = (EditText) findViewById(R.id.time_two);
		mTimeSearch = (ImageButton) findViewById(R.id.ib_time_search);
		// 获取传递的list
		listData = (ArrayList) getIntent().getSerializableExtra("vh");
		newData = (ArrayList) getIntent().getSerializableExtra("data");
		/* Spinner设配 */
		adapter = ArrayAdapter.createFromResource(this, R.array.search_type, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setVisibility(View.VISIBLE);
	}
	/**
	 * Runs on the worker thread, with credentials from NetworkJob and the preferences helper, and
	 * posts rows in the server's order.
	 */
	final void search() {

		String username=NetworkJob.getInstance().getUserShowName();
		String password=helper.getPassword();
		try {
		// The same query serves name and date search; a mode switch on the spinner clears the
		// other mode's terms.
		JSONObject result=NetworkJob.getInstance().managerproductsearch("vhost",domain,startTime,endTime, username, password);		
		// Throws if the reply has no "vhost" array, which lands in the catch and ends the search
		// with message 2.
		JSONArray jsonArray = result.getJSONArray("vhost");	
		HashMap<String, String> map = null;			
			for (int i = 0; i < jsonArray.length(); i++) {
			map = new HashMap<String, String>();
			JSONObject obj = (JSONObject)jsonArray.opt(i);
			// This local domain hides the field of the same name only inside the loop.
			String domain=obj.getString("vhname");
			String expireDate=obj.getString("vhexpiredate");
			map.put("tvName", domain);
			map.put("date", expireDate);			
			Message msg = handler.obtainMessage(0, map);//通知完成
			handler.sendMessage(msg);
		}
			// map stays null only when the loop never ran, meaning there were zero
			// results.
			if (map!=null) {
				
			}else {
			Message msg = handler.obtainMessage(2);//未找到,提示没有可续费的云产品
			handler.sendMessage(msg);
		}
					
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}

	EditText mTimeOne;
	EditText mTimeTwo;
	int mYear;
	int mMonth;
	int mDay;
	int timeFlag = 0;

	/**
	 * Parses text in the same yyyy-MM-dd form the date picker writes, and throws ParseException on
	 * any other text.
	 */
	private static Date getTime(String user_time) throws ParseException {
		String DateFormat = "yyyy-MM-dd";// 日期格式
		SimpleDateFormat sdf = new SimpleDateFormat(DateFormat);
		return sdf.parse(user_time);
	}
	/**
	 * monthOfYear is zero-based, so 1 is added and one-digit values are padded: monthOfYear 2 and
	 * day 7 give "03" and "07".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;

			String mon;
			String day;
			// Below 9 means months one to nine after the shift; monthOfYear 9 becomes "10" with no
			// padding.
			if (monthOfYear < 9) {
				mMonth = monthOfYear + 1;
				mon = "0" + mMonth;
			} else {
				mMonth = monthOfYear + 1;
				mon = String.valueOf(mMonth);
			}

			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				day = "0" + mDay;
			} else {
				mDay = dayOfMonth;
				day = String.valueOf(mDay);
			}
			mDay = dayOfMonth;
			// timeFlag, set by the field that opened the picker, picks which field gets the date.
			if (timeFlag == 0) {
				mTimeOne.setText(String.valueOf(mYear) + "-" + mon + "-" + day);
			} else {
				mTimeTwo.setText(String.valueOf(mYear) + "-" + mon + "-" + day);
			} 
		}
	};
	/**
	 * True while no search is running; cleared by setProcessFlag before a worker starts and set
	 * again by the handler.
	 */
	boolean processFlag = true;
	/* 按钮监听 */
	private void setListener() {
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Any mode change clears all three terms and refills listData from newData before
				// rebinding, so earlier results are dropped.
				spinner_text = adapter.getItem(position).toString();
				domain = startTime = endTime = null;
				isDate = position==1;
				if (position==1) {
					rlSearch.setVisibility(View.GONE);
					rlSearchTime.setVisibility(View.VISIBLE);
					System.out.println("选择了按时间搜索！！");
					listData.clear();
					for (int i = 0; i < newData.size(); i++) {
						HashMap temp = (HashMap) newData.get(i);
						listData.add(temp);
					}
					bindToListView();
				} else {
					rlSearch.setVisibility(View.VISIBLE);
					rlSearchTime.setVisibility(View.GONE);
					listData.clear();
					for (int i = 0; i < newData.size(); i++) {
						HashMap temp = (HashMap) newData.get(i);
						listData.add(temp);
					}
					bindToListView();
				}					
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit writes the value at once, before the back call; the back key does the
				// same.
				SharedPreferences sp = getSharedPreferences("product_type", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("PRODUCT_TYPE","100");
				editor.commit();
				FirstGroupTab.group.back();

			}
		});
		mSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only empty text is refused here; spaces pass this check and are trimmed away
				// later in doSearch.
				if (mEtName.getText()==null||"".equals(mEtName.getText().toString())) {
					Toast.makeText(getApplicationContext(), R.string.search_is_null, Toast.LENGTH_LONG).show();
					return;
				}
				if (processFlag) {
					setProcessFlag();
					doSearch();
				}				
			}
		});
		mTimeSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both dates must be set before a date search starts.
				if (mTimeOne.getText() == null||"".equals(mTimeOne.getText().toString())) {
					Toast.makeText(getApplicationContext(), R.string.search_is_null, Toast.LENGTH_LONG).show();
					return;
				}
				if (mTimeTwo.getText() == null||"".equals(mTimeTwo.getText().toString())) {
					Toast.makeText(getApplicationContext(), R.string.search_is_null, Toast.LENGTH_LONG).show();
					return;
				}
				if (processFlag) {
					setProcessFlag();
					timeSearch();
				}
			}
		});
		mTimeOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timeFlag = 0;
				// Dialog ids match timeFlag; showDialog builds each id's dialog once through
				// onCreateDialog and reuses it later.
				showDialog(0);
			}
		});
		mTimeTwo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeFlag = 1;
				showDialog(1);

			}
		});
		// Gaining focus also opens the picker, with the keyboard hidden first, so the field is
		// filled only through the dialog.
		mTimeOne.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					timeFlag = 0;
					hideIM(v);
					showDialog(0);
				}
			}
		});
		mTimeTwo.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == true) {
					timeFlag = 1;
					hideIM(v);
					showDialog(1);
				}
			}
		});
		mEtName.setOnEditorActionListener(new OnEditorActionListener() {			  
			@Override			  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true, consuming the editor action, only when there is text; empty text
				// shows a toast and returns false.
				boolean flag=false;
				if (mEtName.getText()==null||"".equals(mEtName.getText().toString())) {
					Toast.makeText(getApplicationContext(), R.string.search_is_null, Toast.LENGTH_LONG).show();
				}else {
					flag = true;
					if (processFlag) {
						setProcessFlag();
						doSearch();
					}
				}
				return flag;			  
			}			 
		}); 
	}
	/**
	 * Called on the UI thread just before a worker starts.
	 */
	final synchronized void setProcessFlag(){
		processFlag =false;
	}
	final void timeSearch(){
		listData.clear();
		simAdapter.notifyDataSetChanged();
		Runnable run = new Runnable() {
			public void run() {
				// The dates are read on the worker thread; domain stays null from the last spinner
				// change.
				startTime = mTimeOne.getText().toString().trim();
				endTime = mTimeTwo.getText().toString().trim();
				search();
			}
		};
		new Thread(run).start();
	}
	/* 页面初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates with the parent activity's inflater; the date dialogs also take getParent() as
		// their context.
		setContentView(LayoutInflater.from(getParent()).inflate(
				R.layout.my_goods_layout, null));
		helper = SharedPreferencesHelper.getInstance(this);
		// 获取页面资源
		initSearch();
		// 按钮监听
		setListener();
		// 列表数据绑定
		if (listData!=null) {
			bindToListView();
			// The clicked row's place in the full list (newData) indexes Tab1Activity.mProductArrayVh.
			// If that lookup throws, the renewal screen still opens without "product_info".
			lvMyGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 @Override
			 public void onItemClick(AdapterView arg0, View arg1, int arg2,
			 long arg3) {
			 Intent intent = new Intent(
			 VirtualHostMineActivity.this,
			 RenewActivity.class);
			 
			 intent.putExtra("title", String.format(getString(R.string.renewal_title),"虚拟主机"));
			 intent.putExtra("fragment_type", "vhost");
			 try {
			 // indexOf compares maps by content, so a search row equal to a row of newData finds
			 // its place; a row not found gives -1, get throws, and the screen opens without the
			 // extra.
			 intent.putExtra("product_info", Tab1Activity.mProductArrayVh
			 .get(newData.indexOf(listData.get(arg2))).toString());
			 } catch (Exception e) {
			 e.printStackTrace();
			 }			 
			 startActivity(intent);
			 }
			 });
		}else {
			// With no passed list, only the empty placeholder is shown and rows get no click
			// handler; empty lists keep the spinner, the searches and the back key working.
			imgNull.setVisibility(View.VISIBLE);
			// Empty lists let later clear, copy and add calls run without a null check.
			listData = new ArrayList();
			newData = new ArrayList();
		}		
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Both ids build the same picker starting on today; the month here is zero-based, unlike
		// the one-based value the listener stores.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(getParent(), mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case 1:
			dialog = new DatePickerDialog(getParent(), mDateSetListener, mYear,
					mMonth, mDay);
			break;

		default:
			break;
		}
		return dialog;
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: after a search it restores the full list and clears the name;
		// otherwise it leaves as the back button does. Other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isBack) {
				listData.clear();
				for (int i = 0; i < newData.size(); i++) {
					HashMap temp = (HashMap) newData.get(i);
					listData.add(temp);
				}
				bindToListView();
				mEtName.setText("");
				isBack= false;
			}else {
				SharedPreferences sp = getSharedPreferences("product_type", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putString("PRODUCT_TYPE","100");
				editor.commit();
				FirstGroupTab.group.back();
			}
			return true;			
		}
		return false;
	}
}
