package com.fenlevo.client.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.ProgressDialogManagerOther;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.staticvalue.StaticValue;

import java.util.ArrayList;

public class FirstGroupTab extends ActivityGroup {

	public static FirstGroupTab group;
	private ArrayList history;
	public static ProgressDialogManagerOther mPgdManager = null;
	public static String userBalance;

	/**
	 * The history list keeps one entry per replaceView call; with one entry or fewer, back closes
	 * the group.
	 */
	public void back() {
		if (history.size() > 1) {

			// For the default show name (nobody logged in), back with more than one entry does nothing.
			if (!NetworkJob.getInstance().getUserShowName()
					.equals(StaticValue.mDefaultName)) {
				history.remove(history.size() - 1);
				Intent intent = new Intent(this, Tab1Activity.class);
				replaceView(group.getLocalActivityManager()
						.startActivity("FirstActivity", intent).getDecorView());
			}
		} else {
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always resets the stored product type to "100" before navigating.
		SharedPreferences sp = getSharedPreferences("product_type",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("PRODUCT_TYPE", "100");
		editor.commit();
		group.back();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("进入到FirstGroup  onCreate!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		history = new ArrayList();

		group = this;
		mPgdManager = new ProgressDialogManagerOther();

		// The progress dialog is shown here, but this class never dismisses it.
		mPgdManager.showProgressDlg(this, getString(R.string.init));
		Intent i = new Intent(this, Tab1Activity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		userBalance = NetworkJob.getInstance().getUserBalance();
		replaceView(group.getLocalActivityManager()
				.startActivity("FirstActivity", i).getDecorView());

	}

	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	/*
	 * 当从其他activity返回到该activityGroup中时，进入该方法
	 * 
	 * @see android.app.ActivityGroup#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("进入到FirstGroup  onResume!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// On each resume, except for the default show name (nobody logged in), the top entry is
		// dropped and Tab1Activity is started again under the same id. This assumes history is
		// non-empty, which onCreate ensures by adding one view before the first resume.
		if (!NetworkJob.getInstance().getUserShowName()
				.equals(StaticValue.mDefaultName)) {

			history.remove(history.size() - 1);
			Intent intent = new Intent(this, Tab1Activity.class);
			replaceView(group.getLocalActivityManager()
					.startActivity("FirstActivity", intent).getDecorView());
		}

	}

}
