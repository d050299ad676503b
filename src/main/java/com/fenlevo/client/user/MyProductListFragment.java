/*
 * Shows the user's products grouped by type and opens RenewActivity for a tapped product.
 * onActivityCreated sets up the preferences helper, the progress dialog manager, the list and a
 * receiver for "refresh_list" broadcasts. onStart and that receiver call startGetProductTask,
 * which runs GetProductTask only when logged in. The task fetches the list using the stored ETag
 * and saves a successful reply in mProductObj and the preferences. Back on the UI thread it falls
 * back to the cached copy if needed, then calls initProdutList. initProdutList rebuilds the shared
 * group and child collections and attaches a new adapter.
 */
package com.fenlevo.client.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.MainActivity;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.basicView.BasicProductListFragment;
import com.fenlevo.client.basicView.RenewActivity;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我的产品列表
 */
public class MyProductListFragment extends SherlockFragment implements
		ExpandableListView.OnChildClickListener{
	
	/**
	 * Preferences key under which the last successful reply is cached as JSON text.
	 */
	public static final String MY_PRODUCT_KEY = "myProductList";
	protected ExpandableListView mList = null;
	protected MyProductExpandAdapter mAdapter = null;
	/**
	 * Given to the adapter by reference; position i in group always pairs with key i in child.
	 */
	public List group = new ArrayList();
	public SparseArray child = new SparseArray();// 存放child数组
	public ProgressDialogManager mPgdManager = null;
	protected String 	mProductKey = null;
	protected GetProductTask mTask = null;
	protected String	mProductType = null;
	/**
	 * Set by the task from a successful reply or from the cache. While it is null, onStart starts
	 * a fetch.
	 */
	protected JSONObject mProductObj = null;
	protected String mActivityName = null;
	protected String mTitle = null;
	protected int mFragmentType = 0;
	
	protected SharedPreferencesHelper mSharedPreference = null;
	
	/**
	 * Created with the fragment, registered in onActivityCreated and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBraodcastReceiver = new RefreshReceiver(this);
	
	/**
	 * Hook called in onActivityCreated after the preferences helper exists and before the views
	 * are set up; it is empty here.
	 */
	protected void init(){}
	
	protected void initProdutList(){
		// Cleared in place because the current adapter holds these same objects.
		group.clear();
		child.clear();
		if(mProductObj != null){
			int size = BasicProductListFragment.sPRoductList.size();
			String product = null;
			String value = null;
			int index = 0;
			
			// Walks the types in sPRoductList order, so groups follow that order and not the order
			// of keys in the reply. A missing key or any other JSONException leaves jsArray null,
			// and an empty value is skipped. Example: types [vhost, vps, db] with vhost "", vps
			// holding 2 items and db holding 1 give group [vps, db] and child {0: vps items, 1: db
			// items}.
			for(int i = 0; i < size; i++){
				product = BasicProductListFragment.sPRoductList.get(i);
				JSONArray jsArray = null;
				try {
					value = mProductObj.getString(product);
					if(value == null){
						continue;
					}else if("".equals(value)){
						continue;
					}
					jsArray = mProductObj.getJSONArray(product);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(jsArray != null && jsArray.length() > 0)
				{
					int length = jsArray.length();
					group.add(product);
					JSONArray childArray = new JSONArray();
					try {
						for(int j = 0; j < length; j++)
						{
							childArray.put(jsArray.getJSONObject(j));
						}
						
						// index counts only the groups actually added, so each child key stays
						// equal to its group's position.
						child.put(index, childArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					index++;
				}
			}
		}
		
		// With no products the hint is shown and the previous adapter, whose lists were just
		// cleared, is told so.
		if(group.size() == 0){
			getActivity().findViewById(R.id.product_hint).setVisibility(View.VISIBLE);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}else{
			getActivity().findViewById(R.id.product_hint).setVisibility(View.GONE);
			if (getActivity() != null)
			{
				// A fresh adapter is built on every non-empty load, over the same collections.
				mAdapter = new MyProductExpandAdapter(getActivity(), group, child);
			}

			if(mAdapter != null){
				mList.setAdapter(mAdapter);
				
				mList.setOnChildClickListener(this);
			}
		}
		
		
		
	}
	
	protected void initView()
	{
		// Needs the inflated layout to be attached to the activity, so it runs from
		// onActivityCreated.
		mList = (ExpandableListView) getActivity().findViewById(R.id.product_Prolist);
		mList.setChildDivider(getActivity().getResources().getDrawable(
				2130837737));
		mList.setDivider(getActivity().getResources().getDrawable(
				2130837758));
		// 取消ExpandListview左侧箭头
		mList.setGroupIndicator(null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must exist before init and before any task, because GetProductTask reads the ETag and
		// the cache through it.
		mSharedPreference = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext());
		
		init();
		
		// Created before onStart can start a task, since the task's onPreExecute shows its dialog
		// through this manager.
		mPgdManager = new ProgressDialogManager();
		initView();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_list");
		getActivity().registerReceiver(mBraodcastReceiver, filter);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// RenewActivity receives a title, the type key as fragment_type and the tapped product's
		// JSON text as product_info.
		Intent intent = new Intent(getActivity(), RenewActivity.class);
		String productType = (String) group.get(groupPosition);
		System.out.println(productType + "   productType");
		String title = null;
		// sms gets a fixed title; every other type puts its display name from getGroup into a
		// format string.
		if("sms".equals(productType)){
			title = getString(2131362027);
		}else{
			System.out.println(((String) mAdapter.getGroup(groupPosition)) + "   (String) mAdapter.getGroup(groupPosition)");
			title = String.format(getString(2131362025), mAdapter.getGroup(groupPosition));
		}
		intent.putExtra("title", title);
		intent.putExtra("fragment_type", (String) group.get(groupPosition));
		try {
			intent.putExtra("product_info", ((JSONArray) child.get(groupPosition)).get(childPosition).toString());
			System.out.println(((JSONArray) child.get(groupPosition)).get(childPosition).toString() + "   child.get(groupPosition).get(childPosition).toString()");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getActivity().startActivity(intent);
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(2130903130, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBraodcastReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches only when nothing is loaded yet; later reloads come from the refresh_list
		// broadcast.
		if(mProductObj == null){
			startGetProductTask();
		}
	}
	
	final void startGetProductTask(){
		// When not logged in, no request is made and the activity's login dialog is shown instead.
		if(!NetworkJob.getInstance().isLogin()){
			getActivity().showDialog(MainActivity.DIALOG_LOGIN);
			return;
		}
		if (getActivity() != null)
		{
			mTask = new GetProductTask(this);
			mTask.execute();
		}
	}


	/**
	 * Holds the fragment only through its field. Results travel back through fragment.mProductObj
	 * and retCode, because doInBackground always returns null.
	 */
	static class GetProductTask extends AsyncTask<Integer, Void, String> {
		final MyProductListFragment fragment;
		HttpResponse response = null;
		int retCode = 0;

		public GetProductTask(MyProductListFragment mf) {

			fragment = mf;
		}

		@Override
		protected String doInBackground(Integer... params) {
			String ret = null;
			InputStream is = null;
			JSONObject jobj = null;
			String etag = null;

			// The stored ETag is sent with the query, and the response's first ETag header is kept
			// so it can be saved together with the data.
			response = NetworkJob.getInstance().queryMyProductList(fragment.mSharedPreference.getMyProductListEtag());
			if(response != null){
				Header[] hs = response.getHeaders("ETag");
				if(hs != null && hs.length > 0){
					etag = hs[0].getValue();
					Log.d("ETag: " + etag);
				}else{
					Log.e("headers is null");
				}
				retCode = response.getStatusLine().getStatusCode();
				Log.d("queryMyProductList retCode: " + retCode);
				// Only a 200 reply is parsed. Any other code, 304 included, leaves mProductObj as
				// it was, and onPostExecute decides what to show.
				switch(retCode){
				case HttpStatus.SC_OK:
					try {
						is = NetworkJob.getInputStream(response);
						if(is != null){
							jobj = ParseXml2Json.parseXml(is);
							Log.d("ret: " + jobj);
							if(jobj != null){
								try{
									ret = jobj.getString("returnvalue");
									// mProductObj is set only when returnvalue is true, and the cache
									// and its ETag are written only in that case.
									if(ParseXml2Json.isTrue(ret)){
										fragment.mProductObj = jobj;
										if(fragment.mProductObj != null){
											fragment.mSharedPreference.setProductList(MyProductListFragment.MY_PRODUCT_KEY, fragment.mProductObj.toString());
											fragment.mSharedPreference.setMyProductListEtag(etag);
										}
									}
								}catch(Exception e){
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

			}else{
				Log.d("response is null");
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			fragment.mPgdManager.showProgressDlg(fragment.getActivity(), fragment.getString(2131361923));
		}

		@Override
		protected void onPostExecute(String result) {
			boolean isSuc = false;
			if (fragment.getActivity() != null)
			{
				// When no reply was stored, the cached list is used, and the notice toast is
				// skipped for 304. Example: a 500 with a cache loads the cache and shows the
				// notice, while a 500 with no cache shows the failure toast. A refresh that gets
				// 304 keeps the earlier object and rebuilds the list from it.
				if(fragment.mProductObj == null){
					String ret = fragment.mSharedPreference.getProductList(MyProductListFragment.MY_PRODUCT_KEY);
					if(ret != null){
						if(retCode != HttpStatus.SC_NOT_MODIFIED){
							Toast.makeText(fragment.getActivity(), 2131361916, Toast.LENGTH_LONG).show();
						}
						try {
							fragment.mProductObj = new JSONObject(ret);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				Log.d("mProductObj: " + fragment.mProductObj);
				if(fragment.mProductObj != null){
					isSuc = true;
				}

				if(isSuc){
					fragment.initProdutList();
				}else{
					Toast.makeText(fragment.getActivity(), 2131361917,
							Toast.LENGTH_LONG).show();
				}
			}
			// The dialog is dismissed even when the activity is gone.
			fragment.mPgdManager.dismissLoginProgressDlg();
		}
	}
}
