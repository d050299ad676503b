/*
 * An Android activity, shown inside a parent tab group, lists "bzjz" items passed in as intent
 * extras and filters them by keyword or by a date range. The spinner chooses which search bar is
 * visible, and every spinner change refills the shown list from the full copy. A search runs
 * search() on a worker thread, which posts each result row to the handler. The handler appends the
 * rows on the main thread and sets processFlag back to true; processFlag gates any new search.
 * isBack is set when a row arrives, so the first back press restores the full list and the next
 * one leaves the screen.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

public class BzjzMineActivity extends Activity {
	private TextView tvTitle;
	private Spinner mSpinner;
	EditText mEtName;
	private ImageButton mSearch, mBack;

	RelativeLayout rlSearch, rlSearchTime;
	EditText mTimeOne, mTimeTwo;
	String spinner_text = null;
	private ImageButton mTimeSearch;
	ArrayAdapter adapter = null;
	boolean isDate = false;//是否是按再次选择

	private SharedPreferencesHelper helper = null;

	/**
	 * listData is the list the adapter draws, and searches clear and refill it. newData is the
	 * full list from the "data" extra and is only read, to restore listData. Both hold HashMaps
	 * keyed "tvName" and "date".
	 */
	ArrayList listData, newData;
	ListView lvMyGoods;
	SimpleAdapter simAdapter;
	ImageView imgNull;
	/**
	 * These are the three query parameters search() always sends. The worker threads write them,
	 * and a spinner change sets them to null.
	 */
	String domain;
	String startTime;
	String endTime;

	/**
	 * Runs on the main thread, so listData is changed only here and in UI callbacks. A search is
	 * unlocked by the first row that arrives (what 0) or by the not-found message (what 2).
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 0:

					HashMap map = (HashMap) msg.obj;
					listData.add(map);
					System.out.println("listData size "+listData.size());
					simAdapter.notifyDataSetChanged();
					isBack = true;
					processFlag = true;
					break;
				case 1:
					Toast.makeText(BzjzMineActivity.this, R.string.SearchInProgress, Toast.LENGTH_LONG)
							.show();
					break;
				case 2:
					simAdapter.notifyDataSetChanged();

					Toast.makeText(BzjzMineActivity.this, R.string.item_not_found, Toast.LENGTH_LONG).show();
					processFlag = true;
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Builds a new adapter over listData itself, not a copy, so later adds followed by
	 * notifyDataSetChanged are shown. Callers refill listData first and then call this.
	 */
	final void bindToListView() {

		simAdapter = new SimpleAdapter(this, listData,
				R.layout.bzjz_item, new String[]{"tvName", "date"},
				new int[]{R.id.bz_name, R.id.bz_dateTime});
		lvMyGoods.setAdapter(simAdapter);
	}

	/**
	 * Reads the field and calls search() on a worker thread so the network call stays off the UI
	 * thread. listData is emptied first, here on the main thread that draws it.
	 */
	final void doSearch() {
		listData.clear();
		simAdapter.notifyDataSetChanged();

		new Thread(new Runnable() {

			public void run() {
				// Read on the worker thread just before the query, so the keyword is trimmed and
				// lower-cased at send time.
				domain = mEtName.getText().toString().trim().toLowerCase();
				search();
			}

		}).start();
	}

	/**
	 * The view may not be attached to a window yet, giving a null token; in that case nothing is
	 * hidden. Failures are only printed.
	 */
	final void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSearch() {
		mSpinner = (Spinner) findViewById(R.id.query_category_spinner);
		mEtName = (EditText) findViewById(R.id.query_et_domain_name);
		mSearch = (ImageButton) findViewById(R.id.query_btn_domain_search);
		mBack = (ImageButton) findViewById(R.id.topbar_back_btn);

		lvMyGoods = (ListView) findViewById(R.id.bzjz_list);
		imgNull = (ImageView) findViewById(R.id.null_img);

		rlSearch = (RelativeLayout) findViewById(R.id.relate_search);
		rlSearchTime = (RelativeLayout) findViewById(R.id.search_at_time);
		mTimeOne = (EditText) findViewById(R.id.time_one);
		mTimeTwo = (EditText) findViewById(R.id.time_two);
		mTimeSearch = (ImageButton) findViewById(R.id.time_search);
		// Either extra may be missing and yield null. onCreate replaces both with empty lists only
		// when "bzjz" is missing.
		listData = (ArrayList) getIntent().getSerializableExtra("bzjz");
		newData = (ArrayList) getIntent().getSerializableExtra("data");
		//构造适配器
		adapter = ArrayAdapter.createFromResource(this, R.array.filter_type,
				android.R.layout.simple_spinner_item);
		//设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setVisibility(View.VISIBLE);
	}

	/**
	 * Blocking network call; call it only from a worker thread. Each row is posted to the handler
	 * as its own message. Any exception, including a missing "bzjz" key, is printed and sends
	 * message 2 as an empty result does, so processFlag is set again.
	 */
	final void search() {
		// The credentials are sent with every query; the password comes from the
		// shared-preferences helper.
		String userShowName = NetworkJob.getInstance().getUserShowName();
		String password = helper.getPassword();
		try {
			JSONObject rawResult = NetworkJob.getInstance().managerproductsearch("bzjz", domain,
					startTime, endTime, userShowName, password);

			JSONArray resultArray = rawResult.getJSONArray("bzjz");
			HashMap map = null;
			for (int i = 0; i < resultArray.length(); ++i) {

				map = new HashMap();
				JSONObject item = (JSONObject) resultArray.opt(i);

				// A row missing either field throws into the catch. For example, with three rows
				// where the second lacks "bzjzname", row one is already posted and stays in the
				// list, and message 2 still follows.
				String bzjzName = item.getString("bzjzname");
				String bzjzDate = item.getString("bzjzexpiredate");

				map.put("tvName", bzjzName);
				map.put("date", bzjzDate);

				// Each row gets a fresh map because the handler keeps the reference after this
				// loop moves on.
				Message msgHead = handler.obtainMessage(0, map);
				handler.sendMessage(msgHead);
			}
			// map is non-null only if the loop ran at least once, so message 2 ("not found") is
			// sent for an empty result array or a failure.
			if(map != null) {
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		handler.sendEmptyMessage(2);
	}

	private void setListener() {
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView parent, View view, int position, long id) {
				spinner_text = adapter.getItem(position).toString();
				// Clearing all three parameters means a keyword left from the other mode is never
				// sent with dates, or dates with a keyword.
				domain = startTime = endTime = null;
				isDate = position == 1;
 				// Position 1 is the date search; any other position shows the keyword bar. Both
 				// branches restore listData from newData and rebind.
 				if(position == 1){
					rlSearch.setVisibility(View.GONE);
					rlSearchTime.setVisibility(View.VISIBLE);
					listData.clear();
					for(int i = 0;i < newData.size();i++){
						HashMap map = (HashMap) newData.get(i);
						listData.add(map);
					}
					bindToListView();
				}else{
					rlSearch.setVisibility(View.VISIBLE);
					rlSearchTime.setVisibility(View.GONE);
					listData.clear();
					for(int i = 0;i < newData.size();i++){
						HashMap map = (HashMap) newData.get(i);
						listData.add(map);
					}
					bindToListView();
				}
			}

			public void onNothingSelected(AdapterView parent) {
			}

		});

		mBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Writes PRODUCT_TYPE "100" before going back, as the back key does on its second
				// press.
				SharedPreferences shared = getSharedPreferences("product_type", MODE_PRIVATE);
				SharedPreferences.Editor editor = shared.edit();
				editor.putString("PRODUCT_TYPE", "100");
				editor.commit();

				FirstGroupTab.group.back();
			}

		});

		mSearch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An empty field shows a toast. While processFlag is false, a tap is ignored
				// silently.
				if (mEtName.getText() != null
						&& !"".equals(mEtName.getText().toString())) {
					if (processFlag) {
						// The flag is cleared before the thread starts, so a second tap before any
						// result cannot start another search.
						setProcessFlag();
						doSearch();
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.contentEmpty,
							Toast.LENGTH_LONG).show();
				}
			}
		});

//两个时间搜索
		mTimeSearch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Both date fields must be filled, each checked separately with the same toast.
				if (mTimeOne.getText() != null
						&& !"".equals(mTimeOne.getText().toString())) {
					if (mTimeTwo.getText() != null
							&& !"".equals(mTimeTwo.getText().toString())) {
						if (processFlag) {
							setProcessFlag();
							timeSearch();
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.contentEmpty,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.contentEmpty,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		mTimeOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// timeFlag tells mDateSetListener which field gets the chosen date. Ids 0 and 1 go
				// to onCreateDialog, which Android calls once per id for managed dialogs.
				timeFlag = 0;
				showDialog(0);
			}
		});

		mTimeTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeFlag = 1;
				showDialog(1);
			}
		});

		// Opens the picker on focus as well, because the first tap on an EditText may only give it
		// focus without firing onClick. The keyboard is hidden first.
		mTimeOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					timeFlag = 0;
					hideIM(v);
					showDialog(0);
				}
			}
		});
		mTimeTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					timeFlag = 1;
					hideIM(v);
					showDialog(1);
				}
			}
		});

		mEtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (mEtName.getText() != null
						&& !"".equals(mEtName.getText().toString())) {

					if (processFlag) {
						setProcessFlag();
						doSearch();
					}
					// Returning true marks the action as handled even when a search is already
					// running and nothing starts.
					return true;
				} else {
					Toast.makeText(getApplicationContext(), R.string.contentEmpty,
							Toast.LENGTH_LONG).show();
					return false;
				}
			}

		});
	}

	/**
	 * Shared by onCreateDialog, which fills in today's date with a zero-based month, and
	 * mDateSetListener, which stores the picked date with a one-based month.
	 */
	int mYear;
	int mMonth;
	int mDay;
	int timeFlag = 0;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			mYear = year;

			String month;
			String day;
			// monthOfYear is zero-based; pad single-digit months and days with a leading zero
			if(monthOfYear < 9){
				mMonth = monthOfYear + 1;
				month = "0"+mMonth;
			}else{
				mMonth = monthOfYear + 1;
				month = String.valueOf(mMonth);
			}
			// For example, monthOfYear 2 and dayOfMonth 5 give the strings "03" and "05", so the
			// text reads year-03-05.
			if(dayOfMonth <= 9){
				mDay = dayOfMonth;
				day = "0"+mDay;
			}else{
				mDay = dayOfMonth;
				day = String.valueOf(mDay);
			}
			mDay = dayOfMonth;
			// The text placed in the field is the value later sent as startTime or endTime.
			if (timeFlag == 0)
				mTimeOne.setText(String.valueOf(mYear) + "-" + month+ "-"
						+ day);
			else{
				mTimeTwo.setText(String.valueOf(mYear) + "-" + month
						+ "-"+ day);
			}
		}
	};
	/**
	 * Set only when a search returns at least one row, so after a search with no results a back
	 * press leaves at once.
	 */
	boolean isBack = false;

	/**
	 * Same worker-thread pattern as doSearch. The dates go into startTime and endTime; the keyword
	 * was cleared when the spinner switched to the date search.
	 */
	final void timeSearch() {
		listData.clear();
		simAdapter.notifyDataSetChanged();

		new Thread(new Runnable() {

			public void run() {
				startTime = mTimeOne.getText().toString().trim();
				endTime = mTimeTwo.getText().toString().trim();
				search();
			}

		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated through the parent's inflater because this activity is hosted by a parent; the
		// date dialogs also use getParent() as their context.
		setContentView(LayoutInflater.from(getParent()).inflate(R.layout.bzjz_mine, null));

		helper = SharedPreferencesHelper.getInstance(this);
		tvTitle = (TextView) findViewById(R.id.topbar_title);
		tvTitle.setText("标准建站");
		initSearch();

		setListener();
		// The "bzjz" extra may be absent. In that case only the empty image is shown and no item
		// click listener is set; empty lists keep the spinner, the searches and the back key
		// working.
		if(listData == null){
			imgNull.setVisibility(View.VISIBLE);
			listData = new ArrayList();
			newData = new ArrayList();
		}else{
			bindToListView();
			lvMyGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView parent, View view,
										int position, long id) {
					Intent intent = new Intent(BzjzMineActivity.this, RenewActivity.class);
					intent.putExtra("title",
							String.format(getString(R.string.title_information),"标准建站"));
					intent.putExtra("fragment_type", "bzjz");
					try {
						// The row's place in the full list (newData) is its index into
						// Tab1Activity.mProductArrayBzjz. A failed lookup only prints the error,
						// and the activity starts without "product_info".
						intent.putExtra("product_info", Tab1Activity.mProductArrayBzjz.get(newData.indexOf(listData.get(position))).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}
			});
		}
	}


	/**
	 * Clears the search gate; the handler sets processFlag back to true on message 0 or 2.
	 */
	final synchronized void setProcessFlag() {
		processFlag = false;
	}

	boolean processFlag = true;

	/**
	 * Ids 0 and 1 build the same picker, starting at today's date with the zero-based Calendar
	 * month that DatePickerDialog takes. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog d;
		switch (id) {
			case 0:
				d = new DatePickerDialog(getParent(),

						mDateSetListener, mYear, mMonth, mDay);

				break;
			case 1:
				d = new DatePickerDialog(getParent(),

						mDateSetListener, mYear, mMonth, mDay);

				break;
			default:
				d = null;
				break;
		}
		return d;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				// A back press after a search restores the full list, clears the keyword and stays
				// on the screen. Otherwise it behaves like the top-bar back button.
				if (isBack) {
					listData.clear();
					for(int i = 0;i < newData.size();i++){
						HashMap map = (HashMap) newData.get(i);
						listData.add(map);
					}
					bindToListView();

					mEtName.setText("");
					isBack = false;
				} else {
					SharedPreferences shared = getSharedPreferences("product_type", MODE_PRIVATE);
					SharedPreferences.Editor editor = shared.edit();
					editor.putString("PRODUCT_TYPE", "100");
					editor.commit();
					FirstGroupTab.group.back();
				}
				// The back key is always consumed here. Other keys return false, so their default
				// handling still runs.
				return true;

		}

		return false;
	}
}
