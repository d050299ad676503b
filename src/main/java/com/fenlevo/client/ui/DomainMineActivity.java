/*
 * Shows the user's domains in a list filled from the launching intent and lets the user search
 * them on the server, either by name or by an expiry date range, with a spinner choosing the mode.
 * A search clears the shown list on the UI thread, and then a worker thread calls the network
 * search. Each result row goes as a message to DomainMineHandler, which appends it to the same
 * list the adapter is bound to. processFlag blocks a second search until the handler receives a
 * row or a no-data message. isBack marks the list as search results, so the back key first
 * restores the full list from newData and only then leaves through the group tab.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.fenlevo.staticvalue.ActivityManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的域名
 * 
 */
public class DomainMineActivity extends Activity{

	/**标题项目*/
	private TextView tvTitle;
	/**返回项目*/
	private ImageButton mBack;
	/**查询条件*/
	private Spinner mSpinner;
	/**spinner选项*/
	String spinner_text = null;
	/**查询按钮*/
	private ImageButton mSearch;
	/**输入框*/
	EditText mEtName;
	/**数据适配列表（listview）*/
	ListView lvMyGoods;
	/**listview没有数据显示的图片*/
	ImageView imgNull;
	/**查询输入框的封装*/
	RelativeLayout rlSearch,rlSearchTime;
	/**数据集*/
	ArrayList listData,newData;
	/**适配器*/
	SimpleAdapter simAdapter;
	/**生成spinner下拉的适配器*/
	ArrayAdapter adapter = null;
	/**下拉列表选择标记*/
	boolean isDate = false;
	/**标记列表当前是否为搜索结果*/
	boolean isBack = false;
	/**保存数据的帮助类*/
	private SharedPreferencesHelper helper=null;
	/**域名内容*/
	String domain;
	/**时间输入框一*/
	EditText mTimeOne;
	/**时间输入框二*/
	EditText mTimeTwo;
	/**时间查找按钮*/
	private ImageButton mTimeSearch;
	/**开始时间*/
	String startTime;
	/**结束时间*/
	String endTime;
	/**消息队列对象*/
	private Handler handler=new DomainMineHandler(this);
	/**时间输入框标识*/
	int timeFlag=0;
	/**DatePickerDialog控件日期选择控件*/
	int mYear;
	/**
	 * After a date is picked this holds the month as 1 to 12, but onCreateDialog stores the
	 * 0-based Calendar month here.
	 */
	int mMonth;
	int mDay;
	/**记录查询处理进程是否可执行*/
	boolean processFlag=true;
	/**
	 * 按输入的域名搜索
	 */
	final void doSearch(){
		// The list is emptied here, on the UI thread that draws it, before the rows come.
		listData.clear();
		simAdapter.notifyDataSetChanged();
		// The network call runs off the UI thread; the input is read inside the thread, and rows
		// reach the list only through handler messages.
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Lowercasing and trimming make " ABC.Net " search as "abc.net".
				domain=mEtName.getText().toString().trim().toLowerCase();
				search();
			}}
		).start();
	}
	
	/**
	 * 隐藏输入法
	 */
	final void hideIM(View edt){
		
		// Any failure while getting the service or hiding the keyboard is only logged, so a focus
		// change cannot throw from here.
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			IBinder windowToken = edt.getWindowToken();
			
			// A view that is not attached to a window has no token, and hiding is then skipped.
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化搜索视图
	 */
	private void initSearch(){
		mSpinner = (Spinner)findViewById(R.id.spinner_domain_mine);
		mEtName = (EditText)findViewById(R.id.domain_mine_edittext);
		mSearch = (ImageButton)findViewById(R.id.domain_mine_search);
		mBack=(ImageButton)findViewById(R.id.imgbtn_domain_mine_back);
		lvMyGoods = (ListView)findViewById(R.id.lv_domain_mine);
		imgNull = (ImageView)findViewById(R.id.iv_domain_mine_null);
		rlSearch=(RelativeLayout)findViewById(R.id.rl_domain_mine_search);
		rlSearchTime=(RelativeLayout)findViewById(R.id.rl_domain_time_search);
		mTimeOne=(EditText)findViewById(R.id.domain_time_edittext_first);
		mTimeTwo=(EditText)findViewById(R.id.domain_time_edittext_second);
		mTimeSearch=(ImageButton)findViewById(R.id.domain_time_search);
		// listData is the list on screen and newData the full list kept for restoring it; onCreate
		// replaces both with empty lists when listData is null.
		listData=(ArrayList)this.getIntent().getSerializableExtra("domain");
		newData=(ArrayList)this.getIntent().getSerializableExtra("data");
		
	       // The spinner entries come from the domain_mine_type array, and setListener treats
	       // position 1 as the date range mode.
	       adapter = ArrayAdapter.createFromResource(
	                this, R.array.domain_mine_type, android.R.layout.simple_spinner_item);
	        
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
	        mSpinner.setAdapter(adapter);
	        
	        mSpinner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 域名管理查询
	 */
	final void search(){
		
		// Runs on a worker thread. Name and date fields are passed together; a mode switch on the
		// spinner clears both, so only the current mode's terms are set.
		String userName=NetworkJob.getInstance().getUserShowName();
		// helper is set in onCreate, before any listener can start a search.
		String pw=helper.getPassword();
		try{
			// If the reply lacks a "domain" array, getJSONArray throws and the catch sends message
			// 2.
			JSONObject jsonObject = NetworkJob.getInstance().managerproductsearch("domain", domain, startTime, endTime, userName, pw);
			JSONArray jsonArray=jsonObject.getJSONArray("domain");
			String name,date;
			HashMap item=null;
			// Each row is sent as its own message 0, carrying a map with the keys tvName and date
			// that bindToListView maps to views.
			for(int ii=0;ii<jsonArray.length();ii++){
				item=new HashMap();
				JSONObject jsonobj=(JSONObject)jsonArray.opt(ii);
				name=jsonobj.getString("dname");
				date=jsonobj.getString("dexpiredate");
				item.put("tvName", name);
				item.put("date", date);
				Message msg=handler.obtainMessage(0, item);
				handler.sendMessage(msg);
				
			}
			// item stays null only when the array is empty, so message 2 reports no data and
			// unlocks searching.
			if(item==null){
				handler.sendEmptyMessage(2);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any network or parsing failure also ends as message 2, so processFlag is reset even
			// after some rows were sent.
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * 绑定mListView与适配器
	 */
	final void bindToListView() {
		// The adapter is built on listData itself, so later adds and clears of that list show
		// after notifyDataSetChanged; tvName fills mine_tv_name and date fills mine_item_imove.
		simAdapter = new SimpleAdapter(this, listData, R.layout.constant_mine_item, new String[]{"tvName","date"}, new int[]{R.id.mine_tv_name, R.id.mine_item_imove});
		
		lvMyGoods.setAdapter(simAdapter);
	}
	
	/**
	 * 监听事件
	 */
	private void setListener(){
		
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long id) {
				spinner_text = adapter.getItem(position).toString();
				domain = startTime = endTime = null;
				// isDate is true only for position 1, the date range mode.
				isDate = position==1;
				// Both branches show the matching search box, refill the list with a copy of every
				// row in newData and rebind, so results from the other mode are dropped.
				if(position==1){
					rlSearch.setVisibility(View.GONE);
					rlSearchTime.setVisibility(View.VISIBLE);
					listData.clear();
					for(int ii=0;ii<newData.size();ii++){
						HashMap map=(HashMap)newData.get(ii);
						listData.add(map);
					}
					bindToListView();
				}else{
					rlSearch.setVisibility(View.VISIBLE);
					rlSearchTime.setVisibility(View.GONE);
					listData.clear();
					for(int ii=0;ii<newData.size();ii++){
						HashMap map=(HashMap)newData.get(ii);
						listData.add(map);
					}
					bindToListView();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		mBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Stores product type "100" before going back; the back key does the same when it
				// leaves.
				Editor editor = getSharedPreferences("product_type",
						Activity.MODE_PRIVATE).edit();
				editor.putString("PRODUCT_TYPE", "100");
				editor.commit();
				FirstGroupTab.group.back();
			}});
		//按域名查询
		mSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Empty text only shows a toast, and while processFlag is false a click is
				// ignored, so one search runs until the handler resets the flag.
				if(mEtName.getText()!=null && !"".equals(mEtName.getText().toString())){
					if(processFlag){
						setProcessFlag();
						doSearch();
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.input_null, Toast.LENGTH_LONG).show();
				}
			}
		});
		/**
		 * 时间查找
		 */
		mTimeSearch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both date fields must be non-empty before a date search starts; each empty field
				// gives the same toast.
				if(mTimeOne.getText()!=null && !"".equals(mTimeOne.getText().toString())){
					if(mTimeTwo.getText()!=null && !"".equals(mTimeTwo.getText().toString())){			
						if(processFlag){
							setProcessFlag();
							timeSearch();
						}
						
					}else{
						Toast.makeText(getApplicationContext(), R.string.input_null, Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), R.string.input_null, Toast.LENGTH_LONG).show();
				}
			}});
		/**
		 * 打开日期控件
		 */
		mTimeOne.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// timeFlag tells DomainDateSetListener which field receives the date; dialog ids 0
				// and 1 build the same picker.
				timeFlag=0;
				showDialog(0);
			}});
		
		mTimeTwo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				timeFlag=1;
				showDialog(1);
			}});
		
		// Focus also opens the picker and hides the soft keyboard, so the field is filled from the
		// dialog rather than by typing.
		mTimeOne.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						timeFlag=0;
						hideIM(v);
						showDialog(0);
					}
			}});
		
		mTimeTwo.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					timeFlag=1;
					hideIM(v);
					showDialog(1);
				}
			}});
		
		mEtName.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Non-empty input consumes the editor action even when a search is already
				// running; empty input shows a toast and returns false.
				if(mEtName.getText()!=null && !"".equals(mEtName.getText().toString())){
					if(processFlag){
						setProcessFlag();
						doSearch();
					}
					return true;
				}else{
					Toast.makeText(getApplicationContext(), R.string.input_null, Toast.LENGTH_LONG).show();
					return false;
				}
			}});
	}
	
	/**
	 * 设置进程状态值
	 */
	final synchronized void setProcessFlag(){
		
		// Locks out further searches; DomainMineHandler sets processFlag back to true on message 0
		// or 2.
		processFlag=false;
	}
	
	/**
	 * 按时间搜索
	 */
	final void timeSearch(){
		listData.clear();
		simAdapter.notifyDataSetChanged();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Both dates are read in the year-MM-dd form that DomainDateSetListener writes,
				// and search() sends them as the range.
				startTime=mTimeOne.getText().toString().trim();
				endTime=mTimeTwo.getText().toString().trim();
				search();
			}}
		).start();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		ActivityManager.getInstance().addActivity(this);
		// The view is inflated through the parent activity's context, as the date dialogs are, so
		// getParent must not be null here.
		View contentView = LayoutInflater.from(getParent()).inflate(R.layout.domain_mainview, null);
		
		setContentView(contentView);
		
		// search() reads the password from helper, so it must be set before setListener enables
		// any search.
		helper=SharedPreferencesHelper.getInstance(DomainMineActivity.this);
		
		tvTitle = (TextView)findViewById(R.id.textview1_domain_mine);
		tvTitle.setText("域名管理");
		
		initSearch();
		
		setListener();
		
		if(listData!=null){
			bindToListView();
			
			// Item clicks are wired only when the intent supplied a list.
			lvMyGoods.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(DomainMineActivity.this,RenewActivity.class);
					// The title is the domain_mine_title string formatted with "域名注册".
					intent.putExtra("title", String.format(getString(R.string.domain_mine_title), "域名注册"));
					intent.putExtra("fragment_type","domain");
					try {
						// The row's place in the full list (newData) indexes
						// Tab1Activity.mProductArrayDomain. On any failure the exception is only
						// logged and the renewal screen opens without product_info.
						intent.putExtra("product_info",Tab1Activity.mProductArrayDomain.get(newData.indexOf(listData.get(position))).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}});
		}else{
			// Empty lists, so the spinner, the searches and the back key still have lists to fill.
			imgNull.setVisibility(View.VISIBLE);
			listData=new ArrayList();
			newData=new ArrayList();
		}
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// With showDialog the dialog for each id is built once and reused, so the picker starts on
		// today's date as of the first time it opens; Calendar.MONTH is 0-based, as
		// DatePickerDialog expects.
		Calendar mCal=Calendar.getInstance();
		 mYear=mCal.get(Calendar.YEAR);
		 mMonth=mCal.get(Calendar.MONTH);
		 mDay=mCal.get(Calendar.DAY_OF_MONTH);
		Dialog dialog=null;
		switch (id) {
			case 0:
				dialog=new DatePickerDialog(this.getParent(), mDateSetListener, mYear, mMonth, mDay);
				break;
			case 1:
				dialog=new DatePickerDialog(this.getParent(), mDateSetListener, mYear, mMonth, mDay);
				break;
			default:
				break;
		}
		return dialog;
	}
	
	/**
	 * 日期选择监听
	 */
	private OnDateSetListener mDateSetListener= new DomainDateSetListener(this);
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		System.out.println("                 onDestroy");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			// The handler sets isBack when a search row arrives; back then restores the full list
			// and clears the name box instead of leaving.
			if(isBack){
				
				listData.clear();
				for(int ii=0;ii<newData.size();ii++){
					HashMap map=(HashMap)newData.get(ii);
					listData.add(map);
				}
				bindToListView();
				mEtName.setText("");
				isBack=false;
			}else{

				// This is the same product type reset as the back button, done before returning to
				// the group tab.
				Editor editor = getSharedPreferences("product_type",
						Activity.MODE_PRIVATE).edit();
				editor.putString("PRODUCT_TYPE", "100");
				editor.commit();
				FirstGroupTab.group.back();
			}
			return true;
		}
		// Keys other than back are reported as not handled.
		return false;
	}
}
