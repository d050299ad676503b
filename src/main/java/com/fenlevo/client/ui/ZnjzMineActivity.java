/*
 * Lists the user's "智能建站" products and lets the user search them by name or by a date range. The
 * full list arrives in the intent extra "data" (newData). The shown list arrives in "znjz"
 * (listData) and backs the SimpleAdapter. Each search empties listData and calls NetworkJob on a
 * worker thread. That thread posts one handler message per result row, and the handler appends the
 * rows on the UI thread. processFlag blocks a second search until the handler reports back. The
 * back key first restores the full list after a search, otherwise it leaves through
 * FirstGroupTab.group.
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

public class ZnjzMineActivity extends Activity {
	private Spinner mSpinner;
	EditText mEtName,mTimeOne,mTimeTwo;
	private ImageButton mSearch,mBack,mTimeSearch;
	String spinner_text = null;
	String domain,startTime,endTime;
	ListView lvMyGoods;
	ImageView imgNull;
	/**
	 * Rows the ListView shows; simAdapter holds this same list, so it is cleared and refilled in
	 * place and the view updates only after notifyDataSetChanged or a rebind.
	 */
	ArrayList listData;
	/**
	 * Full list from the "data" extra, not changed here; it is the source for every restore of
	 * listData and for mapping a clicked row to its product index.
	 */
	ArrayList newData;
	ArrayAdapter adapter = null;
	SimpleAdapter simAdapter;
	boolean isDate = false;
	RelativeLayout rlSearch,rlSearchTime;
	/**
	 * Set once a search has delivered at least one row, so the next back press restores the full
	 * list instead of leaving the screen.
	 */
	boolean isBack = false;
	private SharedPreferencesHelper helper = null;// 使用SharedPreferences
	/**
	 * Built during field initialisation on the UI thread, so handleMessage runs there even though
	 * search() sends from a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// One row per message, so the list grows row by row; processFlag is set back to true
			// when the first row arrives.
			case 0:
				HashMap hmap = (HashMap) msg.obj;
				listData.add(hmap);
				simAdapter.notifyDataSetChanged();
				isBack = true;
				processFlag = true;
				break;
			case 1:
				Toast.makeText(ZnjzMineActivity.this, R.string.erroer,
						Toast.LENGTH_LONG).show();
				break;
			// Sent when the search returned no rows or failed. It refreshes the view that the
			// search emptied and shows the empty-result toast.
			case 2:
				simAdapter.notifyDataSetChanged();
				Toast.makeText(ZnjzMineActivity.this, R.string.erroer1,
						Toast.LENGTH_LONG).show();
				processFlag = true;
				break;
			}
			super.handleMessage(msg);
		}
	};
	private TextView tvTitle;// 标题
	int mYear;
	int mMonth;
	int mDay;
	/**
	 * Chooses the target of a picked date: 0 writes into mTimeOne, 1 into mTimeTwo; the click and
	 * focus listeners set it just before showDialog.
	 */
	int timeFlag = 0;
	/**
	 * 时间选择
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			String month ,day;
			// monthOfYear is zero-based, so months 1-9 need a leading zero
			if (monthOfYear < 9) {
				mMonth = monthOfYear + 1;
				month = "0"+mMonth;
			} else {
				mMonth = monthOfYear + 1;
				month = String.valueOf(mMonth);
			}
			// Pads the day as the month is padded, so the text is always year-MM-dd; the third
			// month's fifth day gives "03" and "05".
			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				day = "0"+mDay;
			}else {
				mDay = dayOfMonth;
				day = String.valueOf(mDay);
			}
			mDay = dayOfMonth;
			if(timeFlag == 0){
				mTimeOne.setText(String.valueOf(mYear)+"-"+month
						+"-"+day);;
			}else {
				mTimeTwo.setText(String.valueOf(mYear)+"-"+month
						+"-"+day);
			}
			
		}
	};
	/**
	 * True while no search is running; setProcessFlag clears it before each search and handler
	 * cases 0 and 2 set it again.
	 */
	boolean processFlag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			// The layout is inflated through the parent activity's inflater, so this activity must
			// run with a parent activity; a null getParent() would throw here.
			this.setContentView(((LayoutInflater) this.getParent()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.znjz_my_goods, null));

	helper = SharedPreferencesHelper.getInstance(this);
		tvTitle = (TextView) findViewById(R.id.main_back_title_textview);
		tvTitle.setText("智能建站");	
		// initSearch must run first: it finds the views and loads listData and newData, which
		// setListener and the null check below depend on.
		initSearch();	//初始化控件
		setListener();	//将控件进行监听
		// listData comes from the "znjz" intent extra. With no extra, the empty-state image is
		// shown, and empty lists keep the spinner, the searches and the back key working.
		if(listData!=null){
			bindToListView();	//将listData放进ListView中
			lvMyGoods.setOnItemClickListener(new OnItemClickListener(){
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						Intent intent = new Intent(ZnjzMineActivity.this,RenewActivity.class);

						intent.putExtra("title",String.format(getString(R.string.renew_title_html),"智能建站"));
						intent.putExtra("fragment_type", "znjz");
						// The row's place in the full list (newData) is the index into the product
						// array. Any exception is logged and the renew screen still opens, just
						// without product_info.
						try {
		                    intent.putExtra("product_info",Tab1Activity.mProductArrayZnjz.get(newData.indexOf(listData.get(position))).toString());
		                }catch(Exception e){
		                    e.printStackTrace();
		                }
						startActivity(intent);
				}
			});
		}else{
			imgNull.setVisibility(View.VISIBLE);	//显示为空是的背景图片
			listData = new ArrayList();
			newData = new ArrayList();
		}
			
	}
	/**
	 * 初始化控件
	 */
	private void initSearch(){
		mSpinner = (Spinner) findViewById(R.id.spnner);
		mEtName = (EditText)findViewById(R.id.et_search_name);
		mSearch = (ImageButton)findViewById(R.id.imgb_save_search);
		mBack = (ImageButton)findViewById(R.id.imgbt_save_back);
		lvMyGoods = (ListView)findViewById(R.id.search_sales_lv);
		imgNull = (ImageView)findViewById(R.id.img_save_null);
		rlSearch = (RelativeLayout)findViewById(R.id.rl_search);
		rlSearchTime = (RelativeLayout) findViewById(R.id.rl_search_time);
		mTimeOne = (EditText)findViewById(R.id.et_time_one);
		mTimeTwo = (EditText)findViewById(R.id.et_time_two);
		mTimeSearch = (ImageButton) findViewById(R.id.time_imgb_save_search);
		listData = (ArrayList)getIntent().getSerializableExtra("znjz");
		newData = (ArrayList)getIntent().getSerializableExtra("data");
		// The spinner's choices come from R.array.spinnername1; position 1 switches to date search
		// and every other position to name search.
		adapter = ArrayAdapter.createFromResource(this,
				R.array.spinnername1, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 将控件进行监听
	 */
	private void setListener(){
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A Spinner also reports its initial selection after layout, so this runs once at
				// start with position 0, copying newData into listData and creating simAdapter.
				spinner_text = adapter.getItem(arg2).toString();
				// Clears all three search terms, so a request never carries terms left over from
				// the other mode.
				domain = startTime = endTime = null;
				isDate = arg2 == 1;
				if(arg2 == 1){
					rlSearch.setVisibility(View.GONE);
					rlSearchTime.setVisibility(View.VISIBLE);
					listData.clear();
					for(int i = 0;i<newData.size();i++){
						HashMap hmap = (HashMap)newData.get(i);
						listData.add(hmap);
					}
					bindToListView();
				}else{
					rlSearch.setVisibility(View.VISIBLE);
					rlSearchTime.setVisibility(View.GONE);
					listData.clear();
					for(int i = 0;i<newData.size();i++){
						HashMap hmap = (HashMap)newData.get(i);
						listData.add(hmap);
					}
					bindToListView();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mBack.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Writes PRODUCT_TYPE "100" to the "product_type" preferences, as the back
						// key does, before FirstGroupTab.group returns to the previous screen.
						SharedPreferences preferences = getSharedPreferences("product_type", Context.MODE_PRIVATE);
						Editor editor = preferences.edit();
						editor.putString("PRODUCT_TYPE", "100");
						editor.commit();
						FirstGroupTab.group.back();
					}
		});
		mSearch.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if(mEtName.getText()==null||"".equals(mEtName.getText().toString())){
							Toast.makeText(getApplicationContext(), R.string.search_input_null, Toast.LENGTH_LONG).show();
							return;
						}
						// A tap while a search is in progress does nothing; an empty name only
						// shows a toast.
						if(processFlag){
							setProcessFlag();
							doSearch();
						}
					}
				});
		mTimeSearch.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(mTimeOne.getText()==null||"".equals(mTimeOne.getText().toString())){
					Toast.makeText(getApplicationContext(), R.string.search_input_null, Toast.LENGTH_LONG).show();
					return;
				}
				if(mTimeTwo.getText()==null||"".equals(mTimeTwo.getText().toString())){
					Toast.makeText(getApplicationContext(), R.string.search_input_null, Toast.LENGTH_LONG).show();
					return;
				}
				if(processFlag){
					setProcessFlag();
					timeSearch();
				}
			}
		});
		// The date fields get text only from the picker; a click or gaining focus both open it,
		// and showDialog ids 0 and 1 go to onCreateDialog.
		mTimeOne.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				timeFlag = 0;
				showDialog(0);
			}
		});
		mTimeTwo.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				timeFlag = 1;
				showDialog(1);
			}
		});
		mTimeOne.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					timeFlag = 0;
					// Hides the soft keyboard that focus would bring up, since typing is not the
					// way to fill this field.
					hideIM(v);
					showDialog(0);
				}
			}
		});
		mTimeTwo.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					timeFlag = 1;
					hideIM(v);
					showDialog(1);
				}
			}
		});
		mEtName.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean processed = true;
				if(mEtName.getText()==null||"".equals(mEtName.getText().toString())){
					Toast.makeText(getApplicationContext(), R.string.search_input_null, Toast.LENGTH_LONG).show();
					// Returns false for empty input, so the editor action is left to the system's
					// default handling.
					return !processed;
				}
				if(processFlag){
					setProcessFlag();
					doSearch();
				}
				return processed;
			}
		});
	}
	
	synchronized final void setProcessFlag(){
		processFlag = false;
	}
	/**
	 * 通过名字搜索
	 */
	final void doSearch(){
		// The list is emptied here, on the UI thread that draws it, before the rows come.
		listData.clear();
		simAdapter.notifyDataSetChanged();
		// The network call must not run on the UI thread, so the term is read and search() is
		// called on a new thread.
		new Thread(new Runnable() {
			
			public void run() {
				domain = mEtName.getText().toString().trim().toLowerCase();
				search();
			}
		}).start();
	}
	
	/**
	 * 通过时间搜索
	 */
	final void timeSearch(){
		listData.clear();
		simAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			
			public void run() {
				// Both values are the year-MM-dd strings that onDateSet wrote into the fields.
				startTime = mTimeOne.getText().toString().trim();
				endTime = mTimeTwo.getText().toString().trim();
				search();
			}
		}).start();
	}
	
	/**
	 * 将listData放进ListView当中。
	 */
	final void bindToListView(){
		System.out.println(listData+"znjz listData");
		// Creates a new adapter on each call; the map keys "tvName" and "date" fill R.id.tvNmae
		// and R.id.dateInfo in each savemylist row. doSearch and timeSearch use simAdapter, so
		// this must have run first.
		simAdapter = new SimpleAdapter(this, listData, R.layout.savemylist,
				new String[]{"tvName", "date"}, new int[]{
						R.id.tvNmae,  R.id.dateInfo});
		lvMyGoods.setAdapter(simAdapter);
	}
	
	/**
	 * 根据一些条件进行搜索
	 */
	final void search(){	
		// domain, startTime and endTime are fields; a mode switch on the spinner clears them, so
		// each request carries only its own mode's terms.
		String userName = NetworkJob.getInstance().getUserShowName();
		String password = helper.getPassword();
		try {
			// The request names the "znjz" product type; terms of the mode not in use are passed
			// as null.
			JSONObject jsonObject = NetworkJob.getInstance().managerproductsearch(
					"znjz",domain,startTime,endTime,userName,password);
			JSONArray jsonArray = jsonObject.getJSONArray("znjz");
			// hmap stays null only when the array is empty, which marks the no-result case for
			// message 2; a failure sends message 2 as well.
			HashMap hmap = null;
			for(int i=0;i<jsonArray.length();i++){
				hmap = new HashMap();
				JSONObject item = (JSONObject)jsonArray.opt(i);
				// "znjzname" and "znjzexpiredate" are stored under the same keys that
				// bindToListView maps to the row views.
				String name = item.getString("znjzname");
				String date = item.getString("znjzexpiredate");
				
				hmap.put("tvName", name);
				hmap.put("date", date);

				// Each row is posted as soon as it is parsed, so rows reach the handler in array
				// order.
				Message msg = handler.obtainMessage(0,hmap);
				handler.sendMessage(msg);
			}
			if(hmap==null){
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dateDialog = null;
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects for its month
		// argument.
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DATE);
		switch (id) {
		case 0:
			dateDialog = new DatePickerDialog(this.getParent(),
					mDateSetListener, mYear, mMonth, mDay);
			break;

		case 1:
			dateDialog = new DatePickerDialog(this.getParent(),
					mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dateDialog;
	}
	/**
	 * 当点击文本框时，隐藏软键盘
	 */
	final void hideIM(View v) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			IBinder windowToken = v.getWindowToken();
			// A view not yet attached to a window has no token, and then there is no keyboard to
			// hide.
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// After a search, the first back press copies newData into listData again and clears
			// the name field; the next press leaves the screen.
			if(isBack){
				listData.clear();
				for(int i = 0;i<newData.size();i++){
					HashMap hmap = (HashMap)newData.get(i);
					listData.add(hmap);
				}
				bindToListView();
				mEtName.setText("");
				isBack = false;
			}else{
				SharedPreferences preferences = getSharedPreferences("product_type", Context.MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putString("PRODUCT_TYPE", "100");
				editor.commit();
				FirstGroupTab.group.back();
			}
			isKeyDown = true;
		}
		return isKeyDown;
	}
}
