/*
 * Hosts a sliding-menu screen whose behind pane holds a retained VpsRenewFragment and whose front
 * pane shows a title bar with an optional action button. onCreate places the fragment, restores
 * the selected group and child from the saved bundle, and wires the back button. Login, quit and
 * logout dialogs are built by id in onCreateDialog. Deleting a domain resolve record goes from a
 * confirmation dialog to DomainResolveDeleteTask. The task shows the activity's shared progress
 * dialog, calls NetworkJob off the UI thread, then reports the result by toast and a
 * "refresh_list" broadcast.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.host.VpsRenewFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewVPSFragmentActivity extends SlidingFragmentActivity {
	
	private FrameLayout mBack2Menu = null;
	private TextView mTitle = null;
	protected LinearLayout mLlAction = null;
	private TextView mTvAction = null;
	
	/**
	 * Created in onCreate and used by DomainResolveDeleteTask, so the task must only run after
	 * onCreate has finished.
	 */
	ProgressDialogManager mPgdManager = null;

	/**
	 * Group titles; child maps each group index (0 to 6 in initView) to that group's item list.
	 */
	public List group = new ArrayList();
	public SparseArray child = new SparseArray();
	private boolean mIsLogin = false;
	/**
	 * Written to the bundle in onSaveInstanceState and read back through setSelectedPos in
	 * onCreate.
	 */
	public int mSelectedGroup = 0;
	public int mSelectedChild = 0;
	/**
	 * Temporary holders for the values read from the saved bundle.
	 */
	private int group_item;
	private int child_item;
	private static final String SELECTED_GROUP = "selected_group";
	private static final String SELECTED_CHILD = "selected_child";
	private VpsRenewFragment mFragment;
	

	
	/**
	 * Ids passed to onCreateDialog; DIALOG_QUIT is private while the other two are public.
	 */
	private static final int DIALOG_QUIT = 111;
	public static final int DIALOG_LOGIN = 222;
	public static final int DIALOG_LOGOUT = 333;

	
	
	/**
	 * With a null onclick the action area is hidden and btnText is ignored; otherwise the area is
	 * shown and bound to the text and listener. Either way the title is set and showContent brings
	 * the front pane into view. onCreate calls this with null, null, so the action area is GONE
	 * and the title reads "VPS".
	 */
	private void changeContent(final String cls, String title, String btnText,
			OnClickListener onclick) {
		
		if (onclick == null) {
			mLlAction.setVisibility(View.GONE);
		} else {
			mLlAction.setVisibility(View.VISIBLE);
			mTvAction.setText(btnText);
			mTvAction.setOnClickListener(onclick);
		}
		mTitle.setText(title);
		showContent();
	}
	
	private void initView() {
		Resources res = getResources();

		// mIsLogin chooses the myadmin_groups array; otherwise the plain groups array is used.
		group = mIsLogin?Arrays.asList(res.getStringArray(R.array.myadmin_groups)):Arrays.asList(res.getStringArray(R.array.groups));

				// Child lists are keyed by group position, so array order here must match the
				// group resource order.
				child.put(0, Arrays.asList(res.getStringArray(R.array.VPs)));
				child.put(1, Arrays.asList(res.getStringArray(R.array.Sites)));
				child.put(2, Arrays.asList(res.getStringArray(R.array.Bridges)));
				child.put(3, Arrays.asList(res.getStringArray(R.array.Disks)));
				child.put(4, Arrays.asList(res.getStringArray(R.array.Domains)));
				child.put(5, Arrays.asList(res.getStringArray(R.array.Resources)));
				child.put(6, Arrays.asList(res.getStringArray(R.array.Bills)));

		// Clamps a restored selection that no longer fits. For example, a saved group 5 with only
		// 4 groups gives 5 > 3, so both indices reset to 0.
		if (mSelectedGroup > group.size() - 1) {
			mSelectedGroup = 0;
			mSelectedChild = 0;
		}

	}
	

	private void setSelectedPos(int group, int child) {
		mSelectedGroup = group;
		mSelectedChild = child;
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
		// The behind pane layout must exist before the transaction below can target its menu_frame
		// container.
		setBehindContentView(R.layout.menu_frame);
		mPgdManager = new ProgressDialogManager();
		
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mFragment = new VpsRenewFragment();
		// Keeps the same fragment instance across configuration changes instead of rebuilding it.
		mFragment.setRetainInstance(true);
		
        if (savedInstanceState != null) {
        	group_item = savedInstanceState.getInt(SELECTED_GROUP);
            child_item = savedInstanceState.getInt(SELECTED_CHILD); 
            Log.d("saved group: " + group_item + ", child: " + child_item);
            setSelectedPos(group_item, child_item);
        }

		// The fragment is added only on a fresh start. On recreation the fragment manager restores
		// the one already in menu_frame, and the newly built mFragment is left unattached. commit
		// still runs, with an empty transaction.
		if (savedInstanceState == null) {
			t.replace(R.id.menu_frame, mFragment);
		}
		t.commit();

		// The content layout is inflated after the transaction, and the title and action views are
		// looked up from it.
		setContentView(R.layout.new_main);
		mTitle = (TextView) findViewById(R.id.title_tv);
		mLlAction = (LinearLayout) findViewById(R.id.action);
		mTvAction = (TextView) findViewById(R.id.tv_action);
		mBack2Menu = (FrameLayout) findViewById(R.id.back);

		mBack2Menu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		// Keeps the soft keyboard hidden whenever this screen gains focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The title and action area are initialised only on a fresh start.
		if (savedInstanceState == null) {
			changeContent(VpsRenewFragment.class.getName(), "VPS",
					null, null);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id not handled below.
		Dialog ret_val = null;

		switch (id) {

		case DIALOG_LOGIN:
			ret_val = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.deny_return_to_login)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Opens the login screen without finishing this activity.
									Intent intent = new Intent(
											getApplicationContext(),
											LoginActivity.class);
									startActivity(intent);
								}
								
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		case DIALOG_QUIT:
			ret_val = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.quit_app)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Logs out first, then closes this screen.
									NetworkJob.getInstance().setLogOut();
									finish();
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		case DIALOG_LOGOUT:
			ret_val = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.account_another_login)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Logs out but leaves this screen open.
									NetworkJob.getInstance().setLogOut();
								}
							})
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		}
		return ret_val;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-checks login state each time the activity returns to the foreground; the result is
		// not used here.
		NetworkJob.getInstance().isLogin();
	}
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      
      savedInstanceState.putInt(SELECTED_GROUP, mSelectedGroup);
      savedInstanceState.putInt(SELECTED_CHILD, mSelectedChild);
      

    }
    
    // 生成删除该解析记录对话框
    public void showDomainResolveDeleteDialog(final JSONObject info) {
		// The delete task starts only when OK is pressed; Cancel just closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(
						R.string.delete_domain_resolve_msg)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
				    			DomainResolveDeleteTask drl = new DomainResolveDeleteTask(RenewVPSFragmentActivity.this, info);
				    			drl.execute();
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create().show();
    }

    /**
     * Static nested class that holds an explicit activity reference. The outcome is kept in mRet,
     * while doInBackground itself returns null, so onPostExecute reads mRet rather than its
     * argument.
     */
    static class DomainResolveDeleteTask extends AsyncTask<Integer, Void, String> {
    	private final RenewVPSFragmentActivity activity;
    	private String mRet = null;
    	private JSONObject mInfo = null;
    	
    	public DomainResolveDeleteTask(RenewVPSFragmentActivity a, JSONObject info) {
    		super();
    		activity = a;
    		mInfo = info;
    	}
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the progress dialog is visible
			// during the network call.
			String message = activity.getString(R.string.delete_domain_resolve_doing);
			activity.mPgdManager.showProgressDlg(activity, message);
		}
		
		@Override
		protected String doInBackground(Integer... integers) {
				try {
					// info must carry the dtype, dname, dnetid and ddest strings. If any is
					// missing, a JSONException is caught, mRet stays null and the user sees the
					// disconnect message.
					mRet = NetworkJob.getInstance().DomainDeleteResolve(mInfo.getString("dtype"), mInfo.getString("dname"), mInfo.getString("dnetid"), mInfo.getString("ddest"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			    return null;
		}
		
	    @Override
		protected void onPostExecute(String result) {
	    	// User info is refreshed whatever the deletion outcome.
	    	NetworkJob.getInstance().startGetUserInfoTask();
	    	
	    	if (mRet != null) {
		    	// Only the exact string "true" counts as success; listeners for "refresh_list" are
		    	// then told to reload.
		    	if ("true".equals(mRet)) {
		            Toast toast =   
		                    Toast.makeText(activity.getApplicationContext(),
		                            R.string.delete_domain_resolve_done, Toast.LENGTH_LONG);  
		            toast.show();  
	            	Intent intent = new Intent("refresh_list");
	            	activity.sendBroadcast(intent);
		    	} else {
		            // Any other non-null reply is inserted into the failure message through
		            // String.format.
		            Toast toast =   
		                    Toast.makeText(activity.getApplicationContext(),
		                    		String.format(activity.getString(R.string.delete_domain_resolve_failed), mRet), Toast.LENGTH_LONG);  
		            toast.show();  
		    	}
	    		
	    	} else {
	            // A null mRet covers both no server reply and a JSON failure.
	            Toast toast =   
	                    Toast.makeText(activity.getApplicationContext(),
	                            R.string.disconnect, Toast.LENGTH_LONG);  
	            toast.show();  
	    	}
	    	

	    	// The progress dialog is dismissed last, after every branch has shown its toast.
	    	activity.mPgdManager.dismissLoginProgressDlg();

	    }
    }
}
