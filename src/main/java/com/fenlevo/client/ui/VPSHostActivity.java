/*
 * Presents the VPS host section as a sliding-menu screen. VPSHostFragment sits in the menu frame
 * behind the content, and the content is a title bar whose back area closes the activity. The
 * selected menu group and child are kept in two fields, saved in onSaveInstanceState and restored
 * in onCreate. Quit, login and logout confirmation dialogs are built on demand by id. Deleting a
 * domain resolve record goes through a confirmation dialog and then DomainResolveDeleteTask, which
 * calls NetworkJob off the main thread, reports by toast and broadcasts "refresh_list" on success.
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
import com.fenlevo.client.host.VPSHostFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VPSHostActivity extends SlidingFragmentActivity {
	/**
	 * A new one is created on every onCreate but added to the menu frame only when there is no
	 * saved state; setRetainInstance keeps the added instance across configuration changes.
	 */
	private VPSHostFragment mFragment;

	private FrameLayout mBack2Menu = null;
	private TextView mTitle = null;
	/**
	 * Right-hand action area of the title bar; changeContent hides it when no listener is given.
	 */
	protected LinearLayout mLlAction = null;
	private TextView mTvAction = null;

	/**
	 * Shows and dismisses the progress dialog around DomainResolveDeleteTask.
	 */
	ProgressDialogManager mPgdManager = null;
	/**
	 * Ids for the dialog framework; onCreateDialog maps each one to its own dialog.
	 */
	private static final int DIALOG_QUIT = 111;
	public static final int DIALOG_LOGIN = 222;
	public static final int DIALOG_LOGOUT = 333;

	/**
	 * Menu group titles; initView replaces the list with the logged-in or logged-out array.
	 */
	public List group = new ArrayList(); // 组列表
	/**
	 * Child title lists keyed by group index 0 to 6.
	 */
	public SparseArray child = new SparseArray(); // 子列表

	/**
	 * Decides which group array initView loads; it starts false.
	 */
	private boolean mIsLogin = false;
	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate.
	 */
	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";

	/*** 当前点击的组 */
	public int mSelectedGroup = 0;
	/*** 当前点击的组中的子项 */
	public int mSelectedChild = 0;

	/**
	 * Raw values read back from the saved bundle before setSelectedPos copies them into the
	 * selection fields.
	 */
	private int group_item, child_item;

	/*** 一级菜单处理方法 */
	private void initView() {
		Resources res = getResources();
		group = Arrays.asList(mIsLogin ? res
				.getStringArray(R.array.host_groups_logined)
				: res.getStringArray(R.array.host_groups));

		// Child lists are filled for seven groups whatever the size of the group array.
		child.put(0, Arrays.asList(res
				.getStringArray(R.array.host_group_child_one)));

		child.put(1, Arrays.asList(res
				.getStringArray(R.array.host_group_child_two)));

		child.put(2, Arrays.asList(res
				.getStringArray(R.array.host_group_child_three)));

		child.put(3, Arrays.asList(res
				.getStringArray(R.array.host_group_child_four)));

		child.put(4, Arrays.asList(res
				.getStringArray(R.array.host_group_child_five)));

		child.put(5, Arrays.asList(res
				.getStringArray(R.array.host_group_child_six)));

		child.put(6, Arrays.asList(res
				.getStringArray(R.array.host_group_child_seven)));

		// Resets the selection when the saved group no longer exists: with five groups the last
		// index is 4, so a saved group of 6 sets both group and child back to 0.
		if (mSelectedGroup > group.size() - 1) {
			mSelectedGroup = 0;
			mSelectedChild = 0;
		}
	}

	private void setSelectedPos(int group, int children) {
		mSelectedGroup = group;
		mSelectedChild = children;
	}

	/**
	 * 更换主内容
	 */
	private void changeContent(String clsName, String title, String rightName,
			View.OnClickListener listener) {
		// A null listener hides the action area and leaves a title-only bar; otherwise the area
		// shows rightName and runs the listener on click.
		if (null == listener) {
			mLlAction.setVisibility(View.GONE);

		} else {
			mLlAction.setVisibility(View.VISIBLE);
			mTvAction.setText(rightName);
			mTvAction.setOnClickListener(listener);
		}

		mTitle.setText(title);
		// showContent from the sliding base class brings the content view forward after the title
		// is set.
		showContent();
	}

	public void doPositiveClick() {
		Log.i("Positive click!");
	}

	public void doNegativeClick() {
		Log.i("Negative click!");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu layout is set before the transaction because the fragment goes into its
		// menu_frame container.
		setBehindContentView(R.layout.layout_menu);
		mPgdManager = new ProgressDialogManager();
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mFragment = new VPSHostFragment();
		mFragment.setRetainInstance(true);
		// On recreation the fragment manager restores the fragment added earlier, so this branch
		// only reads the saved selection and places no new fragment.
		if (savedInstanceState != null) {
			group_item = savedInstanceState.getInt(SELECTED_GROUP);
			child_item = savedInstanceState.getInt(SELECTED_CHILD);
			Log.d("saved group: " + group + ", child: " + child);
			setSelectedPos(group_item, child_item);
		} else {
			t.replace(R.id.menu_frame, mFragment);
		}
		// Committed in both branches; in the restore branch the transaction holds nothing.
		t.commit();

		setContentView(R.layout.c_title_layout);

		mTitle = (TextView) findViewById(R.id.c_tv_title);
		mLlAction = (LinearLayout) findViewById(R.id.c_ll_action);
		mTvAction = (TextView) findViewById(R.id.c_tv_action);

		mBack2Menu = (FrameLayout) findViewById(R.id.c_fl_back);
		// The back area closes the activity rather than opening the menu.
		mBack2Menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Keeps the soft keyboard hidden when the window opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs only on first creation; a recreated activity skips this call that sets the title
		// and action area.
		if (savedInstanceState == null) {
			changeContent(VPSHostFragment.class.getName(), "VPS主机", null, null);
		}

	}

	/**
	 * 弹出对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids leave dialog null, and null is returned.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_QUIT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.sys_dlg_title)
					.setMessage(R.string.sys_dlg_content_quit)
					.setPositiveButton(R.string.sys_dlg_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Quit logs out first and then closes the activity; the logout
									// dialog below logs out but keeps the activity open.
									NetworkJob.getInstance().setLogOut();
									finish();
								}
							})
					.setNegativeButton(R.string.sys_dlg_btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_LOGIN:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.sys_dlg_title)
					.setMessage(R.string.sys_dlg_content_login)
					.setPositiveButton(R.string.sys_dlg_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Login opens from the application context as a new screen,
									// and this activity stays underneath.
									Intent intent = new Intent(
											getApplicationContext(),
											LoginActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.sys_dlg_btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		case DIALOG_LOGOUT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.sys_dlg_title)
					.setMessage(R.string.sys_dlg_content_logout)
					.setPositiveButton(R.string.sys_dlg_btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									NetworkJob.getInstance().setLogOut();
								}
							})
					.setNegativeButton(R.string.sys_dlg_btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs NetworkJob's login check each time the activity returns to the foreground,
		// including after LoginActivity closes.
		NetworkJob.getInstance().isLogin();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Uses the same keys onCreate reads, so the selection survives recreation.
		savedInstanceState.putInt(SELECTED_GROUP, mSelectedGroup);
		savedInstanceState.putInt(SELECTED_CHILD, mSelectedChild);
	}

	/**
	 * info must carry dtype, dname, dnetid and ddest; the delete starts only after the user
	 * confirms.
	 */
	public void showDomainResolveDeleteDialog(final JSONObject info) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.sys_dlg_title)
				.setMessage(R.string.sys_dlg_domain_resolve_delete)
				.setPositiveButton(R.string.sys_dlg_btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new DomainResolveDeleteTask(info)
										.execute();
							}
						})
				.setNegativeButton(R.string.sys_dlg_btn_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	/**
	 * Runs the delete on a background thread and reports on the main thread; the server reply is
	 * kept in mRet instead of being returned, and onPostExecute reads it.
	 */
	class DomainResolveDeleteTask extends AsyncTask<Integer, String, String> {

		private JSONObject mInfo = null;
		/**
		 * Stays null when a key is missing from mInfo or when NetworkJob returns null; both cases
		 * lead to the send-error toast.
		 */
		private String mRet = null;

		public DomainResolveDeleteTask(JSONObject info) {
			super();
			mInfo = info;
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				mRet = NetworkJob.getInstance().DomainDeleteResolve(
						mInfo.getString("dtype"), mInfo.getString("dname"),
						mInfo.getString("dnetid"), mInfo.getString("ddest"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Shown before the background call and dismissed at the end of onPostExecute.
			mPgdManager.showProgressDlg(VPSHostActivity.this,
					getString(R.string.sys_delete));
		}

		@Override
		protected void onPostExecute(String result) {

			// User info is refreshed whatever the outcome.
			NetworkJob.getInstance().startGetUserInfoTask();
			if (null == mRet) {
				Toast.makeText(getApplicationContext(), R.string.sys_err_send,
						Toast.LENGTH_LONG).show();
			} else {
				// Only the exact string "true" counts as success; on success a "refresh_list"
				// broadcast is sent so receivers can reload.
				if ("true".equals(mRet)) {
					Toast.makeText(getApplicationContext(),
							R.string.sys_dlg_domain_resolve_delete_suc,
							Toast.LENGTH_LONG).show();
					Intent i = new Intent("refresh_list");
					sendBroadcast(i);
				} else {
					// Any other reply text is passed as the format argument of the failure
					// message.
					Toast.makeText(
							getApplicationContext(),
							String.format(
									getString(R.string.sys_dlg_domain_resolve_delete_fail),
									mRet), Toast.LENGTH_LONG).show();
				}
			}

			// Dismissed after both outcomes are handled, so the progress dialog never stays open.
			mPgdManager.dismissLoginProgressDlg();
		}
	}

}
