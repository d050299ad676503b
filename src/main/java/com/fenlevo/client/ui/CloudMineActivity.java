/*
 * Lists cloud hosts and filters them by keyword or by date range, as chosen in the spinner. The
 * "cloud" extra fills the shown listData and "data" keeps the full set in newData, which the
 * spinner listener and the back key copy back. A search clears the list and runs search() on a new
 * thread, which posts each result row to ResultHandler for the UI thread; processFlag blocks a
 * second search until the handler resets it.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudMineActivity extends Activity {

	private ProgressDialogManager mPgdManager = null;
	private SharedPreferencesHelper helper = null;

	private TextView tvTitle = null;
	private Spinner mSpinner = null;// 下拉列表
	String spinner_text = null;
	ArrayAdapter adapter = null; // 数据适配器
	EditText mEtName = null;// 关键字
	EditText mTimeOne = null, mTimeTwo = null;// 时间
	private ImageButton mBack = null, mSearch = null, mTimeSearch = null;// 返回键，搜索键
	RelativeLayout rlSearch = null, rlSearchTime = null;
	ListView lvMyGoods = null;// 列表
	ImageView imgNull = null;

	/**
	 * Rows the list shows, each a HashMap with "tvName" and "date"; simAdapter reads this same
	 * list, so code mutates it in place and calls notifyDataSetChanged.
	 */
	ArrayList listData = null;
	/**
	 * Full set of rows, copied back into listData by the spinner listener and the back key, and
	 * searched by ItemClickListener to find a row's product index.
	 */
	ArrayList newData = null;
	SimpleAdapter simAdapter = null;
	boolean isDate = false;// 搜索类型
	/**
	 * Set by ResultHandler once a result row arrives; then the back key restores newData instead
	 * of leaving the screen.
	 */
	boolean isBack = false;
	/**
	 * The spinner resets domain, startTime and endTime to null, so a keyword search sends null
	 * dates and a date search sends a null keyword.
	 */
	String domain = null;// 搜索关键字
	String startTime = null, endTime = null;// 开始时间，结束时间

	/**
	 * Created during construction on the UI thread, so rows posted by search() from its worker
	 * thread are handled on the UI thread.
	 */
	private Handler handler = new ResultHandler(this);
	int timeFlag = 0; // 0:第一个时间，1：第二个时间

	int mYear, mMonth, mDay;// 年，月，日
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DateSetListener(this);

	final static int DIALOG_ONE = 0;// 时间1Dialog
	final static int DIALOG_TWO = 1;// 时间2Dialog

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates with the parent activity as context, so this activity must be started inside a
		// parent; the date pickers use getParent() too.
		View v = LayoutInflater.from(getParent()).inflate(R.layout.activity_cloud_mine, null);
		setContentView(v);

		helper = SharedPreferencesHelper.getInstance(this);

		tvTitle = (TextView) this.findViewById(R.id.title);// 标题
		tvTitle.setText("云主机");

		// initSearch must come first: it finds the views setListener attaches to and reads the
		// extras checked below.
		initSearch();// 初始化搜索
		setListener();// 设置Listener

		// listData comes from the "cloud" intent extra; without it the empty-state image is shown,
		// no item click handler is attached, and empty lists keep the spinner, the searches and the
		// back key working.
		if (listData != null) {
			bindToListView();
			lvMyGoods.setOnItemClickListener(new ItemClickListener(this));// 项点击事件
		} else {
			imgNull.setVisibility(RelativeLayout.VISIBLE);
			listData = new ArrayList();
			newData = new ArrayList();
		}

	}

	// 加载listView
	final void bindToListView() {
		// A new adapter is made on each call, after listData has been refilled; "tvName" and
		// "date" fill each row's two TextViews.
		simAdapter = new SimpleAdapter(this, listData, R.layout.cloud_listitem, new String[] { "tvName", "date" }, new int[] {
				R.id.tvCloudName, R.id.tvCloudDate });
		lvMyGoods.setAdapter(simAdapter);
	}

	// 初始化搜索控件和数据
	private void initSearch() {
		mSpinner = (Spinner) this.findViewById(R.id.spn_search);// 下拉框
		mEtName = (EditText) this.findViewById(R.id.et_name);// 名称
		mSearch = (ImageButton) this.findViewById(R.id.search);// 搜索
		mBack = (ImageButton) this.findViewById(R.id.back);// 返回按钮
		lvMyGoods = (ListView) this.findViewById(R.id.lv_goods);// List界面
		imgNull = (ImageView) this.findViewById(R.id.img_null);// 空

		rlSearch = (RelativeLayout) this.findViewById(R.id.rlSearch);// 布局一
		rlSearchTime = (RelativeLayout) this.findViewById(R.id.rlSearchTime);// 布局二

		mTimeOne = (EditText) this.findViewById(R.id.time_one);// 时间1
		mTimeTwo = (EditText) this.findViewById(R.id.time_two);// 时间2
		mTimeSearch = (ImageButton) this.findViewById(R.id.search_time);// 搜索

		Intent intent = getIntent();
		listData = (ArrayList) intent.getSerializableExtra("cloud");
		newData = (ArrayList) intent.getSerializableExtra("data");

		adapter = ArrayAdapter.createFromResource(this, R.array.goods_search,
				android.R.layout.simple_spinner_item);// 获取数据适配器
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 绑定布局文件
		mSpinner.setAdapter(adapter); // 将adapter绑定到Spinner上
		mSpinner.setVisibility(View.VISIBLE); // Spinner显示
	}

	/**
	 * Runs the keyword search off the UI thread, because search() makes a blocking network call.
	 * The list is emptied first, here on the UI thread that draws it.
	 */
	final void doSearch() {
		// Clearing before the thread starts removes old rows, so only rows of this search appear
		// as they arrive.
		listData.clear();
		simAdapter.notifyDataSetChanged();
		SearchTask task = new SearchTask(this);
		new Thread(task).start();
	}

	// 隐藏键盘
	final void hideIM(View v) {
		// Any exception is caught, so the focus listeners still open the date picker after calling
		// this.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = v.getWindowToken();
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置监听
	private void setListener() {
		mSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this)); // 添加事件

		mBack.setOnClickListener(new BackClickListener(this)); // 添加单击事件,返回

		mSearch.setOnClickListener(new SearchClickListener(this));// 添加单击事件,搜索

		mTimeSearch.setOnClickListener(new TimeSearchClickListener(this));

		mTimeOne.setOnClickListener(new TimeOneClickListener(this));

		mTimeTwo.setOnClickListener(new TimeTwoClickListener(this));

		mTimeOne.setOnFocusChangeListener(new TimeOneFocusListener(this));

		mTimeTwo.setOnFocusChangeListener(new TimeTwoFocusListener(this));

		mEtName.setOnEditorActionListener(new EditorActionListener(this));
	}

	// 搜索
	final void search() {
		// Credentials are sent with every search: the shown user name, signed with the password of
		// the login.
		String username = NetworkJob.getInstance().getUserShowName();
		String password = helper.getPassword();
		JSONObject object = null;
		try {
			// A null response or a missing "cloud" array throws, is caught, and ends in message 2,
			// which clears the list.
			object = NetworkJob.getInstance().managerproductsearch("cloud", domain, startTime, endTime, username, password);
			JSONArray jsonArray = null;
			jsonArray = object.getJSONArray("cloud");
			HashMap map = null;
			// Example: three rows give three what-0 messages, each carrying one map with the
			// "jifang" value under "tvName" and "expiredate" under "date".
			for (int i = 0; i < jsonArray.length(); i++) {
				map = new HashMap();

				JSONObject jsobject = (JSONObject) jsonArray.opt(i);
				String name = jsobject.getString("jifang");
				String date = jsobject.getString("expiredate");

				map.put("tvName", name);
				map.put("date", date);
				Message msg = handler.obtainMessage(0, map);
				handler.sendMessage(msg);
			}
			// map is non-null only when at least one row was posted; an empty array or a failure
			// falls through to message 2.
			if (map != null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(2);
	}

	/**
	 * True while no search is pending; listeners start a search only when it is true, and
	 * ResultHandler sets it back on messages 0 and 2.
	 */
	boolean processFlag = true;

	// 设置处理标志
	final synchronized void setProcessFlag() {
		processFlag = false;
	}

	// 时间搜索
	final void timeSearch() {
		listData.clear();
		simAdapter.notifyDataSetChanged();
		TimeSearchTask task = new TimeSearchTask(this);
		new Thread(task).start();
	}

	// 对话框
	@Override
	protected Dialog onCreateDialog(int id) {// 创建Dialog
		// showDialog calls this only the first time each id is shown, so each picker first opens
		// at that day's date; an unknown id returns null.
		Dialog dialog = null;
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		switch (id) {
		case DIALOG_ONE:
			dialog = new DatePickerDialog(CloudMineActivity.this.getParent(), mDateSetListener, mYear, mMonth, mDay);
			break;

		case DIALOG_TWO:
			dialog = new DatePickerDialog(CloudMineActivity.this.getParent(), mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	};

	// 重写返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After a search, back restores the full list, rebinds it and clears the keyword but
			// stays on the screen; the next back then leaves.
			if (isBack) {
				listData.clear();
				HashMap map = null;
				for (int i = 0; i < newData.size(); i++) {
					map = (HashMap) newData.get(i);
					listData.add(map);
				}
				bindToListView();
				mEtName.setText("");
				isBack = false;
			} else {
				SharedPreferences sharedPreferences = getSharedPreferences("product_type", Activity.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString("PRODUCT_TYPE", "100");
				edit.commit();// 提交
				FirstGroupTab.group.back();
			}
			// Back is always consumed here; other keys return false without reaching
			// super.onKeyDown.
			return true;
		}
		return false;
	}
}
