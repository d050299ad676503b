/*
 * Shows the signed-in member's name and balance above a nine-cell grid of product categories, and
 * opens a per-category list of the user's products inside the tab group hosted by FirstGroupTab.
 * GetProductTask fetches the product list in the background, passing the stored ETag, and caches a
 * successful result and its ETag through SharedPreferencesHelper; onPostExecute falls back to that
 * cache when the fetch yields nothing. initProdutList splits mProductObj into nine static
 * JSONArrays and turns each into lists of maps keyed tvName and date. The grid click handler and
 * onPostExecute pass those lists as extras to the category activity. The task is started from
 * onStart when no product object is held, from each onResume, and whenever a refresh_list
 * broadcast arrives.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.basicView.BasicProductListFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;
import com.fenlevo.staticvalue.ActivityManager;
import com.fenlevo.staticvalue.StaticValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split between instance fields that initProdutList rebuilds and public static fields
 * that other classes can read; each new parse replaces the static arrays for every instance at
 * once.
 */
public class Tab1Activity extends Activity {
	
	GridView gridView;
	TextView tvMember;
	/**
	 * Drawable ids for the nine grid cells. onCreate pairs imageId[i] with itemName[i] by index,
	 * and this order fixes which click position opens which category in onItemClick and which
	 * PRODUCT_TYPE string in onPostExecute matches it.
	 */
	private Integer[] imageId={R.drawable.domain_mine,R.drawable.domain_panel,R.drawable.vhost_mine,R.drawable.vps_mine,R.drawable.znjz_mine,R.drawable.zhuji_mine,R.drawable.mail_mine,R.drawable.db_mine,R.drawable.cloud_mine};
	/**
	 * Cell labels, read at the same index as imageId. The loop in onCreate runs to imageId.length,
	 * so a shorter array here throws ArrayIndexOutOfBoundsException.
	 */
	private String[] itemName={"域名管理","域名面板","虚拟主机","VPS主机","智能建站","标准建站","企业邮局","数据库","云主机"};
	
	/**
	 * Captured once in onCreate; renewInfor reads the balance afresh from NetworkJob and does not
	 * update this field.
	 */
	public static String balance;
	
	ProgressDialog p;
	TextView tvRemain,tvYuan;
	
	/**
	 * Per-category lists of maps with keys tvName and date, recreated on each initProdutList run
	 * that has a product object; listData holds the VPS entries. They stay null until the first
	 * such run.
	 */
	ArrayList listDataDomain,listDataVirtualHost,listData,listDataEmail,listDataBzjz,listDataZnjz,listDataDb
	,listDataSms,listDataCloud;
	/**
	 * Twin lists holding the very same map objects as the matching listData fields, sent to each
	 * category activity under the extra name data alongside the category-specific extra.
	 */
	ArrayList newDataDomain,newDataVirtualHost,newData,newDataEmail,newDataBzjz,newDataZnjz,newDataDb,newDataSms,newDataCloud;  
	
	String str1;
	
	
	protected String mProductKey = null;
	protected GetProductTask mTask = null;
	protected String mProductType = null;
	protected JSONObject mProductObj = null;
    protected SharedPreferencesHelper mSharedPreference = null;
    
    /**
     * initProdutList nulls all nine arrays before reassigning them, so a key that fails to parse
     * leaves its array null rather than holding the previous parse.
     */
    public static JSONArray mProductArrayDomain = null; 
    public static JSONArray mProductArrayVh = null; 
    public static JSONArray mProductArrayVps = null; 
    public static JSONArray mProductArrayZnjz = null; 
    public static JSONArray mProductArrayBzjz = null; 
    public static JSONArray mProductArrayEmail = null; 
    public static JSONArray mProductArrayDb = null; 
    public static JSONArray mProductArraySms = null; 
    public static JSONArray mProductArrayCloud = null; 
    

    
    public List group=new ArrayList();
	public SparseArray child= new SparseArray<>();
	String PRODUCT_TYPE;
	/**
	 * Preference key for the cached product list JSON text, used both when doInBackground writes
	 * it and when onPostExecute reads it back.
	 */
	public static final String MY_PRODUCT_KEY = "myProductList";
	
	
	
	/**
	 * Shows member name, balance and the unit label only while NetworkJob reports a login;
	 * otherwise all three views go GONE so the layout drops their space. Called from onCreate and
	 * again from each onResume, so a login change shows on return.
	 */
	private void renewInfor(){

		if(NetworkJob.getInstance().isLogin()){
			tvMember.setVisibility(View.VISIBLE);
			tvRemain.setVisibility(View.VISIBLE);
			tvYuan.setVisibility(View.VISIBLE);
			tvMember.setText(NetworkJob.getInstance().getUserShowName());
			tvRemain.setText(NetworkJob.getInstance().getUserBalance());
		}else{
			tvMember.setVisibility(View.GONE);
			tvRemain.setVisibility(View.GONE);
			tvYuan.setVisibility(View.GONE);

		}
	}
	
	
    
	/**
	 * Starts a new GetProductTask on each call while logged in, replacing the reference in mTask
	 * without cancelling an earlier task; when logged out it asks the activity to show managed
	 * dialog 222 instead.
	 */
	final void startGetProductTask() {
		
        if(NetworkJob.getInstance().isLogin()) {
		    if (Tab1Activity.this != null) {
		        mTask = new GetProductTask(Tab1Activity.this);
		        mTask.execute();
            }
        }
		else{
			System.out.println("未登陆");
			showDialog(222);
		}
    }
	
	 /**
	  * Fetches the product list off the main thread, then on the main thread rebuilds the lists
	  * and may open a category view. doInBackground always returns null, so the result travels
	  * through activity.mProductObj rather than the String result, and the task keeps the activity
	  * referenced for its whole run.
	  */
	 class GetProductTask extends AsyncTask<Integer, Void, String> {
			final Tab1Activity activity;
			HttpResponse response = null;
			/**
			 * HTTP status of the last response; stays 0 when no response arrived.
			 */
			int retCode = 0;

			GetProductTask(final Tab1Activity act) {
				this.activity = act;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Integer... params) {
				// Passes the ETag saved with the last cached list. A null response is only logged
				// and leaves mProductObj untouched.
				response = NetworkJob.getInstance().queryMyProductList(activity.mSharedPreference.getMyProductListEtag());
				JSONObject ret = null;
				String etag = null;
				if(response != null) {
        			// The ETag is saved only with the list it names, when that list is cached below.
        			Header[] headers = response.getHeaders("ETag");
        			if (headers != null && headers.length > 0) {
            			etag = headers[0].getValue();
            			Log.d("ETag: " + etag);
        			}
        			else {
        				Log.e("headers is null");
        			}

        			// Only status 200 is parsed; every other status falls to default, leaving
        			// mProductObj as it was so onPostExecute can fall back to the cached copy.
        			retCode = response.getStatusLine().getStatusCode();
        			Log.d("queryMyProductList retCode: " + retCode);
        			switch (retCode) {
        			case HttpStatus.SC_OK:
        				try {
	        				InputStream is = NetworkJob.getInputStream(response);
							if (is != null) {
								ret = ParseXml2Json.parseXml(is);
								Log.d("retzzzzzenme: " + ret);
			        			if(ret != null ){
			        				try {
			    	        			// The parsed object is accepted only when
			    	        			// ParseXml2Json.isTrue accepts its returnvalue field. A
			    	        			// missing field throws JSONException, which the catch
			    	        			// below swallows, and an object that fails the check
			    	        			// writes nothing, so the cached list and ETag from an
			    	        			// earlier success remain.
			    	        			if (ParseXml2Json.isTrue(ret.getString("returnvalue"))) {
			    	        				activity.mProductObj = ret;
			    	        				if (activity.mProductObj != null) {
			    	        					activity.mSharedPreference.setProductList(Tab1Activity.MY_PRODUCT_KEY, activity.mProductObj.toString());
			    	        					activity.mSharedPreference.setMyProductListEtag(etag);
			    	        				}
			    	        			}
			    	        			
			    	        		} catch (Exception e) {
			    	        			e.printStackTrace();
			    	        		}
			        			}
							}
        				} catch (IllegalStateException e) {
							e.printStackTrace();
						}
	        			
	                    break;
        				
	        			default:
	        				
	        				break;
        			}
				}
				else {
					Log.d("response is null");
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if(activity != null){
					// Only a null field triggers the cache fallback, so an object set by an
					// earlier run stays in place when this run fails; otherwise the text stored
					// under MY_PRODUCT_KEY is parsed, and unparseable text leaves the field null.
					if (activity.mProductObj == null) {
    					String productList = activity.mSharedPreference.getProductList(Tab1Activity.MY_PRODUCT_KEY);
    					if (productList != null) {
    						try {
								activity.mProductObj = new JSONObject(productList);
							} catch (JSONException e) {
								e.printStackTrace();
							}
    					}
    				}
					
					Log.d("mProductObj: " + activity.mProductObj);
					
					// The toast appears only when neither the network nor the cache gave a product
					// object; the code below still runs, and initProdutList then leaves the lists
					// as they were.
					if (activity.mProductObj == null) {
						Toast.makeText(activity, R.string.invalid_return_data, Toast.LENGTH_LONG).show();               		
					}
				}
				
				
				// PRODUCT_TYPE is read from the separate product_type preferences file. The
				// default 150 matches none of the branches below, so without a stored value no
				// category view opens.
				SharedPreferences sharedPreferencess =activity.getSharedPreferences("product_type", Context.MODE_PRIVATE);
		    	activity.PRODUCT_TYPE = sharedPreferencess.getString("PRODUCT_TYPE", "150");
		    	
		    	System.out.println(activity.PRODUCT_TYPE + "   PRODUCT_TYPE!!!!!!!");
		    	
		    	// The strings "0" and "2" to "8" equal the grid positions whose clicks open the
		    	// same activities. Each branch sets StaticValue.PRODUCT_TYPE to 100, rebuilds the
		    	// lists, then opens the activity; any other value opens nothing.
		    	if(activity.PRODUCT_TYPE.equals("0")){
		    		StaticValue.PRODUCT_TYPE=100;
		    		activity.initProdutList();
		    		Intent domain = new Intent(activity,DomainMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					domain.putExtra("domain", activity.listDataDomain);
					domain.putExtra("data", activity.newDataDomain);
					// Starting under the fixed id SecondActivity and swapping the group's view
					// makes the category list take the place of this grid inside the tab.
					View view = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SecondActivity", domain).getDecorView();
					FirstGroupTab.group.replaceView(view);
		    	}else if(activity.PRODUCT_TYPE.equals("2")){
		    		StaticValue.PRODUCT_TYPE=100;
		    		activity.initProdutList();
		    		Intent vh = new Intent(activity,VirtualHostMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		vh.putExtra("vh", activity.listDataVirtualHost);
		    	    vh.putExtra("str",activity.str1);
		    	    vh.putExtra("data", activity.newDataVirtualHost);
					View view = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SecondActivity", vh).getDecorView();
					FirstGroupTab.group.replaceView(view);
		    	}else if(activity.PRODUCT_TYPE.equals("3")){
		    		StaticValue.PRODUCT_TYPE=100;
		    		activity.initProdutList();
					Intent vps = new Intent(activity,MineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					vps.putExtra("vps", activity.listData);
					vps.putExtra("data", activity.newData);
					View view = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SecondActivity", vps).getDecorView();
					FirstGroupTab.group.replaceView(view);		    		
		    	}else if(activity.PRODUCT_TYPE.equals("4")){
		    		StaticValue.PRODUCT_TYPE=100;
		    		activity.initProdutList();
		    		Intent znjz = new Intent(activity,ZnjzMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					znjz.putExtra("znjz", activity.listDataZnjz);
					znjz.putExtra("data", activity.newDataZnjz);
					View view = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SecondActivity", znjz).getDecorView();
					FirstGroupTab.group.replaceView(view);	
		    	}else if(activity.PRODUCT_TYPE.equals("5")){
		    		StaticValue.PRODUCT_TYPE=100;
		    		activity.initProdutList();
		    		Intent bzjz = new Intent(activity,BzjzMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					bzjz.putExtra("bzjz", activity.listDataBzjz);
					bzjz.putExtra("data", activity.newDataBzjz);
					View view = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SecondActivity", bzjz).getDecorView();
					FirstGroupTab.group.replaceView(view);	
		    	}else if(activity.PRODUCT_TYPE.equals("6")){
		    		StaticValue.PRODUCT_TYPE=100;
		    		activity.initProdutList();
		    		Intent mail = new Intent(activity,MailMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mail.putExtra("mail", activity.listDataEmail);
					mail.putExtra("data", activity.newDataEmail);
					View view = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SecondActivity", mail).getDecorView();
					FirstGroupTab.group.replaceView(view);	
		    	}else if(activity.PRODUCT_TYPE.equals("7")){
		    		StaticValue.PRODUCT_TYPE=100;
		    		activity.initProdutList();
		    		Intent db = new Intent(activity,DbMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					db.putExtra("db", activity.listDataDb);
					db.putExtra("data", activity.newDataDb);
					View view = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SecondActivity", db).getDecorView();
					FirstGroupTab.group.replaceView(view);	
		    	}else if(activity.PRODUCT_TYPE.equals("8")){
		    		StaticValue.PRODUCT_TYPE=100;
		    		activity.initProdutList();
		    		Intent cloud = new Intent(activity,CloudMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					cloud.putExtra("cloud", activity.listDataCloud);
					cloud.putExtra("data", activity.newDataCloud);
					View view = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SecondActivity", cloud).getDecorView();
					FirstGroupTab.group.replaceView(view);	
		    	}
		    	
				// Runs at the end of every run, whether or not a branch opened a view.
				FirstGroupTab.mPgdManager.dismissLoginProgressDlg();
			}
	
		}
	
	/**
	 * Rebuilds the nine static arrays and eighteen lists from mProductObj on the calling thread.
	 * It only reads that field, so it must run after any update to it; with mProductObj null it
	 * returns after clearing group and child and leaves every other field unchanged.
	 */
	protected void initProdutList() {
		String str;
		group.clear();
		child.clear();
		System.out.println( mProductObj + "   ssdmProductObj");
	
		if(mProductObj != null) { 
			mProductArrayDomain = null; 
		    mProductArrayVh = null; 
		    mProductArrayVps = null; 
		    mProductArrayZnjz = null; 
		    mProductArrayBzjz = null; 
		    mProductArrayEmail = null; 
		    mProductArrayDb = null; 
		    mProductArraySms = null; 
		    mProductArrayCloud = null;
		    
		    // The JSON keys come from BasicProductListFragment.sPRoductList in a fixed order:
		    // domain, virtual host, VPS, znjz, bzjz, db, mail, sms, cloud. That list must hold at
		    // least nine entries, or get() throws here.
		    String dx = BasicProductListFragment.sPRoductList.get(0);
			String vhx = BasicProductListFragment.sPRoductList.get(1);
			String vpsx = BasicProductListFragment.sPRoductList.get(2);
			String znjzx = BasicProductListFragment.sPRoductList.get(3);
			String bzjzx = BasicProductListFragment.sPRoductList.get(4);
			String mailx = BasicProductListFragment.sPRoductList.get(6);
			String dbx = BasicProductListFragment.sPRoductList.get(5);
			String smsx = BasicProductListFragment.sPRoductList.get(7);
			String cloudx = BasicProductListFragment.sPRoductList.get(8);
			
			// All nine lookups share one try block, so the first missing or non-array key stops
			// the rest. Example: with the VPS key absent, the virtual host array is set but VPS
			// and every array after it stay null.
			try {
				// getString returns an array value as its JSON text, so the domain array is taken
				// only when that text is non-blank; an empty string value leaves
				// mProductArrayDomain null without throwing.
				str =  mProductObj.getString(dx);
				System.out.println( str + "  str");
				if(!"".equals(str.trim()) && (str.trim().length()!=0)) mProductArrayDomain = mProductObj.getJSONArray(dx);
				mProductArrayVh = mProductObj.getJSONArray(vhx);
				mProductArrayVps = mProductObj.getJSONArray(vpsx);
				mProductArrayZnjz = mProductObj.getJSONArray(znjzx);
				System.out.println(mProductArrayZnjz + "  mProductArrayZnjz");
				mProductArrayBzjz = mProductObj.getJSONArray(bzjzx);
				mProductArrayDb = mProductObj.getJSONArray(dbx);
				mProductArrayEmail = mProductObj.getJSONArray(mailx);
				mProductArraySms = mProductObj.getJSONArray(smsx);
				mProductArrayCloud = mProductObj.getJSONArray(cloudx);
				
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println(e.getMessage() + "error");
			}
			
			
	
			// Fresh lists on every call, so entries from an earlier parse never carry over into
			// the new ones.
			listData = new ArrayList();
			listDataDomain = new ArrayList();
			listDataVirtualHost = new ArrayList();
			listDataZnjz = new ArrayList();
			listDataBzjz = new ArrayList();
			listDataEmail = new ArrayList();
			listDataDb = new ArrayList();
			listDataSms = new ArrayList();
			listDataCloud = new ArrayList();
			
			newData = new ArrayList();
			newDataDomain = new ArrayList();
			newDataVirtualHost = new ArrayList();
			newDataZnjz = new ArrayList();
			newDataBzjz = new ArrayList();
			newDataEmail = new ArrayList();
			newDataDb = new ArrayList();
			newDataSms = new ArrayList();
			newDataCloud = new ArrayList();
	
			
			JSONObject product;
			String title ;
			String content ;
			
			// Each category loop turns entry i into a map with a name under tvName and a second
			// value under date, adding the same map to both lists. The first entry missing either
			// field ends that loop with break, keeping the entries before it and dropping the
			// rest. Example: with three entries where the second lacks expiredate, only the first
			// appears.
			if(mProductArrayCloud != null  && mProductArrayCloud.length()>0) {
				for(int i=0,len =mProductArrayCloud.length(); i<len;i++){
					try {
						product = mProductArrayCloud.getJSONObject(i);
						title=product.getString("jifang");
						content=product.getString("expiredate");
						Map<String,Object> map0 = new HashMap<String,Object>();
						map0.put("tvName", title);
						map0.put("date", content);
						listDataCloud.add(map0);
						newDataCloud.add(map0);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			
			if(mProductArrayDb != null  && mProductArrayDb.length()>0) {
				for(int i=0,len =mProductArrayDb.length(); i<len;i++){
					try {
						product = mProductArrayDb.getJSONObject(i);
						title=product.getString("dbuser");
						content=product.getString("dbexpiredate");
						Map<String,Object> map0 = new HashMap<String,Object>();
						map0.put("tvName", title);
						map0.put("date", content);
						listDataDb.add(map0);
						newDataDb.add(map0);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			}
	
			// For SMS entries the date key carries the smsbalance value rather than a date.
			if(mProductArraySms != null  && mProductArraySms.length()>0) {
				for(int i=0,len =mProductArraySms.length(); i<len;i++){
					try {
						product = mProductArraySms.getJSONObject(i);
						title=product.getString("smsuser");
						content=product.getString("smsbalance");
						Map<String,Object> map0 = new HashMap<String,Object>();
						map0.put("tvName", title);
						map0.put("date", content);
						listDataSms.add(map0);
						newDataSms.add(map0);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			
			if(mProductArrayEmail != null  && mProductArrayEmail.length()>0) {
				for(int i=0,len =mProductArrayEmail.length(); i<len;i++){
					try {
						product = mProductArrayEmail.getJSONObject(i);
						title=product.getString("maildomain");
						content=product.getString("mailexpiredate");
						Map<String,Object> map0 = new HashMap<String,Object>();
						map0.put("tvName", title);
						map0.put("date", content);
						listDataEmail.add(map0);
						newDataEmail.add(map0);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			}
	
			if(mProductArrayBzjz != null  && mProductArrayBzjz.length()>0) {
				for(int i=0,len =mProductArrayBzjz.length(); i<len;i++){
					try {
						product = mProductArrayBzjz.getJSONObject(i);
						title=product.getString("bzjzname");
						content=product.getString("bzjzexpiredate");
						Map<String,Object> map0 = new HashMap<String,Object>();
						map0.put("tvName", title);
						map0.put("date", content);
						listDataBzjz.add(map0);
						newDataBzjz.add(map0);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			
			if(mProductArrayZnjz != null  && mProductArrayZnjz.length()>0) {
				System.out.println("znjzzzz");
				for(int i=0,len =mProductArrayZnjz.length(); i<len;i++){
					try {
						product = mProductArrayZnjz.getJSONObject(i);
						System.out.println(product + "   product");
						title=product.getString("znjzname");
						content=product.getString("znjzexpiredate");
						Map<String,Object> map0 = new HashMap<String,Object>();
						map0.put("tvName", title);
						map0.put("date", content);
						listDataZnjz.add(map0);
						newDataZnjz.add(map0);
					} catch (JSONException e) {
						System.out.println(e.getMessage() + "  getMessage");
						e.printStackTrace();
						break;
					}
				}
			}
			
			
			if(mProductArrayVh != null  && mProductArrayVh.length()>0) {
				for(int i=0,len =mProductArrayVh.length(); i<len;i++){
					try {
						product = mProductArrayVh.getJSONObject(i);
						title=product.getString("vhname");
						content=product.getString("vhexpiredate");
						Map<String,Object> map0 = new HashMap<String,Object>();
						map0.put("tvName", title);
						map0.put("date", content);
						listDataVirtualHost.add(map0);
						newDataVirtualHost.add(map0);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			// VPS entries land in listData and newData and use vpsip as their tvName value.
			if(mProductArrayVps != null  && mProductArrayVps.length()>0) {
				for(int i=0,len =mProductArrayVps.length(); i<len;i++){
					try {
						product = mProductArrayVps.getJSONObject(i);
						title=product.getString("vpsip");
						content=product.getString("vpsexpiredate");
						Map<String,Object> map0 = new HashMap<String,Object>();
						map0.put("tvName", title);
						map0.put("date", content);
						listData.add(map0);
						newData.add(map0);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			}
	
			if(mProductArrayDomain != null  && mProductArrayDomain.length()>0) {
				for(int i=0,len =mProductArrayDomain.length(); i<len;i++){
					try {
						product = mProductArrayDomain.getJSONObject(i);
						title=product.getString("dname");
						content=product.getString("dexpiredate");
						Map<String,Object> map0 = new HashMap<String,Object>();
						map0.put("tvName", title);
						map0.put("date", content);
						listDataDomain.add(map0);
						newDataDomain.add(map0);
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			}
			
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.tab1);
		
		balance = NetworkJob.getInstance().getUserBalance();
		
		tvMember = (TextView) findViewById(R.id.tvMember);
		tvRemain = (TextView) findViewById(R.id.tvRemain);
		tvYuan = (TextView) findViewById(R.id.tvYuan);
		
		renewInfor();
		gridView = (GridView) findViewById(R.id.gv1);	
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// One map per cell with keys ItemImage and ImageText, which the SimpleAdapter below binds
		// to the ItemImage and ImageText views of R.layout.item in that order.
		List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		for(int i=0;i<imageId.length;i++){
			Map<String,Object> mapp = new HashMap<String,Object>();
			mapp.put("ItemImage", imageId[i]);
			mapp.put("ImageText", itemName[i]);
			data.add(mapp);
		}
		SimpleAdapter simple = new SimpleAdapter(Tab1Activity.this,data,R.layout.item,new String[]{"ItemImage","ImageText"},new int[]{R.id.ItemImage,R.id.ImageText});
		gridView.setAdapter(simple);
		
		// Must be set before any GetProductTask runs, since doInBackground and onPostExecute read
		// it; onStart and onResume, which start the task, both come after onCreate.
		mSharedPreference = SharedPreferencesHelper.getInstance(this.getApplicationContext());
		
		// The receiver stays registered until onDestroy, so a refresh_list broadcast that arrives
		// while this activity is paused or stopped still starts a fetch.
		IntentFilter filter=new IntentFilter();  
		filter.addAction("refresh_list");  
		this.registerReceiver(mBraodcastReceiver, filter);
		
		
		/*
		  加事件
		 */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Positions follow imageId order. Each category case calls initProdutList first,
				// so the extras hold lists built from the current mProductObj; position 1 instead
				// opens UserMainActivity with the extra about set to 9.
				switch (position) {
				case 0:
					initProdutList();
					Intent d = new Intent(Tab1Activity.this,DomainMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					d.putExtra("domain", listDataDomain);
					d.putExtra("data", newDataDomain);
					View viewDomain = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SecondActivity", d).getDecorView();
					FirstGroupTab.group.replaceView(viewDomain);
					break;
				case 1:
					Intent domain1 = new Intent(Tab1Activity.this,UserMainActivity.class);
					domain1.putExtra("about", 9);
					startActivity(domain1);
					// Finishing destroys this activity, which also unregisters the refresh
					// receiver in onDestroy.
					finish();
					break;
				case 2:
					initProdutList();
					Intent vh = new Intent(Tab1Activity.this,VirtualHostMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					vh.putExtra("vh", listDataVirtualHost);
					vh.putExtra("str", str1);
					vh.putExtra("data", newDataVirtualHost);
					View viewvh = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SecondActivity", vh).getDecorView();
					FirstGroupTab.group.replaceView(viewvh);
					break;
				case 3:
					initProdutList();
					Intent v = new Intent(Tab1Activity.this,MineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  					
					v.putExtra("vps", listData);
					v.putExtra("data", newData);
					View view = FirstGroupTab.group.getLocalActivityManager()
							.startActivity("SecondActivity", v).getDecorView();
					FirstGroupTab.group.replaceView(view);
					break;
				case 4:
					initProdutList();
					Intent z = new Intent(Tab1Activity.this,ZnjzMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					System.out.println(listDataZnjz + "   xcxclistDataZnjz");
					z.putExtra("znjz", listDataZnjz);
					z.putExtra("data", newDataZnjz);
					View viewz = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SecondActivity", z).getDecorView();
					FirstGroupTab.group.replaceView(viewz);
					break;
				case 5:
					initProdutList();
					Intent b = new Intent(Tab1Activity.this,BzjzMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					b.putExtra("bzjz", listDataBzjz);
					b.putExtra("data", newDataBzjz);
					View viewb = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SecondActivity", b).getDecorView();
					FirstGroupTab.group.replaceView(viewb);
					break;
				case 6:
					initProdutList();
					Intent m = new Intent(Tab1Activity.this,MailMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					m.putExtra("mail", listDataEmail);
					m.putExtra("data", newDataEmail);
					View viewm = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SecondActivity", m).getDecorView();
					FirstGroupTab.group.replaceView(viewm);
					break;
				case 7:
					initProdutList();
					Intent d1 = new Intent(Tab1Activity.this,DbMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					d1.putExtra("db", listDataDb);
					d1.putExtra("data", newDataDb);
					View viewDb = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SecondActivity", d1).getDecorView();
					FirstGroupTab.group.replaceView(viewDb);
					break;
				case 8:
					initProdutList();
					Intent c = new Intent(Tab1Activity.this,CloudMineActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					c.putExtra("cloud", listDataCloud);
					c.putExtra("data", newDataCloud);
					View viewc = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SecondActivity", c).getDecorView();
					FirstGroupTab.group.replaceView(viewc);
					break;
					
				default:
					break;
				}
				
			}
	    	
	    });	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("进入到Tab1Activity  onDestroy!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// Pairs with registerReceiver in onCreate; the anonymous receiver holds this activity, and
		// unregistering here keeps it from outliving the activity.
		unregisterReceiver(mBraodcastReceiver);
	}
	
	//通知列表更新的广播接收器
	public BroadcastReceiver mBraodcastReceiver=new BroadcastReceiver(){  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	System.out.println("进入过广播");
	    	
	    	// Each broadcast starts a fresh fetch, and its onPostExecute may open a category view
	    	// according to the stored PRODUCT_TYPE.
	    	startGetProductTask();
	    } 
	};  
	@Override
	protected void onResume() {
		super.onResume();
		// The progress dialog opened here is closed in GetProductTask.onPostExecute. When nobody
		// is logged in, the task never runs and the dialog manager does not show it.
		FirstGroupTab.mPgdManager.showProgressDlg(Tab1Activity.this,
				getString(R.string.tab1_waiting_vps));
		// The task finishes later on the main thread, so the initProdutList call right after it
		// works from whatever mProductObj already holds, which on a first launch may be null. The
		// fresh result is used only when onPostExecute itself calls initProdutList.
		startGetProductTask();
		initProdutList();
		renewInfor();
	}

	@Override
	public void onStart(){
		super.onStart();
		System.out.println("进入到Tab1Activity  onStart!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// onStart runs before onResume, which starts a task of its own; this call happens only
		// while no product object is held.
		if (mProductObj == null) {
			startGetProductTask();
		}
		// 默认账号时关闭加载框
		if(NetworkJob.getInstance().getUserShowName().equals(StaticValue.mDefaultName)){
			FirstGroupTab.mPgdManager.dismissLoginProgressDlg();
		}
	}
}
