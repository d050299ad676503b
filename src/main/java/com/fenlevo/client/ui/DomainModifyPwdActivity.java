/*
 * Shows the domain password-change panel inside a sliding-menu activity that registers itself with
 * ActivityManager when created. onCreate puts a MenuListFragment behind the content, then
 * showDomainPanelView chooses between the login fragment and the password fragment according to
 * NetworkJob's domain-login state. The menu selection is saved in onSaveInstanceState and restored
 * into the new menu fragment on recreation. A confirmation dialog starts DomainResolveDeleteTask,
 * whose background call stores the server reply in mRet for onPostExecute to report with a toast
 * and a "refresh_list" broadcast.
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
import com.fenlevo.staticvalue.ActivityManager;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.domainpanel.DomainLoginFragment;
import com.fenlevo.client.domainpanel.DomainModifyPwdFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainModifyPwdActivity extends SlidingFragmentActivity 
{ 
	protected LinearLayout mLlAction = null;
	ProgressDialogManager mPgdManager = null;
	
	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";
	private int group_item;
	private int child_item;
	
	/**
	 * Looked up by fully qualified class name in changeContent before a fragment is created by
	 * reflection.
	 */
	private Map mFragmentList = new HashMap();  //管理切换的fragment	
	
	/**
	 * Ids handled by onCreateDialog; an unknown id yields a null dialog.
	 */
	private static final int DIALOG_QUIT = 111;
	public static final int DIALOG_LOGIN = 222;
	public static final int DIALOG_LOGOUT = 333;
	
	public List group = new ArrayList();
	public SparseArray child = new SparseArray();
	
	private boolean mIsLogin = false;
	
	private MenuListFragment mMenuFrag;
	
	/**
	 * Swaps content_frame to the fragment named by className, then calls showContent to bring the
	 * content view over the menu. A freshly built fragment is set to retain its instance across
	 * configuration changes.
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
	 * Uses the class's public no-argument constructor. Any exception, including a failed cast to
	 * Fragment, is logged and leads to a null return.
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
		// Registers this instance with the shared ActivityManager before any view or fragment is
		// set up.
		ActivityManager.getInstance().addActivity(this);
       
		mPgdManager = new ProgressDialogManager();
		
        // The menu fragment goes into the behind view's menu_frame; showDomainPanelView fills
        // content_frame with the panel fragment.
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        mMenuFrag = new MenuListFragment();
        
        // 恢复Fragment数据
        if (savedInstanceState != null) 
        {
        	// When a key is missing, getInt returns 0.
        	group_item = savedInstanceState.getInt(SELECTED_GROUP);
    		child_item = savedInstanceState.getInt(SELECTED_CHILD);
    		
    		Log.d("saved group: " + group_item + ", child: " + child_item);
    		
    		// Applied before the commit below, so the menu fragment is added with the restored
    		// position.
    		mMenuFrag.setSelectedPos(group_item, child_item);
    	}
        
        t.replace(R.id.menu_frame, mMenuFrag);
        t.commit();        
            
		setContentView(R.layout.activity_framework); 
		
		 // 设置该窗口的键盘默认隐藏
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Needs content_frame, so it must follow setContentView.
		showDomainPanelView();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		switch (id) 
		{
		case DIALOG_QUIT:
			// Dialogs are built with getParent(), the embedding activity, as context.
			dialog = new AlertDialog.Builder(getParent())
			.setTitle(R.string.title)
			.setMessage(R.string.quit_msg)
            .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	// Logout happens before finish, so the session is ended even though the
                	// activity closes.
                	NetworkJob.getInstance().setLogOut();
                    DomainModifyPwdActivity.this.finish();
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
                	// Launches LoginActivity while this activity stays in the back stack.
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
                	// Logs out without navigating anywhere.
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
        // Back is delegated to FirstGroupTab.group.back() and reported as handled. Other keys
        // return false and skip the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	FirstGroupTab.group.back();
            return true;  
        }  
        return false;  
    }

	@Override
	public void onResume() {
		super.onResume();
		// Result discarded.
		NetworkJob.getInstance().isLogin(); 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stored under the keys that onCreate reads when savedInstanceState is non-null.
		outState.putInt(SELECTED_GROUP, mMenuFrag.mSelectedGroup);
		outState.putInt(SELECTED_CHILD, mMenuFrag.mSelectedChild);
	}
	public void showDomainPanelView()
	{
		// Without a domain login, a toast asks the user to log in and the login fragment replaces
		// the password panel.
		if(!NetworkJob.getInstance().isDomainLogin())
		{
			Toast toast= Toast.makeText(getApplicationContext(), R.string.need_login, Toast.LENGTH_LONG);					
			toast.show();
			changeContent(DomainLoginFragment.class.getName());
		}
		else
		{
			changeContent(DomainModifyPwdFragment.class.getName());
		}	
	}
	
	/**
	 * Expects info to hold string fields dtype, dname, dnetid and ddest. A missing field leaves
	 * the task's mRet null, which produces the found_mas toast.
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
	 * Started with no arguments. doInBackground returns null, and the reply is passed through the
	 * mRet field instead.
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
				// Network request performed off the UI thread.
				mRet = NetworkJob.getInstance().DomainDeleteResolve(mInfo.getString("dtype"),mInfo.getString("dname"),
						mInfo.getString("dnetid"),mInfo.getString("ddest"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
            // The AsyncTask result is unused; onPostExecute inspects mRet.
            return null;
        }
 
        protected void onPostExecute(String result)
        {  
        	// Refreshes user info whether or not the delete succeeded.
        	NetworkJob.getInstance().startGetUserInfoTask();
        	
        	if(mRet!=null)
        	{
    			// Success is the exact string "true". Any other reply, such as "err", fills the
    			// deleteResolveFail format string for the toast.
    			if("true".equals(mRet))
    			{
    				Toast toast= Toast.makeText(getApplicationContext(), R.string.deleteResolveSuccess, Toast.LENGTH_LONG);					
    				toast.show();
    				
    				// Sends a "refresh_list" broadcast so listeners can reload their record list.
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
				// mRet is null when reading the JSON fields threw, or when the network call
				// returned null.
				Toast toast= Toast.makeText(getApplicationContext(),R.string.found_mas, Toast.LENGTH_LONG);					
				toast.show();
        	}
        	// Closes the progress dialog shown in onPreExecute, on every path.
        	mPgdManager.dismissLoginProgressDlg();
        }
        
        protected void onPreExecute() 
        {
        	// Runs on the UI thread before doInBackground starts.
        	mPgdManager.showProgressDlg(DomainModifyPwdActivity.this, getString(R.string.waiting));            
        }
    }
}
