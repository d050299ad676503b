/*
 * Fragment that loads the user's product list through GetProductTask, which fills mProductObj and
 * caches it with the shared preferences helper. A load starts in onStart while mProductObj is
 * still null. Another starts whenever a refresh_list broadcast reaches the receiver, which is
 * registered in onActivityCreated and unregistered in onDestroy. When not logged in, it asks the
 * activity to show the login dialog instead.
 */
package com.fenlevo.client.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.MainActivity;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONObject;

public class CopyOfMyProductListFragment extends SherlockFragment {

	/**
	 * Preference key under which GetProductTask saves, and later reads back, the JSON text of the
	 * last successful list.
	 */
	public static final String MY_PRODUCT_KEY = "myProductList";
	public ProgressDialogManager mPgdManager = null;
	protected String mProductKey = null;
	protected GetProductTask mTask = null;
	protected String mProductType = null;
	protected JSONObject mProductObj = null;
	protected SharedPreferencesHelper mSharedPreference = null;





	private BroadcastReceiver mBraodcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			startGetProductTask();
		}

	};



	/**
	 * Must run after onActivityCreated, because GetProductTask uses mPgdManager and
	 * mSharedPreference, which are set there.
	 */
	final void startGetProductTask() {
		if (NetworkJob.getInstance().isLogin()) {
			if (getActivity() != null) {
				mTask = new GetProductTask(this);
				mTask.execute();
			}



		} else {
			getActivity().showDialog(MainActivity.DIALOG_LOGIN);
		}
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mSharedPreference = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext());
		mPgdManager = new ProgressDialogManager();

		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_list");		
		getActivity().registerReceiver(mBraodcastReceiver, filter);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.my_product_list, null);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mBraodcastReceiver);
	}


	@Override
	public void onStart() {		
		super.onStart();

		// Once a fetch or a cache restore has filled mProductObj, returning to the fragment does
		// not refetch; only a refresh_list broadcast does.
		if (mProductObj == null) {
			startGetProductTask();
		}
	}

}
