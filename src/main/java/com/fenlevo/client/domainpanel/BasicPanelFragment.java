package com.fenlevo.client.domainpanel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.network.NetworkJob;

/**
 * Base of the domain panel screens: the progress dialog, the preferences and the domain logged in
 * to the panel; initView runs once the activity's views exist.
 */
public class BasicPanelFragment extends SherlockFragment {
	ProgressDialogManager mPgdManager = null;
	SharedPreferencesHelper mSharedPreference = null;
	TextView mDomainName = null;

	/**
	 * An override must call super first, or mDomainName stays null.
	 */
	protected void initView() {
		mDomainName = new TextView(getActivity());
		mDomainName.setText(NetworkJob.getInstance().getDomainName());
	}

	/** Dialogs go on the tab host when the screen is a tab, else on the screen itself. */
	Activity dialogContext() {
		return getActivity().getParent() != null ? getActivity().getParent() : getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPgdManager = new ProgressDialogManager();
		mSharedPreference = SharedPreferencesHelper.getInstance(getActivity().getApplicationContext());
		// Runs last, so overrides of initView can use the dialog manager and the preferences.
		initView();
	}
}
