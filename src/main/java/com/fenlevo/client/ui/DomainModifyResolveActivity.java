/*
 * Hosts the domain resolve screen inside a sliding-menu activity: onCreate puts a MenuListFragment
 * in the behind menu and, through showDomainPanelView, fills the content frame with a login
 * fragment or a resolve fragment depending on whether NetworkJob reports a domain login. Deleting
 * a resolve record runs through showDomainResolveDeleteDialog, whose OK listener starts
 * DomainResolveDeleteTask. The task shows a progress dialog, sends the delete through NetworkJob
 * off the UI thread, then reports the outcome by toast and broadcasts refresh_list on success. The
 * static listener classes hold the activity reference so dialog buttons can log out, finish, or
 * open LoginActivity.
 */
package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.domainpanel.DomainLoginFragment;
import com.fenlevo.client.domainpanel.DomainResolveFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainModifyResolveActivity extends SlidingFragmentActivity
{
	
	/**
	 * Bundle keys for the menu's selected group and child, written in onSaveInstanceState and read
	 * back in onCreate.
	 */
	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";
	protected LinearLayout mLlAction = null;
    ProgressDialogManager mPgdManager = null;

	private MenuListFragment mMenuFrag;
    /**
     * Fragments keyed by class name, consulted by changeContent before it creates one by
     * reflection.
     */
    private Map mFragmentList = new HashMap();
	
	 /*
     * The group item position and child item position in main menu.
     */
	private int group_item,child_item;

	public List group = new ArrayList();
    public SparseArray  child = new SparseArray();
	
	/**
	 * Ids passed to onCreateDialog, where each one selects a single confirmation dialog.
	 */
	private static final int DIALOG_QUIT = 111;
	public static final int DIALOG_LOGOUT = 333;
	public static  final int DIALOG_LOGIN = 222;
	
	private boolean mIsLogin = false;
	
	/**
	 * Swaps the content frame to the fragment named by fragmentName, a fully qualified class name,
	 * then calls showContent to bring the content view forward over the sliding menu.
	 */
	private void changeContent(String fragmentName)
	{
		Fragment newContent  = (Fragment) mFragmentList.get(fragmentName);
		// A fresh instance is built from the class name only when the map has no entry for it.
		if(newContent==null)
		{
			newContent = newFragment(fragmentName);
			newContent.setRetainInstance(true);   //saved the Fragment across Activity
		}
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// replace removes whatever fragment currently sits in content_frame, so only one content
		// fragment is shown at a time.
		transaction.replace(R.id.content_frame,newContent);
        transaction.commit();
        showContent();
	}
	
	/**
	 * Instantiates a Fragment through its public no-argument constructor; any failure, such as an
	 * unknown class, no usable constructor, or a class that is not a Fragment, is logged and
	 * yields null.
	 */
	public static Fragment newFragment(String className){
		Fragment f = null;
        try {
	        Class fragmentClass = null;
	        fragmentClass = Class.forName(className);
	        f =  (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
	            Log.e("Instance class " + className + " error", e);
	            f = null;
        }
        return f; 
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.menu_group_domain_panel_fragment_list);
        mPgdManager = new ProgressDialogManager();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mMenuFrag = new MenuListFragment();
        // On recreation, the selection saved by onSaveInstanceState is pushed into the new menu
        // fragment before it is attached, so the menu starts on the same group and child.
        if (savedInstanceState != null){
                group_item = savedInstanceState.getInt(SELECTED_GROUP);
                child_item = savedInstanceState.getInt(SELECTED_CHILD);
                Log.d("saved group: " + group_item + ", child: " + child_item);
                mMenuFrag.setSelectedPos(group_item, child_item);
        }
        // The menu fragment goes into the behind view's menu_frame. showDomainPanelView below
        // fills content_frame with the login or resolve fragment.
        ft.replace(R.id.menu_frame, mMenuFrag);
        ft.commit();
        setContentView(R.layout.domain_modify);
        // Keeps the soft keyboard hidden whenever this window gains input focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        showDomainPanelView();	
	}
	
    public void doPositiveClick() {
        Log.i("Positive click!");
    }
    
    public void doNegativeClick() {
        Log.i("Negative click!");
    }
    
    /**
     * Builds the confirmation dialog for DIALOG_QUIT, DIALOG_LOGOUT or DIALOG_LOGIN on getParent()
     * rather than on this activity; every Cancel button uses CancelListener, and the OK listener
     * carries the action.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
            Dialog dialog;
            switch(id) {
            case DIALOG_QUIT:
                    dialog = (AlertDialog)new AlertDialog.Builder(getParent())
                    .setTitle(R.string.alert_dialog)
                    .setMessage(R.string.exit)
                    .setPositiveButton(R.string.alert_dialog_ok, new QuitOkListener(this))
                    .setNegativeButton(R.string.alert_dialog_cancel, new CancelListener(this))
                    .create();
            
                    break;
            case DIALOG_LOGOUT:
                    dialog = (AlertDialog)new AlertDialog.Builder(getParent())
                    .setTitle(R.string.alert_dialog)
                    .setMessage(R.string.logout)
                    .setPositiveButton(R.string.alert_dialog_ok, new LogoutOkListener(this))
                    .setNegativeButton(R.string.alert_dialog_cancel, new CancelListener(this))
                    .create();
                    break;
            case DIALOG_LOGIN:{
                dialog = (AlertDialog)new AlertDialog.Builder(getParent())
                .setTitle(R.string.alert_dialog)
                .setMessage(R.string.alert_message_is_login)
                .setPositiveButton(R.string.alert_dialog_ok, new LoginOkListener(this))
                .setNegativeButton(R.string.alert_dialog_cancel, new CancelListener(this))
                .create();
            }
            break;            
            // Any other id yields null, so no dialog is created.
            default:
                    dialog = null;
            }
            return dialog;
    }    
	/**
	 * The back key is handed to FirstGroupTab.group.back() and consumed; every other key returns
	 * false so normal handling continues.
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			FirstGroupTab.group.back();
			return true;
		} else{
		    return false;
		}
	}
	

    @Override
    public void onResume() {
        super.onResume();
        
        NetworkJob network = NetworkJob.getInstance();
        network.isLogin();
    }
    
    /**
     * Saves the menu fragment's current group and child so onCreate can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt(SELECTED_GROUP, mMenuFrag.mSelectedGroup);
    	outState.putInt(SELECTED_CHILD, mMenuFrag.mSelectedChild);
    }
    
    /**
     * With no domain login it shows a not-logged-in toast and the login fragment, otherwise the
     * resolve fragment; onCreate calls this once when the activity is built.
     */
    public void showDomainPanelView() {
    	NetworkJob network = NetworkJob.getInstance();

    	if(!network.isDomainLogin()) {
    		Toast.makeText(getApplicationContext(), R.string.domain_panel_not_login, Toast.LENGTH_LONG).show();

    		changeContent(DomainLoginFragment.class.getName());
    	} else {
    		changeContent(DomainResolveFragment.class.getName());
    	}
    }   
    /**
     * Asks for confirmation before deleting the record described by infoJson; OK hands that JSON
     * to DeleteOkListener, which starts the delete task.
     */
    public void showDomainResolveDeleteDialog(final JSONObject infoJson) {
            AlertDialog dialog = (AlertDialog)new AlertDialog.Builder(getParent())
            .setTitle(R.string.alert_dialog)
            .setMessage(R.string.sure_delete_resolve)
            .setPositiveButton(R.string.alert_dialog_ok, new DeleteOkListener(this, infoJson))
            .setNegativeButton(R.string.alert_dialog_cancel, new CancelListener(this))
            .create();
            dialog.show();
    }

	/**
	 * OK on the quit dialog logs the user out in NetworkJob and then closes this activity.
	 */
	static class QuitOkListener implements DialogInterface.OnClickListener {
		final DomainModifyResolveActivity activity;

		QuitOkListener(final DomainModifyResolveActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			NetworkJob.getInstance().setLogOut();
			activity.finish();
		}
	}

	/**
	 * Cancel handler for the quit, logout, login and delete dialogs; it does nothing, so the
	 * dialog just closes and no request is sent.
	 */
	static class CancelListener implements DialogInterface.OnClickListener {
		final DomainModifyResolveActivity activity;

		CancelListener(final DomainModifyResolveActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int whichButton) {
		}
	}

	/**
	 * OK on the logout dialog only clears the NetworkJob login; the activity stays open.
	 */
	static class LogoutOkListener implements DialogInterface.OnClickListener {
		final DomainModifyResolveActivity activity;

		LogoutOkListener(final DomainModifyResolveActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, final int whichButton) {
			NetworkJob.getInstance().setLogOut();
		}
	}

	/**
	 * OK on the login prompt opens LoginActivity from the application context.
	 */
	static class LoginOkListener implements DialogInterface.OnClickListener {
		final DomainModifyResolveActivity activity;

		LoginOkListener(final DomainModifyResolveActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int whichButton) {
			final Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
			activity.startActivity(intent);
		}
	}

	static class DeleteOkListener implements DialogInterface.OnClickListener {
	    private final JSONObject info;
		final DomainModifyResolveActivity activity;

		DeleteOkListener(final DomainModifyResolveActivity activity,
				final JSONObject infoJson) {
			this.activity = activity;
			info = infoJson;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int whichButton) {
			new DomainResolveDeleteTask(activity, info).execute(new Integer[]{});
		}
	}

	/**
	 * Deletes one resolve record off the UI thread; the reply is kept in mRet rather than
	 * returned, and onPostExecute reads it back on the UI thread.
	 */
	static class DomainResolveDeleteTask extends AsyncTask<Integer, Void, String> {
		private String mRet = null;
		private JSONObject mInfo = null;
		final DomainModifyResolveActivity activity;
		
		
		public DomainResolveDeleteTask(DomainModifyResolveActivity activity,JSONObject info) {
			super();
			this.activity = activity;
			mInfo = info;
		}
		@Override
		protected String doInBackground(Integer... params) {
			// infoJson must hold dtype, dname, dnetid and ddest; if any is missing, getString
			// throws JSONException, mRet stays null and the user sees the network error toast.
			try {
				mRet = NetworkJob.getInstance().DomainDeleteResolve(
						mInfo.getString("dtype"),
						mInfo.getString("dname"),
						mInfo.getString("dnetid"),
						mInfo.getString("ddest")
						);
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			return null;
		}

		@Override
		protected void onPostExecute(final String data) {
			// User info is refreshed whatever the delete outcome.
			NetworkJob.getInstance().startGetUserInfoTask();
			if (mRet != null) {
				// Only the exact reply "true" counts as success; the refresh_list broadcast lets
				// receivers reload the resolve list.
				if("true".equals(mRet)) {
				    Toast.makeText(activity.getApplicationContext(), R.string.delete_resolve_success, Toast.LENGTH_LONG).show();
					Intent intentSendBc = new Intent("refresh_list");
				    activity.sendBroadcast(intentSendBc);
				} else {
	                // Any other reply is passed as the argument to the delete_resolve_failed
	                // format string, so a reply such as "not found" appears inside that message.
	                String formatString = activity.getString(R.string.delete_resolve_failed);
	                String err = String.format(formatString, mRet);
	                Toast.makeText(activity.getApplicationContext(), err, Toast.LENGTH_LONG).show();
				}
			} else {
				// A null mRet is reported as a network error.
				Toast.makeText(activity.getApplicationContext(), R.string.alert_network_error, Toast.LENGTH_LONG).show();
			}
			activity.mPgdManager.dismissLoginProgressDlg();
		}

		/**
		 * Runs on the UI thread before doInBackground, so the progress dialog is up while the
		 * delete is in flight; onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			activity.mPgdManager.showProgressDlg(activity, activity.getString(R.string.alert_dialog_progress_deleting_resolve));
		}
		
	}
}
