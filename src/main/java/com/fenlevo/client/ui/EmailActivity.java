/*
 * Hosts an EmailFragment beside a sliding menu under a title bar, and offers a delete flow for
 * domain resolve records plus login-related dialogs. onCreate places the fragment, wires the title
 * views and back button, and on first creation sets the title through changeContent with no
 * action. The selected group and child positions go into the saved state and come back in
 * onCreate. A delete runs from showDomainResolveDeleteDialog into DomainResolveDeleteTask, which
 * calls NetworkJob off the UI thread and then reports the outcome with a toast and, on success, a
 * refresh_list broadcast. onCreateDialog builds each dialog by its id.
 */
package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.email.EmailFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailActivity extends SlidingFragmentActivity {

	/**
	 * Set to retain its instance across configuration changes in onCreate.
	 */
	private EmailFragment mFragment;
	private int group_item;

	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";

	private int child_item;
	/**
	 * Id of the sign-out dialog in onCreateDialog, whose OK button logs out and closes this
	 * activity.
	 */
	private static final int DIALOG_QUIT = 111;
	// 未登陆的提示提示框
	public static final int DIALOG_LOGIN = 222;
	// 退出登陆提示框
	public static final int DIALOG_LOGOUT = 333;
	private FrameLayout mBack2Menu = null;
	private TextView mTitle = null;
	protected LinearLayout mLlAction = null;
	private TextView mTvAction = null;

	ProgressDialogManager mPgdManager = null;
	/**
	 * Group titles, replaced in initView by one of two string arrays chosen by mIsLogin.
	 */
	public List group = new ArrayList();
	/**
	 * Child title lists keyed by group index 0 to 6, each read from its own string array.
	 */
	public SparseArray child = new SparseArray();

	private boolean mIsLogin = false;

	/**
	 * Selected menu position, written to the saved state and restored in onCreate.
	 */
	public int mSelectedGroup = 0;
	public int mSelectedChild = 0;

	/*
	 * Sets the title and the optional title action, then shows the content.
	 */
	private void changeContent(String fClassName, String title,
			String actionText, View.OnClickListener actionListener) {
		// A null listener hides the whole action area, so actionText is ignored unless a listener is
		// given.
		if (actionListener == null) {
			mLlAction.setVisibility(View.GONE);
		} else {
			mLlAction.setVisibility(View.VISIBLE);
			mTvAction.setText(actionText);
			mTvAction.setOnClickListener(actionListener);
		}
		mTitle.setText(title);
		showContent(); // also need to invoke this method to display fragments

	}

	private void initView() {
		Resources r = getResources();
		group = mIsLogin ? Arrays.asList(r
				.getStringArray(R.array.my_center_group_login)) : Arrays
				.asList(r.getStringArray(R.array.my_center_group_no_login));

		child.put(0,
				Arrays.asList(r.getStringArray(R.array.my_center_domain_child)));
		child.put(1,
				Arrays.asList(r.getStringArray(R.array.my_center_ddns_child)));
		child.put(2,
				Arrays.asList(r.getStringArray(R.array.my_center_email_child)));
		child.put(3,
				Arrays.asList(r.getStringArray(R.array.my_center_vip_child)));
		child.put(4,
				Arrays.asList(r.getStringArray(R.array.my_center_safe_child)));
		child.put(5,
				Arrays.asList(r.getStringArray(R.array.my_center_bonus_child)));
		child.put(6,
				Arrays.asList(r.getStringArray(R.array.my_center_more_setting)));

		// Clamps a selection past the end of the group list. For example, with 5 groups a stored
		// group of 6 resets both indices to 0, because the child index belonged to the old group.
		if (mSelectedGroup > group.size() - 1) {
			mSelectedGroup = 0;
			mSelectedChild = 0;
		}
	}

	private void setSelectedPos(int groupPosition, int childPosition) {
		mSelectedGroup = groupPosition;
		mSelectedChild = childPosition;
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
		setBehindContentView(R.layout.profile_menu_frame);

		mPgdManager = new ProgressDialogManager();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		mFragment = new EmailFragment();
		
		mFragment.setRetainInstance(true);
		// Restores the positions that onSaveInstanceState stored under the same keys.
		if (savedInstanceState != null) {
			group_item = savedInstanceState.getInt(SELECTED_GROUP);
			child_item = savedInstanceState.getInt(SELECTED_CHILD);
			Log.d("saved group: " + group + ", child: " + child);
			setSelectedPos(group_item, child_item);
		}

		// The new fragment goes into the frame only on first creation; after recreation the
		// FragmentManager restores the fragment that was already there.
		if (savedInstanceState == null) {
			transaction.replace(R.id.profile_menu_frame, mFragment);
		}
		transaction.commit();

		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.title_dynamic);

		mTitle = (TextView) findViewById(R.id.title_text);
		mLlAction = (LinearLayout) findViewById(R.id.title_action_and_line);
		mTvAction = (TextView) findViewById(R.id.title_action);

		mBack2Menu = (FrameLayout) findViewById(R.id.back_to_menu);
		mBack2Menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back control just closes this activity rather than opening the menu.
				finish();
			}
		});
		// Keeps the soft keyboard hidden when the window gains focus.
		this.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Runs only on first creation: it sets the fixed title and, with a null listener, hides
		// the action area.
		if (savedInstanceState == null) {
			changeContent(EmailFragment.class.getName(),
					"企业邮局", null, null);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_GROUP, mSelectedGroup);
		outState.putInt(SELECTED_CHILD, mSelectedChild);
	}

	/**
	 * Static nested task that holds its activity in a field, using it for the progress dialog, the
	 * toasts and the broadcast.
	 */
	static class DomainResolveDeleteTask extends AsyncTask<Integer, Void, String> {
		private String mRet = null;
		private JSONObject mInfo = null;
		final EmailActivity activity;

		public DomainResolveDeleteTask(EmailActivity activity, JSONObject o) {
			this.activity = activity;
			mInfo = o;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the loading dialog is up while the
			// request runs.
			activity.mPgdManager.showProgressDlg(
					activity,
					activity.getString(R.string.loading));
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The server reply is kept in mRet and null is returned, so onPostExecute reads mRet,
			// not its parameter. A JSONException from any of the four keys leaves mRet null.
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
		protected void onPostExecute(String result) {
			// Starts a user info refresh first, whatever the delete outcome.
			NetworkJob.getInstance().startGetUserInfoTask();

			// Three outcomes: no reply gives data_fail, "true" gives the success toast and
			// broadcast, and any other reply is formatted into the error message.
			if (mRet != null) {
				if ("true".equals(mRet)) {
					Toast.makeText(activity.getApplicationContext(),
							R.string.after_deleteresolve, Toast.LENGTH_LONG).show();
					// 设置action，用来在解析列表中，受到广播后，刷新解析列表
					Intent in = new Intent("refresh_list");  
					activity.sendBroadcast(in);
				} else {
					Toast.makeText(activity.getApplicationContext(),
							String.format(activity.getString(R.string.after_deleteresolve_error), mRet),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(activity.getApplicationContext(),
						R.string.data_fail, Toast.LENGTH_LONG).show();
			}
			// Reached in every branch, so the loading dialog is always dismissed.
			activity.mPgdManager.dismissLoginProgressDlg();
		}
	}

	public void showDomainResolveDeleteDialog(final JSONObject o) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.tip)
				.setMessage(R.string.whether_ready_deleteresolve)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The delete runs only from the positive button; the JSON object
								// is handed to the task unchanged.
								new DomainResolveDeleteTask(EmailActivity.this, o).execute();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	@Override
	public void onResume() {
		super.onResume();

		NetworkJob.getInstance().isLogin();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An unknown id leaves this null, so no dialog is created.
		Dialog dialog = null;

		switch (id) {
		case DIALOG_QUIT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.sign_out)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Logs out and closes this activity, unlike DIALOG_LOGOUT,
									// which only logs out.
									NetworkJob.getInstance().setLogOut();
									finish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_LOGIN:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.no_logined)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Opens LoginActivity on top; this activity stays in the back
									// stack.
									Intent intent = new Intent(
											getApplicationContext(),
											LoginActivity.class);
									EmailActivity.this.startActivity(intent);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_LOGOUT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.logout_confirm)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									NetworkJob.getInstance().setLogOut();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		default:
		}
		return dialog;
	}

}
