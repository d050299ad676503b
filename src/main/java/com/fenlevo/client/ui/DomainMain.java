/*
 * Hosts the domain search, purchase and domain-panel screens in one activity by swapping fragments
 * into R.id.menu_frame through changeContent, which also sets the title text and an optional
 * action button. initView loads the menu labels from string arrays into group and child.
 * showChildView routes a (group, child) pair to showDomainView or showDomainPanelView; the panel
 * path first checks the domain login state held by NetworkJob and, when not logged in, shows
 * DomainLoginFragment with the requested target passed to setNextView. The selected positions are
 * written to the saved-instance bundle and read back in onCreate. Deleting a resolve record runs
 * as an AsyncTask that shows a progress dialog, calls NetworkJob off the UI thread and reports the
 * outcome with toasts and a "refresh_list" broadcast.
 */
package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.domain.DomainBatchSearchFragment;
import com.fenlevo.client.domain.DomainBuyFragment;
import com.fenlevo.client.domain.DomainSearchFragment;
import com.fenlevo.client.domainpanel.DomainLoginFragment;
import com.fenlevo.client.domainpanel.DomainModifyDNSFragment;
import com.fenlevo.client.domainpanel.DomainModifyPwdFragment;
import com.fenlevo.client.domainpanel.DomainResolveFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainMain extends FragmentActivity {
	private static final int DIALOG_QUIT = 111;
	public static final int DIALOG_LOGIN = 222;
	public static final int DIALOG_LOGOUT = 333;
	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";
	
	/**
	 * Lookup table consulted by changeContent, keyed by fragment class name; a miss makes
	 * changeContent build a new instance by reflection.
	 */
	private Map mFragmentList = new HashMap();
	private TextView mTitle = null;
	protected LinearLayout mLlAction = null;
	private TextView mTvAction = null;
	private FrameLayout mBack2Menu = null;
	ProgressDialogManager mPgdManager = null;
	
	/**
	 * Top-level menu labels, replaced by initView with one of two string arrays depending on
	 * mIsLogin.
	 */
	public List group = new ArrayList();
	/**
	 * Maps a group index to that group's list of child labels; showDomainView reads titles from
	 * entry 0, e.g. child.get(0).get(1) is used as the batch search title.
	 */
	public SparseArray child = new SparseArray();
	
	private boolean mIsLogin = false;
	/**
	 * Selected menu position, saved in onSaveInstanceState and restored in onCreate; initView
	 * resets it to 0,0 when the group index no longer fits.
	 */
	public int mSelectedGroup = 0;
	public int mSelectedChild = 0;

	/**
	 * Uses the fragment from mFragmentList, or else builds one by class name and marks it retained
	 * across configuration changes. A null listener hides the action area entirely; otherwise
	 * action and listener are applied to the action text. The transaction replaces whatever was
	 * shown before.
	 */
	final void changeContent(String fragCls, String title, String action,
			OnClickListener listener) { 
		Fragment newContent = (Fragment) mFragmentList.get(fragCls);

		if (newContent == null) {
			newContent = newFragment(fragCls);
			newContent.setRetainInstance(true);
		}

		// Set action
		if (listener == null) {
			mLlAction.setVisibility(View.GONE);
		} else {
			mLlAction.setVisibility(View.VISIBLE);
			mTvAction.setText(action);
			mTvAction.setOnClickListener(listener);
		}
		
		// Set title
		mTitle.setText(title);

		// Switch layout, but do not change backstack
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, newContent).commit();
	}
	
	private void initView() {
		Resources res = getResources();
		
        String[] groupArray = null;
        // mIsLogin chooses between the panel group labels and the plain domain group labels, so
        // the group count can differ between the two cases.
        groupArray = mIsLogin ? res.getStringArray(R.array.domain_panel_group) : res.getStringArray(R.array.domain_group);
        group = Arrays.asList(groupArray);

        String[] domain_child = res.getStringArray(R.array.domain_child);
        String[] domain_panel_child = res.getStringArray(R.array.domain_panel_child);
        String[] mydomain_child = res.getStringArray(R.array.mydomain_child);
        String[] buy_child = res.getStringArray(R.array.buy_child);
        String[] domain_pwd_child = res.getStringArray(R.array.domain_pwd_child);
        String[] domain_dns_child = res.getStringArray(R.array.domain_dns_child);
        String[] domain_resolve_child = res.getStringArray(R.array.domain_resolve_child);

        // All seven child lists are stored under keys 0 to 6 whatever the size of group, so child
        // entries can exist for groups that are not shown.
        child.put(0, Arrays.asList(domain_child));
        child.put(1, Arrays.asList(domain_panel_child));
        child.put(2, Arrays.asList(domain_pwd_child));
        child.put(3, Arrays.asList(domain_dns_child));
        child.put(4, Arrays.asList(domain_resolve_child));
        child.put(5, Arrays.asList(mydomain_child));
        child.put(6, Arrays.asList(buy_child));

        // Clamps a restored selection; e.g. a saved group of 3 with only 2 groups loaded gives 3 >
        // 1, so both group and child go back to 0.
        if (mSelectedGroup > (group.size() - 1)) {
        	mSelectedGroup = 0;
        	mSelectedChild =0;
        }
	}
	
	/**
	 * Instantiates a fragment through its public no-argument constructor; any failure (unknown
	 * class, no such constructor, wrong type) is logged and null is returned.
	 */
	public static Fragment newFragment(String className)		{
		Fragment newFragment = null;
		try {
			newFragment = (Fragment) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e("Instance class " + className + " error", e);
		}
		
		return newFragment;
	}
	
	private void setSelectedPos(int pos_group, int pos_child) {
		mSelectedGroup = pos_group;
		mSelectedChild = pos_child;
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
		setContentView(R.layout.domain_main);
		
		mPgdManager = new ProgressDialogManager();
		
        // Restoring the positions before initView lets initView check them against the freshly
        // loaded group list.
        if (savedInstanceState != null) {
        	int pos_group = savedInstanceState.getInt(SELECTED_GROUP);
        	int pos_child = savedInstanceState.getInt(SELECTED_CHILD);
        	Log.d("saved group: " + pos_group + ", child: " + pos_child);
        	setSelectedPos(pos_group, pos_child);
        }
        
        // Must run before the action listener below is used, since that listener reads the child
        // lists that initView fills.
        initView();
		
		mTitle = (TextView) findViewById(R.id.tv_title);
		mLlAction = (LinearLayout) findViewById(R.id.ll_action);
		mTvAction = (TextView) findViewById(R.id.tv_action);
		
		mBack2Menu = (FrameLayout) findViewById(R.id.fl_back);
		mBack2Menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Starts on the single-domain search screen, whose action button switches to batch search
		// with the title taken from child list 0, index 1.
		changeContent(DomainSearchFragment.class.getName(), getString(R.string.domain_search), getString(R.string.action_domain_batch_search), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDomainView(1, (String) ((List) child.get(0)).get(1));
			}
		});
	}

	/**
	 * Builds one of three confirmation dialogs by id and returns null for any other id. Quitting
	 * logs out of NetworkJob and finishes the activity; the login dialog opens LoginActivity; the
	 * logout dialog logs out but keeps the activity open. The "no" buttons do nothing beyond
	 * closing the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch(id) {
		case DIALOG_QUIT:
			dialog = new AlertDialog.Builder(DomainMain.this).setTitle(R.string.dialog_title_tip)
					.setMessage(R.string.dialog_exit_query)
					.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NetworkJob.getInstance().setLogOut();
							finish();
						}
					}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			break;
		case DIALOG_LOGIN:
			dialog = new AlertDialog.Builder(DomainMain.this).setTitle(R.string.dialog_title_tip)
					.setMessage(R.string.dialog_login)
		            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		                    startActivity(intent);
		                }
		            })
		            .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {

		                }
		            })
		           .create();
			
			break;
		case DIALOG_LOGOUT:
			dialog = new AlertDialog.Builder(DomainMain.this).setTitle(R.string.dialog_title_tip)
			.setMessage(R.string.exit_query)
            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	NetworkJob.getInstance().setLogOut();
                }
            })
            .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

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
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
        // The superclass call comes first so the framework's own state is saved before the two
        // selection positions are added.
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_GROUP, mSelectedGroup);
        outState.putInt(SELECTED_CHILD, mSelectedChild);
	}
	
	/**
	 * Group 0 is the domain screens and group 1 the domain panel; any other group index is
	 * ignored.
	 */
	public void showChildView(int pos_group, int pos_child, String title) {
		switch (pos_group) {
		case 0:
			showDomainView(pos_child, title);
			break;
		case 1:
			showDomainPanelView(pos_child, title);
			break;
		default:
			break;
		}
	}
	
	public void showDomainPanelView(final int pos, final String title)	{
		// Clears the domain-panel session, then shows the login fragment, passing the same pos and
		// title to setNextView as the not-logged-in path below.
		OnClickListener logoutListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NetworkJob.getInstance().setDomainLogOut();
				DomainLoginFragment.setNextView(pos, title);
				changeContent(DomainLoginFragment.class.getName(), getString(R.string.domain_panel_login), null, null);			
			}
		};	

		// Check login status
		if (!NetworkJob.getInstance().isDomainLogin())	{
			Toast.makeText(getApplicationContext(), R.string.dlg_domain_not_login, Toast.LENGTH_LONG).show();
			
			DomainLoginFragment.setNextView(pos, title);
			changeContent(DomainLoginFragment.class.getName(), getString(R.string.domain_panel_login), null, null);
		} else {
			String action = getString(R.string.domain_panel_logout);
			
			// Positions 0, 1 and 2 open the password, DNS and resolve screens, each with the
			// logout action; any other position leaves the current content unchanged.
			switch (pos) {
			case 0:				
				changeContent(DomainModifyPwdFragment.class.getName(), title, action, logoutListener);
				break;
			case 1:
				changeContent(DomainModifyDNSFragment.class.getName(), title, action, logoutListener);
				break;
			case 2:
				changeContent(DomainResolveFragment.class.getName(), title, action, logoutListener);
				break;
			}
		}
	}
	
	/**
	 * Asks for confirmation and, on "yes", starts a new DomainResolveDeleteTask for the given
	 * record; each confirmation runs its own task instance.
	 */
	public void showDomainResolveDeleteDialog(final JSONObject info)	{
		new AlertDialog.Builder(DomainMain.this).setTitle(R.string.dialog_title_tip)
		.setMessage(R.string.domain_panel_resolve_delete_confirm)
        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	new DomainResolveDeleteTask(info).execute();
            }
        })
        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).create().show();
	}

	public void showDomainView(int pos, final String title) {
		// Positions 0 and 1 are the simple and batch search screens, whose action buttons switch
		// to each other; 2 and 3 show login and purchase with no action; other values do nothing.
		switch (pos) {
		case 0:
			changeContent(DomainSearchFragment.class.getName(), title, getString(R.string.action_domain_batch_search), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDomainView(1, (String) ((List) child.get(0)).get(1));
				}
			});
			break;
		case 1:
			changeContent(DomainBatchSearchFragment.class.getName(), title, getString(R.string.action_domain_simply_search), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDomainView(0, (String) ((List) child.get(0)).get(0));
				}
			});
			break;
		case 2:
			changeContent(DomainLoginFragment.class.getName(), title, null, null);
			break;
		case 3:
			changeContent(DomainBuyFragment.class.getName(), title, null, null);
			break;
		}
	}
	
	/**
	 * Runs the deletion off the UI thread; doInBackground stores the server reply in mRet instead
	 * of returning it, and onPostExecute reads mRet back on the UI thread.
	 */
	class DomainResolveDeleteTask extends AsyncTask<Integer, Integer, String> {
		private String mRet = null;
		private JSONObject mInfo = null;
		
		public DomainResolveDeleteTask(JSONObject info)	{
			this.mInfo = info;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background call, so the progress dialog is visible
			// for the whole request.
			mPgdManager.showProgressDlg(DomainMain.this, getString(R.string.dialog_loading));
		}
		
		@Override
		protected String doInBackground(Integer... params) {
	        // The record must have the keys dtype, dname, dnetid and ddest; a missing key throws
	        // JSONException, mRet stays null and the failure toast is shown.
	        try {
				mRet = NetworkJob.getInstance().DomainDeleteResolve(mInfo.getString("dtype"), 
						mInfo.getString("dname"), 
						mInfo.getString("dnetid"), 
						mInfo.getString("ddest"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Refresh user info
			NetworkJob.getInstance().startGetUserInfoTask();
			
			// Three outcomes: the string "true" means success and triggers the "refresh_list"
			// broadcast, any other non-null reply is formatted into the tip message, and null
			// means the call failed or never ran.
			if (mRet != null)	{
				if ("true".equals(mRet))	{
					Toast.makeText(getApplicationContext(), R.string.domain_resolve_del_success, Toast.LENGTH_LONG).show();
					
					Intent intent = new Intent("refresh_list");
					sendBroadcast(intent);
				} else {
					Toast.makeText(getApplicationContext(), String.format(getString(R.string.domain_resolve_del_tip), mRet), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.domain_resolve_del_fail, Toast.LENGTH_LONG).show();
			}

			// The progress dialog is dismissed only after the result toast has been queued.
			mPgdManager.dismissLoginProgressDlg();
		}
	}
	
}
