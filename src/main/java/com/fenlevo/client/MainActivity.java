/*
 * Runs the app's main screen: a sliding side menu holding MenuListFragment and a content frame
 * whose fragment, title and optional action button are swapped by changeContent. A tapped menu
 * entry reaches showChildView, which dispatches on group position to one show…View method per
 * group; each of these picks a screen by child position and passes the entry's label on as the
 * title. Login state lives in the NetworkJob singleton, which the quit, logout and domain panel
 * paths read or clear. The menu's selected position is saved on recreation and restored into the
 * menu fragment before it is attached. Deleting a DNS resolve record goes through a confirmation
 * dialog and a background task that reports by toast and broadcast.
 */
package com.fenlevo.client;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.buildSite.BzjzFragment;
import com.fenlevo.client.buildSite.ZnjzFragment;
import com.fenlevo.client.db.DbFragment;
import com.fenlevo.client.domain.DomainBatchSearchFragment;
import com.fenlevo.client.domain.DomainBuyFragment;
import com.fenlevo.client.domain.DomainSearchFragment;
import com.fenlevo.client.domainpanel.DomainLoginFragment;
import com.fenlevo.client.domainpanel.DomainModifyDNSFragment;
import com.fenlevo.client.domainpanel.DomainModifyPwdFragment;
import com.fenlevo.client.domainpanel.DomainResolveFragment;
import com.fenlevo.client.email.EmailFragment;
import com.fenlevo.client.host.VPSHostFragment;
import com.fenlevo.client.host.VirtualHostFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.sms.SmsFragment;
import com.fenlevo.client.ui.MenuListFragment;
import com.fenlevo.client.user.LoginActivity;
import com.fenlevo.client.user.LoginFragment;
import com.fenlevo.client.user.ModifyPasswordFragment;
import com.fenlevo.client.user.MyProductListFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity {
	/**
	 * Bundle keys for the menu's selected group and child, written in onSaveInstanceState and read
	 * back in onCreate.
	 */
	private final static String SELECTED_GROUP = "selected_group";
	private final static String SELECTED_CHILD = "selected_child";
	/**
	 * Ids passed to showDialog; onCreateDialog switches on them to build the matching dialog.
	 */
	public final static int DIALOG_LOGIN = 222;
	public final static int DIALOG_LOGOUT = 333;
	private final static int DIALOG_QUIT = 111;
	protected MenuListFragment mMenuFrag;
	private FrameLayout mBack2Menu = null;
	private TextView mTitle = null;
	protected LinearLayout mLlAction = null;
	private TextView mTvAction = null;
	ProgressDialogManager mPgdManager = null;
	/**
	 * Fragments keyed by class name; changeContent looks here first and creates a new instance
	 * only on a miss.
	 */
	private Map mFragmentList = new HashMap();

	/**
	 * Shows the fragment for className in the content frame with the given title. When listener is
	 * null the action area is hidden and txtAction is ignored; otherwise the action text gets both
	 * the label and the click handler.
	 */
	final void changeContent(final String className, String title,
			String txtAction, OnClickListener listener) {
		Fragment fragment = (Fragment) mFragmentList.get(className);
		if (fragment == null) {
			fragment = newFragment(className);
			// Keeps this fragment instance across configuration changes instead of letting the
			// fragment manager rebuild it.
			fragment.setRetainInstance(true);
		}

		if (listener == null) {
			mLlAction.setVisibility(View.GONE);
		} else {
			mLlAction.setVisibility(View.VISIBLE);
			mTvAction.setText(txtAction);
			mTvAction.setOnClickListener(listener);
		}

		mTitle.setText(title);

		// replace removes whatever fragment was in content_frame before adding this one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		// Closes the sliding menu so the new screen is visible right after a menu tap.
		showContent();
	}

	/**
	 * Loads the class by name and calls its no-argument constructor. Returns null, after logging,
	 * if the class is missing, is not a Fragment, or cannot be instantiated.
	 */
	public static Fragment newFragment(String className) {
		Fragment fragment = null;
		try {
			Class<?> classObj = Class.forName(className);
			fragment = (Fragment) classObj.newInstance();
		} catch (Exception e) {
			Log.e("Instance class " + className + " error", e);
		}
		return fragment;
	}

	public void doNegativeClick() {
		Log.i("Negative click!");
	}

	public void doPositiveClick() {
		Log.i("Positive click!");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Remove app top title
		requestWindowFeature((long) Window.FEATURE_NO_TITLE);
		mPgdManager = new ProgressDialogManager();
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();

		mMenuFrag = new MenuListFragment();

		// The saved selection is applied before the menu fragment is attached, so the menu shows
		// the restored entry from its first draw.
		if (savedInstanceState != null) {
			int group, child;
			group = savedInstanceState.getInt(SELECTED_GROUP);
			child = savedInstanceState.getInt(SELECTED_CHILD);
			Log.d("saved group: " + group + ", child: " + child);
			mMenuFrag.setSelectedPos(group, child);
		}

		t.replace(R.id.menu_frame, mMenuFrag);
		t.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Lets a swipe anywhere on the content open the menu, not only from the screen edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		setContentView(R.layout.main_content);

		mTitle = (TextView) findViewById(R.id.tvTitle);

		mLlAction = (LinearLayout) findViewById(R.id.llAction);
		mTvAction = (TextView) findViewById(R.id.tvAction);

		setSlidingActionBarEnabled(true);

		mBack2Menu = (FrameLayout) findViewById(R.id.back_to_menu);

		mBack2Menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});

		// Keeps the soft keyboard closed when the activity opens, even if a field in the first
		// screen takes focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// On recreation the fragment manager restores the content frame itself, so the default
		// domain search screen is set up only on a fresh start.
		if (savedInstanceState == null) {
			changeContent(DomainSearchFragment.class.getName(),
					getString(R.string.title_domain_search),
					getString(R.string.title_batch_search),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Takes entry 1 of menu group 0 as the batch search title, so the
							// title matches the label shown in the menu.
							showDomainView(1, (String) ((List) mMenuFrag.child.get(0)).get(1));
						}
					});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_QUIT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					// 设置标题

					.setMessage(R.string.txt_quit)
					// 设置内容
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 设置确定按钮
									// Quitting also ends the NetworkJob session before the
									// activity finishes.
									NetworkJob.getInstance().setLogOut();
									finish();
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 设置取消按钮,默认什么也不做

								}
							}).create();// 创建
			break;

		case DIALOG_LOGIN:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					// 设置标题

					.setMessage(R.string.job_need_login)
					// 设置内容
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 设置确定按钮

									// Starts the separate login screen; onResume refreshes the
									// menu's login state when the user returns.
									Intent intent = new Intent(
											getApplicationContext(),
											LoginActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 设置取消按钮,默认什么也不做

								}
							}).create();// 创建
			break;
		case DIALOG_LOGOUT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					// 设置标题

					.setMessage(R.string.confirm_logout)
					// 设置内容
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 设置确定按钮
									// Clears the server session first, then has the menu fragment
									// switch to its logged-out state.
									NetworkJob.getInstance().setLogOut();
									mMenuFrag.Logout();
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {// 设置取消按钮,默认什么也不做

								}
							}).create();// 创建
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the menu open asks to quit; back with the menu closed falls through to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSlidingMenu().isMenuShowing()) {
				showDialog(DIALOG_QUIT);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the activity, including after LoginActivity, so the menu shows a
		// login made elsewhere.
		if (NetworkJob.getInstance().isLogin())
			mMenuFrag.Login();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reads the selection straight from the menu fragment's fields; onCreate passes it to
		// setSelectedPos.
		outState.putInt(SELECTED_GROUP, mMenuFrag.mSelectedGroup);
		outState.putInt(SELECTED_CHILD, mMenuFrag.mSelectedChild);
	}

	public void showChildView(int groupPos, int childPos, String text) {
		// groupPos follows the menu's group order, 0 to 7. Any other group, or an unmatched child
		// index in the chosen method, leaves the screen unchanged.
		switch (groupPos) {
		case 0:
			showDomainView(childPos, text);
			break;
		case 1:
			showDomainPanelView(childPos, text);
			break;
		case 2:
			showHostView(childPos, text);
			break;
		case 3:
			showSiteBuildView(childPos, text);
			break;
		case 4:
			showEntEmainBuildView(childPos, text);
			break;
		case 5:
			showDBBuildView(childPos, text);
			break;
		case 6:
			showSmsView(childPos, text);
			break;
		case 7:
			showUserManagerView(childPos, text);
			break;

		}
	}

	public void showDBBuildView(int index, String text) {
		switch (index) {
		case 0:
			changeContent(DbFragment.class.getName(), text, null, null);
			break;
		}
	}

	/**
	 * Every domain panel screen requires a separate domain login held in NetworkJob.
	 */
	public void showDomainPanelView(final int index, final String text) {
		OnClickListener logout = new OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkJob.getInstance().setDomainLogOut();
				// Logging out records the requested entry, so after logging in again the login
				// fragment can return to the same screen.
				DomainLoginFragment.setNextView(index, text);
				changeContent(DomainLoginFragment.class.getName(),
						getString(R.string.title_domain_login), null, null);
			}
		};

		// Without a domain login, the request is stored through setNextView and the login screen
		// shows instead of the requested panel.
		if (!NetworkJob.getInstance().isDomainLogin()) {
			Toast.makeText(getApplicationContext(),
					R.string.domain_need_login, Toast.LENGTH_LONG).show();
			DomainLoginFragment.setNextView(index, text);
			changeContent(DomainLoginFragment.class.getName(),
					getString(R.string.title_domain_login), null, null);

		} else {
			// Each logged-in panel screen carries the domain logout button in the action area.
			String buttonText = getString(R.string.btn_logout_domain);
			switch (index) {
			case 0:
				changeContent(DomainModifyPwdFragment.class.getName(), text,
						buttonText, logout);
				break;
			case 1:
				changeContent(DomainModifyDNSFragment.class.getName(), text,
						buttonText, logout);
				break;
			case 2:
				changeContent(DomainResolveFragment.class.getName(), text,
						buttonText, logout);
				break;
			}
		}

	}

	/**
	 * Builds a new, unmanaged dialog on each call; obj must carry the resolve record fields that
	 * the delete task reads.
	 */
	public void showDomainResolveDeleteDialog(final JSONObject obj) {
		Dialog dialog = new AlertDialog.Builder(MainActivity.this).setTitle(
				R.string.app_name)
				// 设置标题

				.setMessage(R.string.confirm_delete_resolve)
				// 设置内容
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {// 设置确定按钮

								new DomainResolveDeleteTask(MainActivity.this,
										obj).execute();

							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {// 设置取消按钮,默认什么也不做

							}
						}).create();// 创建

		dialog.show();
	}

	/**
	 * Entries 0 and 1 point their action buttons at each other, so the user can flip between
	 * single and batch search; the title for the other screen is read from menu group 0.
	 */
	public void showDomainView(int index, String text) {
		switch (index) {
		case 0:
			changeContent(DomainSearchFragment.class.getName(), text,
					getString(R.string.title_batch_search), new OnClickListener() {
						@Override
						public void onClick(View v) {
							showDomainView(1, (String) ((List) mMenuFrag.child.get(0)).get(1));
						}
					});
			break;
		case 1:
			changeContent(DomainBatchSearchFragment.class.getName(), text,
					getString(R.string.title_domain_search), new OnClickListener() {
						@Override
						public void onClick(View v) {
							showDomainView(0, (String) ((List) mMenuFrag.child.get(0)).get(0));
						}
					});
			break;
		case 2:
			changeContent(DomainLoginFragment.class.getName(), text, null, null);
			break;
		case 3:
			changeContent(DomainBuyFragment.class.getName(), text, null, null);
			break;
		}
	}

	public void showEntEmainBuildView(int index, String text) {
		switch (index) {
		case 0:
			changeContent(EmailFragment.class.getName(), text, null, null);
			break;
		}
	}

	public void showHostView(int index, String text) {
		switch (index) {
		case 0:
			changeContent(VirtualHostFragment.class.getName(), text, null, null);
			break;
		case 1:
			changeContent(VPSHostFragment.class.getName(), text, null, null);
			break;
		}
	}

	/**
	 * Shows the login fragment titled with the register string, with an action button labelled for
	 * login.
	 */
	public void showLoginView() {
		changeContent(LoginFragment.class.getName(),
				getString(R.string.title_user_register),
				getString(R.string.title_user_login), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the password change entry, using the second label of menu group 7
						// (the account group) as its title.
						showUserManagerView(1, (String) ((List) mMenuFrag.child.get(7)).get(1));
					}
				});
	}

	public void showSiteBuildView(int index, String text) {
		switch (index) {
		case 0:
			changeContent(ZnjzFragment.class.getName(), text, null, null);
			break;
		case 1:
			changeContent(BzjzFragment.class.getName(), text, null, null);
			break;
		}
	}

	public void showSmsView(int index, String text) {
		switch (index) {
		case 0:
			changeContent(SmsFragment.class.getName(), text, null, null);
			break;
		}
	}

	public void showUserManagerView(int index, String text) {
		switch (index) {
		case 0:
			changeContent(MyProductListFragment.class.getName(), text, null,
					null);
			break;
		case 1:
			changeContent(ModifyPasswordFragment.class.getName(), text, null,
					null);
			break;
		case 2:
			// Logout shows a confirmation dialog instead of changing the content.
			showDialog(DIALOG_LOGOUT);
			break;
		}
	}

	/**
	 * Sends one resolve record delete request off the UI thread. The server reply is kept in mRet,
	 * and onPostExecute reads it from there, not from its result argument.
	 */
	class DomainResolveDeleteTask extends AsyncTask<Integer, Integer, String> {
		private String mRet = null;
		private JSONObject mInfo = null;
		final MainActivity activity;

		public DomainResolveDeleteTask(MainActivity act, JSONObject info) {
			activity = act;
			mInfo = info;
		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// Any of the four keys missing from mInfo throws JSONException, which leaves mRet
				// null and ends with the network error toast.
				mRet = NetworkJob.getInstance().DomainDeleteResolve(
						mInfo.getString("dtype"), mInfo.getString("dname"),
						mInfo.getString("dnetid"), mInfo.getString("ddest"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Always returns null; the reply travels through mRet.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// The user info refresh starts on every outcome, success or failure.
			NetworkJob.getInstance().startGetUserInfoTask();

			if (null != mRet) {
				// Only the exact reply "true" counts as success; on success a "refresh_list"
				// broadcast goes out. Any other reply is formatted into the error message, e.g. a
				// reply "denied" fills the placeholder of error_del_domainres.
				if ("true".equals(mRet)) {
					Toast.makeText(activity.getApplicationContext(),
							R.string.success_delete_resolve, Toast.LENGTH_LONG)
							.show();
					Intent newIntent = new Intent("refresh_list");
					activity.sendBroadcast(newIntent);
				} else {
					String strError = String.format(
							activity.getString(R.string.error_del_domainres),
							mRet);
					Toast.makeText(activity.getApplicationContext(),
							strError, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(activity.getApplicationContext(),
						R.string.net_error, Toast.LENGTH_LONG).show();
			}

			activity.mPgdManager.dismissLoginProgressDlg();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; onPostExecute ends every path by calling
			// dismissLoginProgressDlg on the same manager.
			activity.mPgdManager
					.showProgressDlg(activity, getString(R.string.delete));
		}
	}
}
