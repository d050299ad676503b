/*
 * Hosts BzjzFragment inside a sliding-menu activity, with a custom title bar holding a title, an
 * optional action button and a back control that finishes the activity. The selected group and
 * child are saved in onSaveInstanceState and read back in onCreate. Managed dialogs handle quit,
 * login prompt and logout. showDomainResolveDeleteDialog asks for confirmation and then runs
 * DomainResolveDeleteTask, which uses this activity's mPgdManager for its progress dialog.
 */
package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.buildSite.BzjzFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class BzjzActivity extends SlidingFragmentActivity {

	/**
	 * Ids handled in onCreateDialog; any other id yields a null dialog.
	 */
	private static final int DIALOG_QUIT = 111;
	public static final int DIALOG_LOGIN = 222;
	public static final int DIALOG_LOGOUT = 333;

	private BzjzFragment mFragment;
	private FrameLayout mBack2Menu = null;
	private TextView mTitle = null;
	protected LinearLayout mLlAction = null;
	private TextView mTvAction = null;
	/**
	 * Package-visible so DomainResolveDeleteTask can show and dismiss its progress dialog through
	 * it.
	 */
	ProgressDialogManager mPgdManager = null;
	
	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";
	private int group_item, child_item;
	
	/**
	 * Group labels for the menu; child maps each group index 0 to 6 to that group's list of child
	 * labels, both filled in initView.
	 */
	public List group = new ArrayList();
	public SparseArray child = new SparseArray();
	private boolean mIsLogin = false;
	
	public int mSelectedGroup = 0;
	public int mSelectedChild = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The behind view holds buildsite_content_container, so it must be set before the
		// transaction below puts the fragment there.
		setBehindContentView(R.layout.buildsite_content_fragment);
		mPgdManager = new ProgressDialogManager();
		// set the Above View Fragment
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mFragment = new BzjzFragment();
		mFragment.setRetainInstance(true);
		// On recreation the fragment manager restores the fragment that was committed before, so
		// the replace runs only on first creation. Only the saved selection is restored here.
		if (savedInstanceState != null) {
			group_item = savedInstanceState.getInt(SELECTED_GROUP);
			child_item = savedInstanceState.getInt(SELECTED_CHILD);
			Log.d("saved group: " + group + ", child: " + child);
			setSelectedPos(group_item, child_item);
		} else {
			transaction.replace(R.id.buildsite_content_container, mFragment);
		}
		transaction.commit();

		// The title views live in custom_title, so they can only be looked up after this
		// setContentView.
		setContentView(R.layout.custom_title);
		mTitle = (TextView) findViewById(R.id.buildsite_title);
		mLlAction = (LinearLayout) findViewById(R.id.ll_buildsite_action);
		mTvAction = (TextView) findViewById(R.id.buildsite_action);
		mBack2Menu = (FrameLayout) findViewById(R.id.buildsite_back2menu);
		mBack2Menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Keeps the soft keyboard hidden whenever this window is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		if (savedInstanceState == null) {
			String title = "标准建站";
			// A null listener hides the action row, so the first screen shows only the title.
			changeContent(BzjzFragment.class.getName(), title, null, null);
		}
	}
	
	private void changeContent(String contentName, String title, String actionName,
			View.OnClickListener onClickListener) {
		// The action row shows only when a listener is given; otherwise its old text and listener
		// are left in place but hidden.
		if (onClickListener == null) {
			mLlAction.setVisibility(View.GONE);
		} else {
			mLlAction.setVisibility(View.VISIBLE);
			mTvAction.setText(actionName);
			mTvAction.setOnClickListener(onClickListener);
		}
		mTitle.setText(title);
		// Switches the sliding menu back to the content view after the title is updated.
		showContent();
	}
	
	/**
	 * Raw List and SparseArray types need the unchecked suppression. The lists come from
	 * Arrays.asList, so they are fixed-size: add or remove on them throws
	 * UnsupportedOperationException.
	 */
	@SuppressWarnings("unchecked")
	private void initView() {
		
		Resources res = getResources();
		
		if (mIsLogin) {
			String gs[] = res.getStringArray(R.array.buildsite_group_array);
			group = Arrays.asList(gs);
		} else {
			String gs[] = res
					.getStringArray(R.array.buildsite_group_array_outline);
			group = Arrays.asList(gs);
		}

		// All seven child arrays load whichever group array was chosen, keyed 0 to 6.
		String cs0[] = res.getStringArray(R.array.buildsite_group0_child_array);
		child.put(0, Arrays.asList(cs0));
		
		String cs1[] = res.getStringArray(R.array.buildsite_group1_child_array);
		child.put(1, Arrays.asList(cs1));
		
		String cs2[] = res.getStringArray(R.array.buildsite_group2_child_array);
		child.put(2, Arrays.asList(cs2));
		
		String cs3[] = res.getStringArray(R.array.buildsite_group3_child_array);
		child.put(3, Arrays.asList(cs3));
		
		String cs4[] = res.getStringArray(R.array.buildsite_group4_child_array);
		child.put(4, Arrays.asList(cs4));
		
		String cs5[] = res.getStringArray(R.array.buildsite_group5_child_array);
		child.put(5, Arrays.asList(cs5));
		
		String cs6[] = res.getStringArray(R.array.buildsite_group6_child_array);
		child.put(6, Arrays.asList(cs6));

		// Resets a selection that is past the end of the group list; for example, a saved group 5
		// with only 4 groups falls back to group 0, child 0.
		if (mSelectedGroup > group.size() - 1) {
			mSelectedGroup = 0;
			mSelectedChild = 0;
		}
	}
	
	private void setSelectedPos(int g, int c) {
		mSelectedGroup = g;
		mSelectedChild = c;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checks the login state with NetworkJob on every resume; the returned value is not read
		// here.
		NetworkJob.getInstance().isLogin();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_QUIT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dlg_info)
					.setMessage(R.string.logout)
					.setPositiveButton(R.string.dlg_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// 点击“确定”后安全退出
									NetworkJob.getInstance()
											.setLogOut();
									BzjzActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.dlg_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// 点击“返回”后什么操作也不执行
								}
							}).create();
			break;
		case DIALOG_LOGIN:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dlg_info)
					.setMessage(R.string.login_ontology_prompt)
					.setPositiveButton(R.string.dlg_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// Opens the login screen; this activity stays underneath.
									Intent intent = new Intent(
											getApplicationContext(),
											LoginActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(R.string.dlg_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// 点击“返回”后什么操作也不执行
								}
							}).create();
			break;
		case DIALOG_LOGOUT:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dlg_info)
					.setMessage(R.string.logout_true_prompt)
					.setPositiveButton(R.string.dlg_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// 点击“确定”后安全退出
									NetworkJob.getInstance()
											.setLogOut();
								}
							})
					.setNegativeButton(R.string.dlg_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									// 点击“返回”后什么操作也不执行
								}
							}).create();
			break;
		default:
			break;
		}

		return dialog;

	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back under the same keys in onCreate to restore the selection.
        savedInstanceState.putInt(SELECTED_GROUP, mSelectedGroup);
        savedInstanceState.putInt(SELECTED_CHILD, mSelectedChild);
    }
	public void doPositiveClick() {
		Log.i("Positive click!");
	}

	public void doNegativeClick() {
		Log.i("Negative click!");
	}

	/**
	 * obj must hold "dtype", "dname", "dnetid" and "ddest" for the task. The dialog is shown
	 * directly rather than managed, so it is not rebuilt if the activity is recreated, and nothing
	 * runs unless OK is pressed.
	 */
	public void showDomainResolveDeleteDialog(final JSONObject obj) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dlg_info)
				.setMessage(R.string.domainresolve_dlg_delete)
				.setPositiveButton(R.string.dlg_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								new DomainResolveDeleteTask(
										BzjzActivity.this, obj).execute();
							}
						})
				.setNegativeButton(R.string.dlg_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
	}
}
