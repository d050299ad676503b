/*
 * Shows the user's VPS hosts as rows of address and expiry date. It filters them by name or by a
 * start and end date through a server query run on a worker thread, and opens the renew screen for
 * a tapped row. Two intent extras feed it: newData holds every row and listData holds what is
 * shown. The spinner and the back key refill listData from newData, while a search empties it and
 * the handler appends server results. processFlag stops a second search from starting until the
 * handler reports a row or a failure.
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

public class MineActivity extends Activity {

	private ImageButton mBack, mSearch;
	private Spinner mSpinner;
	private TextView tvTitle;
	String spinner_text = null;
	EditText mTimeOne, mTimeTwo, mEtName;
	RelativeLayout rlSearch, rlSearchTime;

	ArrayAdapter adapter = null;
	private ImageButton mTimeSearch;
	/**
	 * Rows the adapter shows, each a HashMap with "tvName" and "date" keys; it starts as the "vps"
	 * extra and is emptied and refilled by searches, the spinner and the back key.
	 */
	ArrayList listData;
	/**
	 * Every row passed in by the "data" extra; the source used to restore listData and to turn a
	 * tapped row into an index into the product array.
	 */
	ArrayList newData;
	SimpleAdapter simAdapter;
	ListView lvMyGoods;
	ImageView imgNull;
	boolean isDate = false;
	/**
	 * Starts true and is set true again by each search result row; the back key reads it to choose
	 * between restoring the list and leaving.
	 */
	boolean isBack = true;
	private SharedPreferencesHelper helper = null;
	/**
	 * Applies worker results on the main thread. what 0 appends one row and re-arms searching and
	 * the back-key reset, what 1 shows an input error, and what 2 refreshes and reports an empty
	 * or failed search.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HashMap map = (HashMap) msg.obj;
				listData.add(map);
				simAdapter.notifyDataSetChanged();
				isBack = true;
				processFlag = true;
				break;
			case 1:
				Toast.makeText(MineActivity.this, R.string.input_error, Toast.LENGTH_LONG).show();
				break;
			case 2:
				simAdapter.notifyDataSetChanged();
				Toast.makeText(MineActivity.this, R.string.search_failed, Toast.LENGTH_LONG).show();
				processFlag = true;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with the parent activity's context, the same context the date
		// dialogs are built with.
		LayoutInflater in = LayoutInflater.from(MineActivity.this.getParent());
		setContentView(in.inflate(R.layout.fragment_mine, null));
		helper = SharedPreferencesHelper.getInstance(MineActivity.this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("VPS主机");
		// initSearch must run before setListener and the null check, because it finds the views
		// they use and reads both extras into listData and newData.
		initSearch();

		setListener();
		// Without the "vps" extra there is nothing to list, so only the empty image is shown and
		// no item click handler is set; empty lists keep the spinner, the searches and the back
		// key working.
		if (listData != null) {
			bindToListView();
			lvMyGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(MineActivity.this, RenewActivity.class);
					intent.putExtra("title", String.format(getString(R.string.renew), "VPS主机"));
					intent.putExtra("fragment_type", "vps");
					try {
						// The row's place in the full list (newData) indexes
						// Tab1Activity.mProductArrayVps. If the lookup fails, the renew screen still
						// opens without "product_info".
						intent.putExtra("product_info", Tab1Activity.mProductArrayVps.get(newData.indexOf(listData.get(arg2))).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					MineActivity.this.startActivity(intent);
				}
			});

		} else {
			imgNull.setVisibility(View.VISIBLE);
			listData = new ArrayList();
			newData = new ArrayList();
		}
	}

	/**
	 * Builds a fresh adapter over listData each time, mapping "tvName" to the product name view
	 * and "date" to the expiry view; the spinner and the back key call it after refilling the
	 * list.
	 */
	final void bindToListView() {
		simAdapter = new SimpleAdapter(MineActivity.this, listData, R.layout.product_list_vps, new String[] {
				"tvName", "date" }, new int[] { R.id.tv_product_name, R.id.tv_expire_date });
		lvMyGoods.setAdapter(simAdapter);
	}

	private void initSearch() {
		mSpinner = (Spinner) findViewById(R.id.spinner_search_condition);
		mEtName = (EditText) findViewById(R.id.et_review_search_name);
		mSearch = (ImageButton) findViewById(R.id.ib_review_search);
		mBack = (ImageButton) findViewById(R.id.ib_back);
		lvMyGoods = (ListView) findViewById(R.id.lv_mine);
		imgNull = (ImageView) findViewById(R.id.iv_product_null);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search_name);
		rlSearchTime = (RelativeLayout) findViewById(R.id.rl_search_time);
		mTimeOne = (EditText) findViewById(R.id.et_start_time_search_name);
		mTimeTwo = (EditText) findViewById(R.id.et_end_time_search_name);
		mTimeSearch = (ImageButton) findViewById(R.id.ib_review_time_search);

		// Either extra may be absent and leave its field null; onCreate checks only listData for
		// null.
		listData = (ArrayList) getIntent().getSerializableExtra("vps");
		newData = (ArrayList) getIntent().getSerializableExtra("data");

		adapter = ArrayAdapter.createFromResource(this, R.array.array_review, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setVisibility(View.VISIBLE);
	}

	/* search various start */
	private void setListener() {
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				spinner_text = adapter.getItem(arg2).toString();
				// Changing mode clears every search parameter, so search() sends only what the
				// next search fills in; a date search after a name search, for example, sends a
				// null domain.
				domain = startTime = endTime = null;
				isDate = arg2 == 1;
				// Position 1 of the condition array is the date search and any other position is
				// the name search; both branches restore the full list from newData.
				if (arg2 == 1) {

					rlSearch.setVisibility(View.GONE);
					rlSearchTime.setVisibility(View.VISIBLE);

					listData.clear();

					for (int i = 0; i < newData.size(); i++) {
						HashMap map = (HashMap) newData.get(i);
						listData.add(map);
					}
					bindToListView();
				} else {
					rlSearch.setVisibility(View.VISIBLE);
					rlSearchTime.setVisibility(View.GONE);
					listData.clear();

					for (int i = 0; i < newData.size(); i++) {
						HashMap map = (HashMap) newData.get(i);
						listData.add(map);
					}
					bindToListView();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stores "100" as the product type and returns through the tab group, the same
				// steps as the second back-key press.
				SharedPreferences sharedPreferences = MineActivity.this.getSharedPreferences("product_type", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("PRODUCT_TYPE", "100");
				editor.commit();
				FirstGroupTab.group.back();
			}
		});
		mSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mEtName.getText() == null || "".equals(mEtName.getText().toString())) {
					Toast.makeText(MineActivity.this.getApplicationContext(), R.string.input_search_item, Toast.LENGTH_LONG).show();
					return;
				}
				// processFlag is false while a search is running, so extra taps are ignored until
				// the handler sets it back.
				if (processFlag) {
					setProcessFlag();
					doSearch();
				}
			}
		});
		mTimeSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mTimeOne.getText() == null || "".equals(mTimeOne.getText().toString())) {
					Toast.makeText(MineActivity.this.getApplicationContext(), R.string.input_search_item, Toast.LENGTH_LONG).show();
					return;
				}
				if (mTimeTwo.getText() == null || "".equals(mTimeTwo.getText().toString())) {
					Toast.makeText(MineActivity.this.getApplicationContext(), R.string.input_search_item, Toast.LENGTH_LONG).show();
					return;
				}
				if (processFlag) {
					setProcessFlag();
					timeSearch();
				}
			}
		});

		mTimeOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// timeFlag tells the shared date listener which field to fill: 0 for the start
				// field, 1 for the end field.
				timeFlag = 0;
				showDialog(DATE_DIALOG1);
			}
		});

		mTimeTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				timeFlag = 1;
				showDialog(DATE_DIALOG2);
			}
		});

		mTimeOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Gaining focus also opens the picker, after the soft keyboard is hidden.
				if (arg1) {
					timeFlag = 0;
					hideIM(arg0);
					showDialog(DATE_DIALOG1);
				}
			}
		});
		mTimeTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					timeFlag = 1;
					hideIM(arg0);
					showDialog(DATE_DIALOG2);
				}
			}
		});

		mEtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// An empty field returns false, leaving the editor action unhandled; a filled
				// field returns true even when a search is already running and nothing new starts.
				boolean result = true;
				if (mEtName.getText() == null || "".equals(mEtName.getText().toString())) {
					Toast.makeText(MineActivity.this.getApplicationContext(), R.string.input_search_item, Toast.LENGTH_LONG).show();
					result = false;
				} else if (processFlag) {
					setProcessFlag();
					doSearch();
				}
				return result;
			}
		});
	}

	// 隐藏输入法
	final void hideIM(View edt) {

		try {

			// A view not attached to a window has no token, so nothing is hidden; any exception is
			// printed and ignored.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the name search off the main thread, after emptying the list here on the main thread.
	 * The query is lower-cased and trimmed before search() reads it. startTime and endTime were
	 * cleared when the spinner switched modes.
	 */
	final void doSearch() {
		listData.clear();
		simAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// domain is written on the worker thread just before search() reads it on that
				// same thread.
				domain = mEtName.getText().toString().trim().toLowerCase();
				search();
			}
		}).start();
	}

	/**
	 * Every caller of this method, and every reset of processFlag in the handler, runs on the main
	 * thread.
	 */
	final synchronized void setProcessFlag() {
		processFlag = false;
	}

	int timeFlag = 0;
	String domain;

	final void search() {
		// The logged-in show name and stored password go with product type "vps" and whichever of
		// domain, startTime and endTime are set.
		String id = NetworkJob.getInstance().getUserShowName();
		String password = helper.getPassword();
		try {
			JSONObject object = NetworkJob.getInstance().managerproductsearch("vps", domain, startTime, endTime, id,
					password);
			// A response without a "vps" array throws and is reported through what 2.
			JSONArray jsonArray = object.getJSONArray("vps");
			HashMap map = null;
			// Each entry becomes its own handler message, so rows appear one by one; a missing
			// "vpsip" or "vpsexpiredate" throws and ends the loop, leaving the rows already posted
			// in place.
			for (int i = 0; i < jsonArray.length(); i++) {
				map = new HashMap();
				JSONObject obj = (JSONObject) jsonArray.opt(i);
				String ip = obj.getString("vpsip");
				String date = obj.getString("vpsexpiredate");
				map.put("tvName", ip);
				map.put("date", date);
				Message message = handler.obtainMessage(0, map);
				handler.sendMessage(message);
			}
			// map stays null only when the array was empty, so zero results send what 2 and
			// re-enable searching. An exception sends what 2 too.
			if (map == null) {
				handler.sendEmptyMessage(2);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}

	}

	String endTime;
	String startTime;
	/* search various end */

	/* setDate start */
	private static final int DATE_DIALOG1 = 0;
	/**
	 * showDialog creates each id once and reuses it, so the two ids keep separate pickers, each
	 * starting at the date it was first built on.
	 */
	private static final int DATE_DIALOG2 = 1;
	int mYear;
	int mMonth;
	int mDay;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Today's date is the picker's first value; onDateSet overwrites mYear, mMonth and mDay
		// again.
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		switch (id) {
		case DATE_DIALOG1:
			dialog = new DatePickerDialog(MineActivity.this.getParent(), mDateSetListener, mYear, mMonth, mDay);
			break;
		case DATE_DIALOG2:
			dialog = new DatePickerDialog(MineActivity.this.getParent(), mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	/** 选择日期后按 yyyy-MM-dd 填入对应输入框 **/
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			mYear = year;
			String tMonth = null;
			String tDay = null;
			// month is zero-based
			if (month < 9) {
				mMonth = month + 1;
				tMonth = "0" + mMonth;
			} else {
				mMonth = month;
				mMonth++;
				tMonth = String.valueOf(mMonth);
			}
			// Day gets the same padding as month: 5 becomes "05" and 12 stays "12". For month,
			// picker value 2 gives "03" and 10 gives "11".
			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				tDay = "0" + mDay;
			} else {
				mDay = dayOfMonth;
				tDay = String.valueOf(mDay);
			}
			mDay = dayOfMonth;

			// The field last tapped or focused, recorded in timeFlag, receives the text.
			if (timeFlag == 0) {
				mTimeOne.setText((new StringBuilder().append(mYear).append("-").append(tMonth).append("-")
						.append(tDay)));
			} else {
				mTimeTwo.setText((new StringBuilder().append(mYear).append("-").append(tMonth).append("-")
						.append(tDay)));
			}
		}
	};

	/* setDate end */

	final void timeSearch() {
		listData.clear();
		simAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both date fields are read on the worker thread; domain stays null because the
				// spinner cleared it when date mode was chosen.
				startTime = mTimeOne.getText().toString().trim();
				endTime = mTimeTwo.getText().toString().trim();
				search();
			}
		}).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press restores the full list and clears the name field; a press with
			// isBack false leaves, and a new result row sets isBack again.
			if (isBack) {
				listData.clear();

				for (int i = 0; i < newData.size(); i++) {
					HashMap map = (HashMap) newData.get(i);
					listData.add(map);
				}
				bindToListView();
				mEtName.setText("");
				isBack = false;
				return true;
			} else {
				SharedPreferences sharedPreferences = MineActivity.this.getSharedPreferences("product_type", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("PRODUCT_TYPE", "100");
				editor.commit();
				FirstGroupTab.group.back();
				return true;
			}
		}
		// Other keys are reported as unhandled.
		return false;
	}

	/**
	 * True when no search is running; setProcessFlag clears it and handler cases 0 and 2 set it
	 * again.
	 */
	boolean processFlag = true;
}
