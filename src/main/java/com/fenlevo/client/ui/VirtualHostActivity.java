/*
 * Hosts the virtual-host screen: a sliding-menu activity that shows a VirtualHostFragment under a
 * title bar, with a back control and an optional action button. It keeps the selected group and
 * child indices across recreation through the saved-instance Bundle. Quit, login and logout
 * confirmations are built through the onCreateDialog id mechanism and call into the NetworkJob
 * singleton. Deleting a domain resolution is confirmed in a dialog, then run on a background task
 * that shows a progress dialog, reports the outcome in a toast and, on success, broadcasts
 * "refresh_list" so other screens can reload.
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
import com.fenlevo.client.host.VirtualHostFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualHostActivity extends SlidingFragmentActivity {

    private FrameLayout mBack2Menu = null;
    private TextView mTitle = null;
    protected LinearLayout mLlAction = null;
    private TextView mTvAction = null;
    private VirtualHostFragment mFragment;
    private int group_item, child_item;
    ProgressDialogManager mPgdManager = null;

    /**
     * Top-level labels, filled by initView from one of two string arrays chosen by mIsLogin.
     */
    public List group = new ArrayList();
    /**
     * Child label lists keyed by group index 0 to 6, each a List of strings from a resource array.
     */
    public SparseArray child = new SparseArray();
    private boolean mIsLogin = false;
    /**
     * Selection indices are written in onSaveInstanceState and read back in onCreate; initView
     * resets both to 0 when the group index is out of range.
     */
    public int mSelectedGroup = 0;
    public int mSelectedChild = 0;

    private static final String SELECTED_GROUP = "selected_group";
    private static final String SELECTED_CHILD = "selected_child";

    /**
     * Ids handed to onCreateDialog; login and logout are public so other classes can ask this
     * activity for those dialogs.
     */
    private static final int DIALOG_QUIT = 111;
    public static final int DIALOG_LOGIN = 222;
    public static final int DIALOG_LOGOUT = 333;

    /**
     * A null listener hides the whole action area, so tvAction is ignored in that case; otherwise
     * the text and click handler are set together. Views must already be bound by onCreate, or
     * mLlAction and mTitle are still null here.
     */
    private void changeContent(String xid, String title, String tvAction,
            View.OnClickListener listener) {
        if (null == listener) {
            mLlAction.setVisibility(View.GONE);
        } else {
            mLlAction.setVisibility(View.VISIBLE);
            mTvAction.setText(tvAction);
            mTvAction.setOnClickListener(listener);

        }
        mTitle.setText(title);
        // Calls showContent from the sliding-menu base class, so the main content is shown after
        // the title changes.
        showContent();
    }

    private void initView() {
        Resources rs = getResources();
        // The group array depends on login state, but all seven child lists are stored either way,
        // so a group index is only valid below group.size().
        group = Arrays
                .asList(mIsLogin ? rs
                        .getStringArray(R.array.resolve_domain_group)
                        : rs.getStringArray(R.array.unresolve_domain_group));
        child.put(0,
                Arrays.asList(rs.getStringArray(R.array.resolve_domain_child)));
        child.put(1,
                Arrays.asList(rs.getStringArray(R.array.domain_white_child)));
        child.put(2,
                Arrays.asList(rs.getStringArray(R.array.domain_black_child)));
        child.put(3,
                Arrays.asList(rs.getStringArray(R.array.domain_pos_child)));
        child.put(4,
                Arrays.asList(rs.getStringArray(R.array.virtual_host_set)));
        child.put(5,
                Arrays.asList(rs.getStringArray(R.array.virtual_host_wubao)));
        child.put(6,
                Arrays.asList(rs.getStringArray(R.array.virtual_host_wuya)));
        // Example: a saved group index of 5 with only 3 groups gives 5 > 2, so both group and
        // child drop back to 0.
        if (mSelectedGroup > group.size() - 1) {
            mSelectedGroup = 0;
            mSelectedChild = 0;
        }
    }

    private void setSelectedPos(int selg, int selc) {
        mSelectedGroup = selg;
        mSelectedChild = selc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // set the Behind View
        setBehindContentView(R.layout.main_left_menu);

        mPgdManager = new ProgressDialogManager();

        // Main Interface
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        mFragment = new VirtualHostFragment();
        // Retained so the fragment object survives configuration changes instead of being rebuilt.
        mFragment.setRetainInstance(true);
        // After recreation the fragment manager restores the earlier fragment itself, so the new
        // instance is only placed into the container on a fresh start; here only the saved indices
        // are applied.
        if (savedInstanceState != null) {
            group_item = savedInstanceState.getInt(SELECTED_GROUP);
            child_item = savedInstanceState.getInt(SELECTED_CHILD);
            Log.d("saved group: " + group + ", child: " + child);
            setSelectedPos(group_item, child_item);
        } else {
            transaction.replace(R.id.main_left_content, mFragment);
        }
        // Committed on both branches; on the restore branch the transaction holds no operations.
        transaction.commit();

        // Must run before any findViewById call, or those lookups return null.
        setContentView(R.layout.virtual_host_layout);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mLlAction = (LinearLayout) findViewById(R.id.ll_action);
        mTvAction = (TextView) findViewById(R.id.tv_action);
        mBack2Menu = (FrameLayout) findViewById(R.id.main_left_switch);
        // The back control closes this activity instead of toggling the sliding menu.
        mBack2Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VirtualHostActivity.this.finish();
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Only on first creation: hides the action area through a null listener and sets the fixed
        // title string.
        if (savedInstanceState == null) {
            changeContent(VirtualHostFragment.class.getName(), "\u865a\u62df\u4e3b\u673a", null, null);
        }

    }

    /**
     * Returns null for any id other than the three constants. Every negative button has an empty
     * handler, so that button only closes the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder ad = null;
        switch (id) {
            case DIALOG_QUIT:
                ad = new AlertDialog.Builder(VirtualHostActivity.this);
                ad.setTitle(R.string.dialog_title).setMessage(R.string.quit_exit_confirm)
                    .setPositiveButton(R.string.dialog_yes_txt, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs out before finishing, so quitting also ends the session.
                            NetworkJob.getInstance().setLogOut();
                            VirtualHostActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel_txt, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                dialog = ad.create();
                break;
            case DIALOG_LOGIN:
                ad = new AlertDialog.Builder(VirtualHostActivity.this);
                ad.setTitle(R.string.dialog_title).setMessage(R.string.dialog_login)
                    .setPositiveButton(R.string.dialog_yes_txt, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the application context to start the login screen.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel_txt, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                dialog = ad.create();
                break;
            case DIALOG_LOGOUT:
                ad = new AlertDialog.Builder(VirtualHostActivity.this);
                ad.setTitle(R.string.dialog_title).setMessage(R.string.dialog_logout)
                    .setPositiveButton(R.string.dialog_yes_txt, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs out but keeps this screen open, unlike the quit dialog.
                            NetworkJob.getInstance().setLogOut();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel_txt, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                dialog = ad.create();
                break;
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the foreground; the result is not used here.
        NetworkJob.getInstance().isLogin();
    }

    public void doPositiveClick() {
        Log.i("Positive click!");
    }

    public void doNegativeClick() {
        Log.i("Negative click!");
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        // The keys match the ones onCreate reads back.
        icicle.putInt(SELECTED_GROUP, mSelectedGroup);
        icicle.putInt(SELECTED_CHILD, mSelectedChild);
    }

    /**
     * The delete task starts only from the positive button; the JSON object is captured for that
     * task.
     */
    public void showDomainResolveDeleteDialog(final JSONObject object) {
        new AlertDialog.Builder(this)
        .setTitle(R.string.dialog_title)
        .setMessage(R.string.dialog_resolve_delete_domain)
        .setPositiveButton(R.string.dialog_yes_txt,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {

                        new DomainResolveDeleteTask(object).execute();
                    }
                })
        .setNegativeButton(
                R.string.dialog_cancel_txt,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                    }
                }).create().show();
    }
    
    /**
     * The Integer parameters are never read. The server reply is kept in mRet, not returned, so
     * onPostExecute reads mRet rather than its status argument.
     */
    class DomainResolveDeleteTask extends AsyncTask<Integer, Void, String>{
        private String mRet = null;
        private JSONObject mInfo = null;
        public DomainResolveDeleteTask(JSONObject info) {
            mInfo = info;
        }
        
        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Needs the keys dtype, dname, dnetid and ddest. If any is missing a JSONException
                // is caught and mRet stays null, so the user sees the is_login message.
                mRet = NetworkJob.getInstance().DomainDeleteResolve(
                        mInfo.getString("dtype"), 
                        mInfo.getString("dname"),
                        mInfo.getString("dnetid"),
                        mInfo.getString("ddest"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        
        /**
         * Runs on the UI thread before doInBackground, so the progress dialog is visible for the
         * whole network call.
         */
        protected void onPreExecute() {
            mPgdManager.showProgressDlg(VirtualHostActivity.this,
                    getString(R.string.dialog_txt_processing));
        }
        
        protected void onPostExecute(String status) {
            // User info is refreshed whatever the outcome.
            NetworkJob.getInstance().startGetUserInfoTask();
            if (null != mRet) {
                // Only the exact string "true" counts as success; any other non-null reply is
                // inserted into the failure message, e.g. a reply "denied" is formatted into
                // domain_delete_false.
                if ("true".equals(mRet)) {
                    Toast.makeText(getApplicationContext(), R.string.domain_delete_success, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent("refresh_list");
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.domain_delete_false), mRet), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), R.string.is_login, Toast.LENGTH_LONG).show();
            }
            // Dismissed last, after the toast, on every path.
            mPgdManager.dismissLoginProgressDlg();
        }
    }
}
