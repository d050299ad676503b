/*
 * Shows a user's products of one kind as an expandable list and opens a detail screen when an
 * entry is tapped. onActivityCreated sets up preferences, the init hook and the view, then starts
 * a GetProductTask. That task writes mProductArray and calls initProdutList, which splits the
 * array into groups and attaches the adapter. The task reads this fragment's fields directly, so
 * mProductType, mSharedPreference and mPgdManager must be set before it runs.
 */
package com.fenlevo.client.basicView;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.MyApplication;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicProductListFragment extends SherlockFragment implements ExpandableListView.OnChildClickListener {
	
	public static final String            PRODUCT_TYPE_DOMAIN = "domain";
	public static final String            PRODUCT_TYPE_VH     = "vhost";
	public static final String            PRODUCT_TYPE_VPS    = "vps";
	public static final String            PRODUCT_TYPE_ZNJZ   = "znjz";
	public static final String            PRODUCT_TYPE_BZJZ   = "bzjz";
	public static final String            PRODUCT_TYPE_DB     = "db";
	public static final String            PRODUCT_TYPE_MAIL   = "mail";
	public static final String            PRODUCT_TYPE_SMS    = "sms";
	public static final String            PRODUCT_TYPE_CLOUD  = "cloud";
	/**
	 * Nine type keys; the prefix list below holds eight, with no entry for the domain prefix.
	 */
	public static ArrayList<String>       sPRoductList        = new ArrayList<String>();
	public static ArrayList               sPRoductPrefixList  = new ArrayList();
	/**
	 * Maps a type key to its resource name; filled in the static block through
	 * MyApplication.getContext(), so that context must exist when this class is first loaded.
	 */
	public static Map                     sPRoductNameMap     = new HashMap();
	protected SharedPreferencesHelper     mSharedPreference   = null;
	protected ExpandableListView          mList               = null;
	protected ProductExpandAdapter        mAdapter            = null;
	/**
	 * Prepended to "type" to form the JSON key that groups entries, e.g. "vps" gives "vpstype".
	 */
	protected String                      mPrefix             = null;
	/**
	 * Group labels, index-aligned with child, where each child entry is a JSONArray of the product
	 * objects under that label.
	 */
	public List                           group               = new ArrayList();
	public SparseArray                    child               = new SparseArray();
	public ProgressDialogManager          mPgdManager         = null;
	protected String                      mProductKey         = null;
	protected GetProductTask mTask = null;
	protected String                      mProductType        = null;
	protected JSONArray                   mProductArray       = null;
	protected String                      mActivityName       = null;
	protected String                      mTitle              = null;
	protected int                         mFragmentType       = 0;
	public static final String PRODUCT_PREFIX_VH    = "vh";
	public static final String PRODUCT_PREFIX_VPS   = "vps";
	public static final String PRODUCT_PREFIX_ZNJZ  = "znjz";
	public static final String PRODUCT_PREFIX_BZJZ  = "bzjz";
	public static final String PRODUCT_PREFIX_DOMAIN   = "d";
	public static final String PRODUCT_PREFIX_DB    = "db";
	public static final String PRODUCT_PREFIX_MAIL  = "mail";
	public static final String PRODUCT_PREFIX_SMS   = "sms";
	public static final String PRODUCT_PREFIX_CLOUD = "cloud";

	static {
		sPRoductList.add(PRODUCT_TYPE_DOMAIN);
		sPRoductList.add(PRODUCT_TYPE_VH);
		sPRoductList.add(PRODUCT_TYPE_VPS);
		sPRoductList.add(PRODUCT_TYPE_ZNJZ);
		sPRoductList.add(PRODUCT_TYPE_BZJZ);
		sPRoductList.add(PRODUCT_TYPE_DB);
		sPRoductList.add(PRODUCT_TYPE_MAIL);
		sPRoductList.add(PRODUCT_TYPE_SMS);
		sPRoductList.add(PRODUCT_TYPE_CLOUD);
		sPRoductPrefixList.add(PRODUCT_PREFIX_VH);
		sPRoductPrefixList.add(PRODUCT_PREFIX_VPS);
		sPRoductPrefixList.add(PRODUCT_PREFIX_ZNJZ);
		sPRoductPrefixList.add(PRODUCT_PREFIX_BZJZ);
		sPRoductPrefixList.add(PRODUCT_PREFIX_DB);
		sPRoductPrefixList.add(PRODUCT_PREFIX_MAIL);
		sPRoductPrefixList.add(PRODUCT_PREFIX_SMS);
		sPRoductPrefixList.add(PRODUCT_PREFIX_CLOUD);

		Resources res = MyApplication.getContext().getResources();
		sPRoductNameMap.put(PRODUCT_TYPE_DOMAIN, res.getString(R.string.domain));
		sPRoductNameMap.put(PRODUCT_TYPE_VH, res.getString(R.string.vhost));
		sPRoductNameMap.put(PRODUCT_TYPE_VPS, res.getString(R.string.vps));
		sPRoductNameMap.put(PRODUCT_TYPE_ZNJZ, res.getString(R.string.znjz));
		sPRoductNameMap.put(PRODUCT_TYPE_BZJZ, res.getString(R.string.bzjz));
		sPRoductNameMap.put(PRODUCT_TYPE_DB, res.getString(R.string.db));
		sPRoductNameMap.put(PRODUCT_TYPE_MAIL, res.getString(R.string.mail));
		sPRoductNameMap.put(PRODUCT_TYPE_SMS, res.getString(R.string.sms));
		sPRoductNameMap.put(PRODUCT_TYPE_CLOUD, res.getString(R.string.cloud));
	}

	

	/**
	 * Hook run from onActivityCreated before the view is built and the task starts; empty here.
	 */
	protected void init() {

	};

	/**
	 * Walks mProductArray in order and starts a new group whenever the type value changes, so only
	 * runs of equal types merge. Types A, A, B give groups [A, B] with child 0 -> [e0, e1] and 1
	 * -> [e2], while A, B, A gives three groups. An entry without the type key joins the current
	 * group, or, if no group exists yet, opens a placeholder group: the SMS string for the SMS
	 * prefix, empty otherwise.
	 */
	protected void initProdutList() {
		group.clear();
		child.clear();
		String currentType = null;
		int groupPosition = 0;
		if (mProductArray != null) {
			int len = mProductArray.length();
			JSONArray childPlace = null;
			JSONObject data = null;

			try {
				for (int index = 0; index < len; index++) {
					data = mProductArray.getJSONObject(index);
					if (data
							.has(mPrefix + "type")) {
						if (currentType == null
								|| !currentType
										.equals(data
												.getString(mPrefix
														+ "type"))) {
							currentType = data.getString(mPrefix
									+ "type");
                            System.out.println("vpstype "+currentType);
				// add new group item
							group.add(currentType);
							
							// A group's entries are stored only when the next group starts; the
							// last group is stored after the loop.
							if (childPlace != null)
								child.put(groupPosition++, childPlace);
							childPlace = new JSONArray();
						}
					} else if (group.size() == 0) {
						if (PRODUCT_PREFIX_SMS.equals(mPrefix)) {
							group.add(getString(R.string.sms));
						} else {
							group.add("");
						}
						childPlace = new JSONArray();
					}

					if (childPlace != null)
						childPlace.put(data);
				}
				if (childPlace != null)
					child.put(groupPosition, childPlace);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
        // Building the adapter needs the activity, so a detached fragment skips it and the code
        // below reuses any earlier adapter.
        if(getActivity()!=null){
		mAdapter = new ProductExpandAdapter(getActivity(), group, child,mPrefix);
        }
		if (mAdapter != null) {
            
			mList.setAdapter(mAdapter);
			mAdapter.getGroupCount();
			mList.expandGroup(0);
			mList.setOnChildClickListener(this);
            
		}
	}

	protected void initView() {
		// Looks the list up through the activity, not this fragment's view, so the inflated layout
		// must already be attached.
		mList = (ExpandableListView) getActivity().findViewById(R.id.exlist);
		mList.setChildDivider(getActivity().getResources().getDrawable(R.drawable.expand_divider));
		mList.setDivider(getActivity().getResources().getDrawable(R.drawable.expand_root_divider));
		mList.setGroupIndicator(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: preferences and the progress manager must exist before the task runs, and
		// initView must set mList before initProdutList uses it.
		mSharedPreference = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext());
		init();
		mPgdManager = new ProgressDialogManager();
		initView();
		
       if(getActivity()!=null)
      {
		mTask = new GetProductTask(this);
		mTask.execute();
      }
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View v, int groupPosition, int childPosition,
			long id) {
		// A user who is not logged in gets the activity's dialog with id 222 instead of the detail
		// screen.
		if (!NetworkJob.getInstance().isLogin()) {
			getActivity().showDialog(222);
		} else {

		Intent i=new Intent();
		// Starts the activity named by mActivityName, passing the fragment type, the title and the
		// clicked entry as a JSON string.
		i.setClassName(getActivity(), mActivityName);
		i.putExtra("fragment_type", mFragmentType);
		i.putExtra("title",mTitle);
		
			try {
				i.putExtra("product_info",((JSONArray)child.get(groupPosition)).get(childPosition).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		getActivity().startActivity(i);
		}
		// Returns true in both branches so the list treats the click as handled.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.activity_expand, null);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	

}
