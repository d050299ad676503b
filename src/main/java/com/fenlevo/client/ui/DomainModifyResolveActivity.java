package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DomainModifyResolveActivity extends SlidingFragmentActivity
{
	
	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";
	protected LinearLayout mLlAction = null;
    ProgressDialogManager mPgdManager = null;

	private MenuListFragment mMenuFrag;
    private Map mFragmentList = new HashMap();
	
	 /*
     * The group item position and child item position in main menu.
     */
	private int group_item,child_item;

	public List group = new ArrayList();
    public SparseArray  child = new SparseArray();
	
	private static final int DIALOG_QUIT = 111;
	public static final int DIALOG_LOGOUT = 333;
	public static  final int DIALOG_LOGIN = 222;
	
	private boolean mIsLogin = false;
	
	/**
	 * Shows the fragment for the given class name in content_frame, reusing an instance from
	 * mFragmentList when the map holds one and otherwise building a new one by reflection.
	 */
	private void changeContent(String fragmentName)
	{
		Fragment newContent  = (Fragment) mFragmentList.get(fragmentName);
		if(newContent==null)
		{
			newContent = newFragment(fragmentName);
			// Keeps this fragment instance alive when the activity is recreated on a configuration
			// change.
			newContent.setRetainInstance(true);   //saved the Fragment across Activity
		}
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame,newContent);
        transaction.commit();
        showContent();
	}
	
	/**
	 * Builds a Fragment from its fully qualified class name through its public no-argument
	 * constructor. Any failure, such as an unknown class, no such constructor or a type that is
	 * not a Fragment, is logged and returns null.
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
        // Restores the menu's group and child selection from the keys written in
        // onSaveInstanceState, so the same menu item stays selected after recreation.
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
        // Keeps the soft keyboard hidden when this screen opens, even if a field has focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        showDomainPanelView();	
	}
	
    public void doPositiveClick() {
        Log.i("Positive click!");
    }
    
    public void doNegativeClick() {
        Log.i("Negative click!");
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
            Dialog dialog;
            switch(id) {
            case DIALOG_QUIT:
                    dialog = (AlertDialog)new AlertDialog.Builder(getParent())
                    .setTitle(R.string.alert_dialog)
                    .setMessage(R.string.exit)
                    .setPositiveButton(R.string.alert_dialog_ok, new DomainModifyResolveActivity$1(this))
                    .setNegativeButton(R.string.alert_dialog_cancel, new DomainModifyResolveActivity$2(this))
                    .create();
            
                    break;
            case DIALOG_LOGOUT:
                    dialog = (AlertDialog)new AlertDialog.Builder(getParent())
                    .setTitle(R.string.alert_dialog)
                    .setMessage(R.string.logout)
                    .setPositiveButton(R.string.alert_dialog_ok, new DomainModifyResolveActivity$5(this))
                    .setNegativeButton(R.string.alert_dialog_cancel, new DomainModifyResolveActivity$6(this))
                    .create();
                    break;
            case DIALOG_LOGIN:{
                dialog = (AlertDialog)new AlertDialog.Builder(getParent())
                .setTitle(R.string.alert_dialog)
                .setMessage(R.string.alert_message_is_login)
                .setPositiveButton(R.string.alert_dialog_ok, new DomainModifyResolveActivity$3(this))
                .setNegativeButton(R.string.alert_dialog_cancel, new DomainModifyResolveActivity$4(this))
                .create();
            }
            break;            
            default:
                    dialog = null;
            }
            return dialog;
    }    
	/**
	 * Consumes Back on key-up and passes it to the shared group's back navigation, so Back never
	 * finishes this activity directly.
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
        // Runs the login-state check on every resume, not only on first creation.
        network.isLogin();
    }
    
    /**
     * Saves the menu selection under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putInt(SELECTED_GROUP, mMenuFrag.mSelectedGroup);
    	outState.putInt(SELECTED_CHILD, mMenuFrag.mSelectedChild);
    }
    
    /**
     * Chooses the content by domain login state. When the user is not logged in, a toast explains
     * why the login fragment appears.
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
     * infoJson must hold the dtype, dname, dnetid and ddest strings that the delete task reads.
     * Confirming the dialog starts that task.
     */
    public void showDomainResolveDeleteDialog(final JSONObject infoJson) {
            AlertDialog dialog = (AlertDialog)new AlertDialog.Builder(getParent())
            .setTitle(R.string.alert_dialog)
            .setMessage(R.string.sure_delete_resolve)
            .setPositiveButton(R.string.alert_dialog_ok, new DomainModifyResolveActivity$7(this, infoJson))
            .setNegativeButton(R.string.alert_dialog_cancel, new DomainModifyResolveActivity$8(this))
            .create();
            dialog.show();
    }
}
