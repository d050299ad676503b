/*
 * Shows a list of database entries (user name and expiry date) passed in through the intent, and
 * lets the user narrow it with a server search by name or by a date range, chosen with a spinner.
 * The "db" extra fills listData, which the adapter draws, and the "data" extra fills newData, a
 * full copy used to restore the list. A search button clears the list and runs search() on a
 * worker thread, and search() posts each result row to handler, which appends it on the UI thread.
 * processFlag lets one search start at a time: setProcessFlag clears it, and handler sets it again
 * on message 0 or 2.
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
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.basicView.RenewActivity;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DbMineActivity extends Activity {

		private ImageButton mBack;
		private Spinner mSpinner;
		EditText mEtName; // 名字
		private ImageButton mSearch; //搜索
		private TextView tvTitle;
		/**
		 * Comes from the intent's "db" extra, or is a new empty list; the spinner and back key
		 * clear it and refill it from newData.
		 */
		ArrayList listData; // 产品信息
		ListView lvMyGoods; // 产品列表
		ImageView imgNull; // 空页面
		/**
		 * Not changed after onCreate; besides restoring listData, it maps a tapped row to its
		 * index in Tab1Activity.mProductArrayDb.
		 */
		ArrayList newData; // 保存最新数据源
		RelativeLayout rlSearch; // 输入搜索
		RelativeLayout rlSearchTime; // 按时间搜索
		EditText mTimeOne; // 时间1
		EditText mTimeTwo; // 时间2
		private ImageButton mTimeSearch; // 时间搜索
		SimpleAdapter simAdapter;
		private ProgressDialogManager mPgdManager = null;
		private SharedPreferencesHelper helper = null;
		/**
		 * domain, startTime and endTime are passed together to search(); a spinner selection sets
		 * all three to null.
		 */
		String domain;
		String startTime; // 搜索开始时间
		String endTime;   // 搜索结束时间
		
		String spinner_text = null;
		ArrayAdapter adapter = null;
		boolean isDate = false;
		/**
		 * Set by every result row that arrives; onKeyDown reads it to restore the full list
		 * instead of leaving.
		 */
		boolean isBack = false; // 如果显示数据库搜索的数据，点退出
		/**
		 * Built during field setup on the UI thread, so messages sent from search()'s worker
		 * thread run here, where listData and the adapter may be touched.
		 */
		private Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{

				// Each message 0 carries one row, so three results give three messages, and
				// processFlag turns true when the first of them arrives.
				case 0: // 搜索回来
					HashMap map = (HashMap)msg.obj;
					listData.add(map);
					simAdapter.notifyDataSetChanged();
					isBack = true;
					processFlag = true;
					break;
				case 1:
					Toast.makeText(DbMineActivity.this, R.string.mytime_fail, Toast.LENGTH_LONG).show();
					break;
				// Also sent after a failed search, so this clears the list and shows the no-record
				// toast in both cases.
				case 2: // 无记录
					listData.clear();
					simAdapter.notifyDataSetChanged();
					Toast.makeText(DbMineActivity.this, R.string.myproductserch, Toast.LENGTH_LONG).show();
					processFlag = true;
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		
		int mYear;
		int mMonth;
		int mDay;
		/**
		 * 0 sends the picked date to mTimeOne and 1 to mTimeTwo; the click and focus listeners set
		 * it before opening the picker.
		 */
		int timeFlag = 0;
		private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

			// Writes the date as year-month-day with two-digit month and day, e.g. monthOfYear 2
			// and dayOfMonth 5 give "03" and "05".
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear = year;
				String strMonth,strDayOfMonth;
				// monthOfYear is zero-based
				if(monthOfYear < 9){
					mMonth = monthOfYear + 1;
					strMonth = "0" + mMonth;
				}else{
					mMonth = monthOfYear + 1;
					strMonth = String.valueOf(mMonth);
				}
				
				if(dayOfMonth <= 9){
					mDay = dayOfMonth;
					strDayOfMonth = "0" + mDay;
				}else{
					mDay = dayOfMonth;
					strDayOfMonth = String.valueOf(mDay);
				}
				mDay = dayOfMonth;
				if (timeFlag == 0) {
					mTimeOne.setText(String.valueOf(mYear) + "-" + strMonth
							+ "-" + strDayOfMonth);
				} else {
					mTimeTwo.setText(String.valueOf(mYear) + "-" + strMonth
							+ "-" + strDayOfMonth);
				}
			}

		};
	
		/**
		 * Each call builds a new adapter over listData, mapping the keys "tvName" and "date" that
		 * search() puts in each row to the two row views. doSearch and timeSearch call
		 * simAdapter.notifyDataSetChanged, so this must have run before them.
		 */
		final void bindToListView() 
		{
			simAdapter = new SimpleAdapter
					(
							this, 
							listData, 
							R.layout.mine_list, 
							new String[]{"tvName","date"}, 
							new int[]{R.id.tvName, R.id.tvDate}
					);
			
			lvMyGoods.setAdapter(simAdapter);
		}

		final void doSearch() {
			// The list is emptied here, on the UI thread that draws it, before the rows come.
			listData.clear();
			simAdapter.notifyDataSetChanged();
			// The network call runs off the UI thread; the name is trimmed and lowercased, so "
			// MyDb " is sent as "mydb".
			final Runnable r = new Runnable() {
				public void run() {
					 
					
				    	domain = mEtName.getText().toString().trim().toLowerCase();
				    	
						search();
				    	
				}

			};
			new Thread(r).start();
		}

		/**
		 * Hides the soft keyboard for the view's window; a view with no window token is skipped,
		 * and any exception is only printed.
		 */
		final void hideIM(View edt) {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				IBinder windowToken = edt.getWindowToken();
				if (windowToken != null) {
					imm.hideSoftInputFromWindow(windowToken, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Binds the views and fills the spinner from R.array.db_array; setListener uses these
		 * views, so this must run first. Either list is null if its extra is missing.
		 */
		private void initSearch() {
			
			mSpinner = (Spinner)findViewById(R.id.spinner);
			mEtName = (EditText) findViewById(R.id.etName);
			mSearch = (ImageButton) findViewById(R.id.ibSearch);
			mBack = (ImageButton) findViewById(R.id.ibBack);
			lvMyGoods = (ListView) findViewById(R.id.lvGoods);
			imgNull = (ImageView) findViewById(R.id.ivNoDate);

			rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
			rlSearchTime = (RelativeLayout) findViewById(R.id.rlSearchTime);
			mTimeOne = (EditText) findViewById(R.id.etTime_1);
			mTimeTwo = (EditText) findViewById(R.id.etTime_2);
			mTimeSearch = (ImageButton) findViewById(R.id.ibTimeSearch);
			
			listData = (ArrayList) getIntent().getSerializableExtra("db");
			newData = (ArrayList) getIntent().getSerializableExtra("data");
			
			adapter = ArrayAdapter.createFromResource(this, R.array.db_array,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(adapter);
			mSpinner.setVisibility(View.VISIBLE);
			
		}

		/**
		 * Sends type "db" with the current criteria and the stored user name and password, then
		 * turns each entry of the reply's "db" array into a row map and posts it as message 0.
		 */
		final void search() {
			
			JSONObject data = null;

			String userName = NetworkJob.getInstance().getUserShowName();
			String passWord = helper.getPassword();

			try {
				data = NetworkJob.getInstance().managerproductsearch("db",
						domain, startTime, endTime, userName, passWord);
				String useName = "";
				String expiredate = "";
				JSONArray jsonResult = data.getJSONArray("db");
				HashMap dbData = null;
				for (int i = 0; i < jsonResult.length(); i++) {
					dbData = new HashMap();
					JSONObject jsonTmp = (JSONObject) jsonResult.opt(i);
					// getString throws on a missing key; the catch then sends message 2, which,
					// arriving after the rows already posted, clears them too.
					useName = jsonTmp.getString("dbuser");
					expiredate = jsonTmp.getString("dbexpiredate");
					dbData.put("tvName", useName);
					dbData.put("date", expiredate);
					Message msg = handler.obtainMessage(0, dbData);
					handler.sendMessage(msg);
				}
				// dbData stays null only when the "db" array was empty; a failure also sends
				// message 2, which lets the next search start.
				if (dbData == null) {
					handler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}

		}

		private void setListener() {
			
			// Position 1 shows the date-range panel, any other position the name panel; both reset
			// the criteria and show the full list again.
			mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

				public void onItemSelected(AdapterView arg0, View arg1,
						int arg2, long arg3) {
					
					spinner_text = adapter.getItem(arg2).toString();
					domain = startTime = endTime = null;
					isDate = arg2 == 1;
					if(arg2 == 1){
						rlSearch.setVisibility(View.GONE);
						rlSearchTime.setVisibility(View.VISIBLE);
						
						listData.clear();
						for (int i = 0; i < newData.size(); i++)
						{
							HashMap targetMap = (HashMap) newData.get(i);
							listData.add(targetMap);
						}
						bindToListView();
						
					}else{
						rlSearch.setVisibility(View.VISIBLE);
						rlSearchTime.setVisibility(View.GONE);
						listData.clear();
						for (int i = 0; i < newData.size(); i++)
						{
							HashMap targetMap = (HashMap) newData.get(i);
							listData.add(targetMap);
						}
						bindToListView();
					}
				}

				public void onNothingSelected(AdapterView arg0) {
					
				}
			});	
			
			// Stores "100" under PRODUCT_TYPE in the "product_type" preferences before going back
			// in the tab group, the same steps as onKeyDown when no search result is shown.
			mBack.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					SharedPreferences sharedPreferences = getSharedPreferences(
							"product_type", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("PRODUCT_TYPE", "100");
					editor.commit();
					FirstGroupTab.group.back();
					
				}
			});

			mSearch.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// A search starts only for a non-empty name and only while no other search is
					// running; further taps do nothing until handler sets processFlag again.
					if (mEtName.getText() != null
							&& !"".equals(mEtName.getText().toString())) {
						if (processFlag) {
							setProcessFlag();
							doSearch();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.hy_error_search, Toast.LENGTH_LONG)
								.show();
					}

				}

			});

			mTimeSearch.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Both dates must be filled in; a missing one shows the same toast as an empty
					// name.
					if (mTimeOne.getText() != null
							&& !"".equals(mTimeOne.getText().toString())) {
						if (mTimeTwo.getText() != null
								&& !"".equals(mTimeTwo.getText().toString())) {
							if (processFlag) {
								setProcessFlag();
								timeSearch();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.hy_error_search, Toast.LENGTH_LONG)
									.show();
						}

					} else {
						Toast.makeText(getApplicationContext(),
								R.string.hy_error_search, Toast.LENGTH_LONG)
								.show();
					}

				}

			});

			mTimeOne.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					timeFlag = 0;
					showDialog(0);
				}

			});

			mTimeTwo.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					timeFlag = 1;
					showDialog(1);
				}

			});

			// Besides opening the picker, the focus handler hides the keyboard so only the picker
			// is used for input.
			mTimeOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						timeFlag = 0;
						hideIM(v);
						showDialog(0);
					}
				}

			});

			mTimeTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						timeFlag = 1;
						hideIM(v);
						showDialog(1);
					}
				}
			});

			// Returns true when the action is handled, and false on an empty name so the action is
			// not consumed.
			mEtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (mEtName.getText() != null
							&& !"".equals(mEtName.getText().toString())) {
						if (processFlag) {
							setProcessFlag();
							doSearch();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.hy_error_search, Toast.LENGTH_LONG)
								.show();
						return false;
					}

					return true;
				}
			});
		}

		/**
		 * Clears the flag before a search thread starts; handler sets it back to true.
		 */
		final synchronized void setProcessFlag(){
			processFlag = false;
		}
		boolean processFlag = true;
		/**
		 * Like doSearch, but reads both date fields on the worker thread; domain stays null from
		 * the spinner reset, so only the range is sent.
		 */
		final void timeSearch() {
			listData.clear();
			simAdapter.notifyDataSetChanged();
			final Runnable r = new Runnable() {
				public void run() {
					 
					startTime = mTimeOne.getText().toString().trim();
					endTime = mTimeTwo.getText().toString().trim();
					
					search();
					
				}

			};
			new Thread(r).start();
		}

		/**
		 * Inflates through the parent activity's inflater, as this activity runs inside a tab
		 * group. helper must exist before any search reads the password, and initSearch must run
		 * before setListener.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			System.out.println("DbMineActivity----------onCreate!!!!!!!!!");
			LayoutInflater _LayoutInflater = LayoutInflater.from(getParent());
			View viewActivity = _LayoutInflater.inflate(R.layout.myproduct, null);
			this.setContentView(viewActivity);

			helper = SharedPreferencesHelper.getInstance(DbMineActivity.this);
			
			
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText("数据库");
			initSearch();
			setListener();
			
			if (listData != null) {
				bindToListView();
				lvMyGoods
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView parent,
									View view, int position, long id) {
								
								Intent intent = new Intent(DbMineActivity.this, RenewActivity.class);
								intent.putExtra("title",String.format(getString(R.string.myproductnew),"数据库"));
								intent.putExtra("fragment_type","db");
								try {
									// Uses the clicked row's place in the full list (newData) as an
									// index into Tab1Activity.mProductArrayDb. If the lookup throws,
									// RenewActivity still starts, just without product_info.
									intent.putExtra("product_info",Tab1Activity.mProductArrayDb.get(newData.indexOf(listData.get(position))).toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								DbMineActivity.this.startActivity(intent);

							}
						});
			} else {
				// Empty lists, so the spinner, the searches and the back key still have lists to
				// fill.
				imgNull.setVisibility(View.VISIBLE);
				// The empty lists also keep onKeyDown's restore loop from meeting a null newData.
				listData = new ArrayList();
				newData = new ArrayList();
			}
		}

		/**
		 * Both ids build the same picker seeded with today's date, on the parent activity.
		 * Activity.showDialog creates the dialog once per id and reuses it, so the seed date is
		 * the one from the first opening. mMonth is zero-based here, unlike in onDateSet.
		 */
		protected Dialog onCreateDialog(int id) {
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			Dialog dialog = null;
			switch (id) {
			case 0:
				dialog = new DatePickerDialog(this.getParent(),
						mDateSetListener, mYear, mMonth, mDay);
				break;
			case 1:
				dialog = new DatePickerDialog(this.getParent(),
						mDateSetListener, mYear, mMonth, mDay);
				break;
			}
			return dialog;
		}
		/**
		 * After search rows were shown, back restores the full list from newData, clears the name
		 * and stays; otherwise it saves the product type and leaves the group. The back key is
		 * always consumed, other keys never.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			System.out.println("ddddddddddddddddddddddddddddddddd");
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(isBack){
					System.out.println("ssssssssssssssssssssssssssssss");
					listData.clear();
					for (int i = 0; i < newData.size(); i++)
					{
						HashMap targetMap = (HashMap) newData.get(i);
						listData.add(targetMap);
					}
					bindToListView();
					mEtName.setText("");
					isBack = false;
				}else{
					System.out.println("!!!!!!!!!!!!!!!!SharedPreferences");
					SharedPreferences sharedPreferences = getSharedPreferences(
							"product_type", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("PRODUCT_TYPE", "100");
					editor.commit();
					FirstGroupTab.group.back();
				}
				return true;

			}
			return false;
		}
}
