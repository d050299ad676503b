/*
 * Shows the domain DNS-modification panel inside a sliding-menu activity. onCreate puts a
 * MenuListFragment in the behind view, then showDomainPanelView fills the content area with either
 * the login fragment or the DNS fragment, depending on whether NetworkJob reports a domain login.
 * The menu's selected group and child are saved with the instance state and handed to the new menu
 * fragment when the activity is recreated. Deleting a resolve record goes from a confirmation
 * dialog to DomainResolveDeleteTask, whose background call leaves the server reply in mRet for
 * onPostExecute to turn into a toast and a "refresh_list" broadcast.
 */
package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.domainpanel.DomainLoginFragment;
import com.fenlevo.client.domainpanel.DomainModifyDNSFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainModifyDNSActivity extends SlidingFragmentActivity 
{	
	protected LinearLayout mLlAction = null;
	ProgressDialogManager mPgdManager = null;
	
	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";
	private int group_item;
	private int child_item;
	
	/**
	 * Keyed by fully qualified fragment class name; changeContent looks a fragment up here before
	 * it builds a new one by reflection.
	 */
	private Map mFragmentList = new HashMap();  //管理切换的fragment	
	
	/**
	 * Ids understood by onCreateDialog; any other id makes it return null.
	 */
	private static final int DIALOG_QUIT = 111;
	public static final int DIALOG_LOGIN = 222;
	public static final int DIALOG_LOGOUT = 333;
	
	public List group = new ArrayList();
	public SparseArray child = new SparseArray();
	
	private boolean mIsLogin = false;
	
	private MenuListFragment mMenuFrag;
	
	/**
	 * Replaces whatever occupies content_frame with the fragment for className, then calls
	 * showContent so the content view slides over the menu. setRetainInstance(true) keeps a newly
	 * built fragment instance alive across configuration changes.
	 */
	private void changeContent(String className)
	{
		Fragment fragment = (Fragment)mFragmentList.get(className);
		
		if( fragment == null ) 
		{
			fragment = newFragment(className);
			fragment.setRetainInstance(true);
		}
		
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();		
		
		showContent();
	}
	
	/**
	 * Builds the fragment through its public no-argument constructor. Any exception is logged and
	 * null is returned, including a missing class or a class that is not a Fragment, which fails
	 * the cast inside the try.
	 */
	public static Fragment newFragment(String className) 
	{
		Fragment f = null;
		
		try {
			f = (Fragment) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e("Instance class " + className + " error", e);
		}
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.menu_frame);
       
		mPgdManager = new ProgressDialogManager();
		
        // The menu fragment goes into the behind view's menu_frame; showDomainPanelView fills
        // content_frame with the panel fragment.
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        mMenuFrag = new MenuListFragment();
        
        // 恢复Fragment数据
        if (savedInstanceState != null) 
        {
        	// getInt yields 0 when the key is absent.
        	group_item = savedInstanceState.getInt(SELECTED_GROUP);
    		child_item = savedInstanceState.getInt(SELECTED_CHILD);
    		
    		Log.d("saved group: " + group_item + ", child: " + child_item);
    		
    		// Set before the transaction below commits, so the menu fragment starts with the
    		// restored selection.
    		mMenuFrag.setSelectedPos(group_item, child_item);
    	}
        
        t.replace(R.id.menu_frame, mMenuFrag);
        t.commit();        
            
		setContentView(R.layout.activity_framework); 
		
		 // 设置该窗口的键盘默认隐藏
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Must come after setContentView, because the fragment it places goes into content_frame
		// from activity_framework.
		showDomainPanelView();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) 
		{
		case DIALOG_QUIT:
			// Every dialog uses getParent() as its context, the activity that embeds this one.
			dialog = new AlertDialog.Builder(getParent())
			.setTitle(R.string.title)
			.setMessage(R.string.quit_msg)
            .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// Logs out through NetworkJob before closing this activity.
                	NetworkJob.getInstance().setLogOut();
                    DomainModifyDNSActivity.this.finish();
                }
            })
            .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
 
                }
            }).create();
			break;
		case DIALOG_LOGIN:
			dialog = new AlertDialog.Builder(getParent())
			.setTitle(R.string.title)
			.setMessage(R.string.login_msg)
            .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// Opens LoginActivity on top; this activity is not finished.
                	Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
                }
            })
            .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
 
                }
            }).create();
			
			break;
		case DIALOG_LOGOUT:
			dialog = new AlertDialog.Builder(getParent())
			.setTitle(R.string.title)
			.setMessage(R.string.logout_msg)
            .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// Only logs out; the current panel stays on screen.
                	NetworkJob.getInstance().setLogOut();
                }
            })
            .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
 
                }
            }).create();
			break;
		}
		return dialog;
	}
	
	public void doPositiveClick() 
	{
	    Log.i("Positive click!");
	}

	public void doNegativeClick() 
	{
	    Log.i("Negative click!");
	}
	
	@Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
        // A Back release is handed to FirstGroupTab.group.back() and consumed. Every other key
        // returns false without calling the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	FirstGroupTab.group.back();
            return true;  
        }  
        return false;  
    }

	@Override
	public void onResume() {
		super.onResume();
		// The returned value is not used here.
		NetworkJob.getInstance().isLogin(); 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Reads the menu fragment's public selection fields under the same keys that onCreate
		// reads back.
		outState.putInt(SELECTED_GROUP, mMenuFrag.mSelectedGroup);
		outState.putInt(SELECTED_CHILD, mMenuFrag.mSelectedChild);
	}
	public void showDomainPanelView()
	{
		// Login state is checked each time this runs. Without a domain login the user gets a toast
		// and the login fragment instead of the DNS editor.
		if(!NetworkJob.getInstance().isDomainLogin())
		{
			Toast toast= Toast.makeText(getApplicationContext(), R.string.need_login, Toast.LENGTH_LONG);					
			toast.show();
			changeContent(DomainLoginFragment.class.getName());
		}
		else
		{
			changeContent(DomainModifyDNSFragment.class.getName());
		}	
	}
	
	/**
	 * info must carry string fields dtype, dname, dnetid and ddest. If one is missing, the task's
	 * getString throws, mRet stays null, and the found_mas toast is shown.
	 */
	public void showDomainResolveDeleteDialog(final JSONObject info)
	{
		 // 构造AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

        // 设置对话框标题
        builder.setTitle(R.string.title);
        builder.setMessage(R.string.deleteResolve);

        // 设置肯定按钮
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	new DomainResolveDeleteTask(info).execute();
            }
        };
        builder.setPositiveButton(R.string.positive, positiveListener);

        // 设置否定按钮
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            }
        };
        builder.setNegativeButton(R.string.negative, negativeListener);
        AlertDialog dialog = builder.create();

        dialog.show();
	}
	
	/**
	 * No parameters are passed to execute(). The outcome travels in mRet, not in the AsyncTask
	 * result, which is always null.
	 */
	class DomainResolveDeleteTask extends AsyncTask<Integer, Void, String>
    {          	
		private String mRet = null;
		private JSONObject mInfo = null;
		
		public DomainResolveDeleteTask(JSONObject info)
		{
			mInfo = info;
		}
        protected String doInBackground(Integer...params) 
        {
        	try {
				// Blocking network call run on the background thread.
				mRet = NetworkJob.getInstance().DomainDeleteResolve(mInfo.getString("dtype"),mInfo.getString("dname"),
						mInfo.getString("dnetid"),mInfo.getString("ddest"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
            return null;
        }
 
        protected void onPostExecute(String result)
        {  
        	// Starts a user-info refresh whatever the delete outcome.
        	NetworkJob.getInstance().startGetUserInfoTask();
        	
        	if(mRet!=null)
        	{
    			// Only the exact reply "true" counts as success. Any other non-null reply, for
    			// example "err", is inserted into the deleteResolveFail format string and shown.
    			if("true".equals(mRet))
    			{
    				Toast toast= Toast.makeText(getApplicationContext(), R.string.deleteResolveSuccess, Toast.LENGTH_LONG);					
    				toast.show();
    				
    				// Broadcasts the action "refresh_list" so receivers can reload the record
    				// list.
    				Intent intent = new Intent("refresh_list"); 
    				sendBroadcast(intent); 
    			}
    			else
    			{
    				Toast toast= Toast.makeText(getApplicationContext(), String.format(getString(R.string.deleteResolveFail),mRet), Toast.LENGTH_LONG);					
    				toast.show();
    			}  
        	}
        	else
        	{
				// Reached when the JSON fields could not be read, or when DomainDeleteResolve
				// returned null.
				Toast toast= Toast.makeText(getApplicationContext(),R.string.found_mas, Toast.LENGTH_LONG);					
				toast.show();
        	}
        	// Runs after every branch, closing the progress dialog opened in onPreExecute.
        	mPgdManager.dismissLoginProgressDlg();
        }
        
        protected void onPreExecute() 
        {
        	mPgdManager.showProgressDlg(DomainModifyDNSActivity.this, getString(R.string.waiting));
        }
    }
	
}
