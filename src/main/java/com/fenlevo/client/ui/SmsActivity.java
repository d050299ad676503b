/*
 * Hosts the SMS screen as a sliding-menu activity: an SmsFragment is placed in the menu frame, and
 * the content frame shows a title bar with an optional action button. onCreate builds the
 * fragment, restores the saved group/child selection and then inflates the content layout, wiring
 * the back control to close the activity. changeContent sets the title and action and slides the
 * content into view. Numbered dialogs drive logout and login through the NetworkJob singleton. A
 * delete confirmation starts a background task that calls NetworkJob, reports the outcome as a
 * toast and broadcasts a list refresh.
 */
package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.sms.SmsFragment;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsActivity extends SlidingFragmentActivity{
	/** Handle Dialog */
	private static final int DIALOG_QUIT = 111;
	public static final int DIALOG_LOGIN = 222;
	public static final int DIALOG_LOGOUT = 333;

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate, so both places must
	 * use the same constants.
	 */
	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";

	private int group_item, child_item;
	/**
	 * Menu labels: group holds the top-level entries, and child maps group indexes 0 to 6 to their
	 * sub-entries; initView fills both from string-array resources.
	 */
	public List<String> group = new ArrayList<String> ();
	public SparseArray<List<String>> child = new SparseArray<List<String>> () ;
	private boolean mIsLogin = false;

	/**
	 * Current menu selection, saved across recreation; initView resets both to 0 when the group
	 * index falls outside the group list.
	 */
	public int mSelectedGroup = 0;
	public int mSelectedChild = 0;

	/** Handle UI objects. */
	private FrameLayout mBack2Menu = null;
	private TextView mTitle = null;
	protected LinearLayout mLlAction = null;
	private TextView mTvAction = null;
	private SmsFragment mFragment;
	/** Handle progress dialog. */
	ProgressDialogManager mPgdManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.sms_menu);
		mPgdManager = new ProgressDialogManager();

		// The transaction is begun before the saved selection is read and is committed only after
		// the fragment is placed in menu_frame.
		FragmentTransaction t = this
				.getSupportFragmentManager().beginTransaction();

		mFragment = new SmsFragment();
		mFragment.setRetainInstance(true);
		if (savedInstanceState != null) {
			// Bundle.getInt returns 0 for a missing key, so an absent entry restores the first
			// group and child.
			group_item = savedInstanceState.getInt(SELECTED_GROUP);
			child_item = savedInstanceState.getInt(SELECTED_CHILD);

			Log.d("saved group: " + group + ", child: " + child);
			setSelectedPos(group_item, child_item);
		}
		t.replace(R.id.menu_frame, mFragment);
		t.commit();

		setContentView(R.layout.sms_content_frame);

		mTitle = (TextView) findViewById(R.id.tvTitle);
		mLlAction = (LinearLayout) findViewById(R.id.llAction);
		mTvAction = (TextView) findViewById(R.id.tvAction);
		mBack2Menu = (FrameLayout) findViewById(R.id.backList);
		mBack2Menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmsActivity.this.finish();
			}
		});

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Sets the initial title with no action button only on a fresh start, not when the
		// activity is recreated from saved state.
		if (savedInstanceState == null)
			changeContent(SmsFragment.class.getName(), "短信", null, null);
	}


	/**
	 * A null listener hides the action row whatever action text is passed. Otherwise the row is
	 * shown and the text and listener are bound to it. The title is set either way, and
	 * showContent then reveals the content view over the menu.
	 */
	private void changeContent(final String tag, final String title,
			final String action, final View.OnClickListener listener) {

		if (listener == null) {
			mLlAction.setVisibility(View.GONE);
		} else {
			mLlAction.setVisibility(View.VISIBLE);
			mTvAction.setText(action);
			mTvAction.setOnClickListener(listener);
		}
		mTitle.setText(title);
		showContent();
	}


	private void initView() {
		Resources r = getResources();
		// The group list depends on mIsLogin, but all seven child lists are always loaded. For
		// example, with 3 group entries and mSelectedGroup 5, the check 5 > 2 holds and both
		// indexes reset to 0.
		group = mIsLogin ? Arrays.asList(r.getStringArray(R.array.account)) : Arrays.asList(r.getStringArray(R.array.unlogin));
		child.put(0, Arrays.asList(r.getStringArray(R.array.wine_childs)));
		child.put(1, Arrays.asList(r.getStringArray(R.array.personal)));
		child.put(2, Arrays.asList(r.getStringArray(R.array.resources)));
		child.put(3, Arrays.asList(r.getStringArray(R.array.manage)));
		child.put(4, Arrays.asList(r.getStringArray(R.array.bbs)));
		child.put(5, Arrays.asList(r.getStringArray(R.array.helps)));
		child.put(6, Arrays.asList(r.getStringArray(R.array.settings)));
		if(mSelectedGroup > (group.size() - 1))
		{
			mSelectedGroup = 0;
			mSelectedChild = 0;
		}
	}

	private void setSelectedPos(int g, int c) {
		mSelectedGroup = g;
		mSelectedChild = c;
	}


	/**
	 * Dialog button hooks that only write a log line.
	 */
	public void doPositiveClick() {
		Log.i("Positive click!");
	}

	public void doNegativeClick() {
		Log.i("Negative click!");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		// QUIT logs out and then finishes the activity, LOGOUT logs out and stays, and LOGIN opens
		// LoginActivity. In each case the cancel button does nothing but dismiss.
		case DIALOG_QUIT:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(R.string.confirm_to_logout)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetworkJob.getInstance().setLogOut();
					SmsActivity.this.finish();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
			break;
		case DIALOG_LOGIN:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(R.string.ask_login)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(i);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
			break;
		case DIALOG_LOGOUT:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(R.string.ask_logout)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetworkJob.getInstance().setLogOut();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks the NetworkJob singleton for login state each time the activity returns to the
		// foreground.
		NetworkJob.getInstance().isLogin();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_GROUP, mSelectedGroup);
		outState.putInt(SELECTED_CHILD, mSelectedChild);
	}

	/**
	 * Runs one delete request. onPreExecute shows a progress dialog on the UI thread, and
	 * doInBackground passes four fields of the JSON object to DomainDeleteResolve and keeps the
	 * reply in mRet. onPostExecute reads mRet back on the UI thread.
	 */
	class DomainResolveDeleteTask extends AsyncTask<Integer, Void, String>
	{
		private String mRet = null;
		private JSONObject mInfo = null;

		public DomainResolveDeleteTask(JSONObject info){
			mInfo = info;
		}

		@Override
		protected String doInBackground(Integer... arg0)
		{
			// If any of the four keys is missing, getString throws JSONException; it is caught,
			// mRet stays null, and the retry toast is shown.
			try {
				mRet = NetworkJob.getInstance().
			DomainDeleteResolve(mInfo.getString("dtype"),
								mInfo.getString("dname"), 
								mInfo.getString("dnetid"), 
								mInfo.getString("ddest"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// User info is refreshed whatever the outcome of the delete.
			NetworkJob.getInstance().startGetUserInfoTask();
			if (mRet != null) {
				// Only the exact reply "true" counts as success and triggers the refresh_list
				// broadcast. Any other non-null reply is inserted into the failure message with
				// String.format.
				if("true".equals(mRet)) {
				Toast.makeText(getApplicationContext(), R.string.string_delete_resolve_success, Toast.LENGTH_LONG).show();
				Intent intent = new Intent("refresh_list");
				sendBroadcast(intent);
				}
				else {
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.string_delete_resolve_failed), mRet), Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(getApplicationContext(), R.string.retry_networkjob, Toast.LENGTH_LONG).show();
			}
			// The progress dismiss call comes last, after the outcome toast, and pairs with
			// showProgressDlg in onPreExecute.
			mPgdManager.dismissLoginProgressDlg();
		}

		@Override
		protected void onPreExecute()
		{
			mPgdManager.showProgressDlg(SmsActivity.this, getString(R.string.string_submit_data));
		}
	}

	/**
	 * Builds and shows a new confirmation each call. Only OK creates a fresh
	 * DomainResolveDeleteTask, because an AsyncTask instance can execute just once.
	 */
	public void showDomainResolveDeleteDialog(final JSONObject info) {
		new AlertDialog.Builder(SmsActivity.this)
		.setTitle(R.string.warning)
		.setMessage(R.string.confirm_to_delete)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DomainResolveDeleteTask(info).execute();
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}
}
