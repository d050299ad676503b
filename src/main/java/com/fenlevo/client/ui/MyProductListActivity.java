/*
 * Hosts the user's product list inside a sliding-menu activity with a shared title bar, and offers
 * confirmation dialogs for login, logout, quitting and deleting a domain resolution record. The
 * list fragment is placed in the side menu frame on a fresh start, and the selected group/child
 * indices survive recreation through the saved-state bundle. A confirmed deletion runs
 * DomainResolveDeleteTask, which calls NetworkJob off the UI thread. It then toasts the outcome,
 * broadcasts "refresh_list" on success and closes the progress dialog opened before the call.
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
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.fenlevo.client.user.MyProductListFragment;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProductListActivity extends SlidingFragmentActivity {

    private FrameLayout mBack2Menu = null;

    private TextView mTitle = null;
    protected LinearLayout mLlAction = null;
    private TextView mTvAction = null;

    ProgressDialogManager mPgdManager = null;

    private MyProductListFragment mFragment;

    /**
     * Group names for the list, chosen by mIsLogin in initView.
     */
    public List group = new ArrayList();
    /**
     * Maps a group index (0 to 6) to that group's list of child names, filled in initView.
     */
    public SparseArray child = new SparseArray();
    /**
     * Indices read back from the saved bundle in onCreate and copied into
     * mSelectedGroup/mSelectedChild.
     */
    private int group_item;
    private int child_item;
    private static final String SELECTED_GROUP = "selected_group";
    private static final String SELECTED_CHILD = "selected_child";

    /**
     * Picks which group-name array initView loads: the logged-in set when true, the unlogged set
     * otherwise.
     */
    private boolean mIsLogin = false;

    /**
     * Current selection, written to the bundle in onSaveInstanceState so it can be restored on
     * recreation.
     */
    public int mSelectedGroup = 0;
    public int mSelectedChild = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sliding menu's behind view holds R.id.side_menu_content, which the fragment
        // transaction below fills.
        setBehindContentView(R.layout.side_menu_frame);
        mPgdManager = new ProgressDialogManager();

        FragmentTransaction t = this.getSupportFragmentManager()
                .beginTransaction();
        mFragment = new MyProductListFragment();
        // Keeps the fragment instance across configuration changes instead of rebuilding it.
        mFragment.setRetainInstance(true);
        // On recreation the fragment manager restores fragments it already held, so only the
        // selection is restored here; replacing again on a fresh start only avoids stacking a
        // second copy.
        if(savedInstanceState != null) {
            group_item = savedInstanceState.getInt(SELECTED_GROUP);
            child_item = savedInstanceState.getInt(SELECTED_CHILD);
            Log.d("saved group: " + group_item + ", child: " + child_item);
            setSelectedPos(group_item, child_item);
        } else {
            t.replace(R.id.side_menu_content, mFragment);
        }
        t.commit();

        setContentView(R.layout.act_common);

        mTitle = (TextView) findViewById(R.id.tv_act_common_title);
        mLlAction = (LinearLayout) findViewById(R.id.ll_act_common_action);
        mTvAction = (TextView) findViewById(R.id.tv_act_common_action);

        mBack2Menu = (FrameLayout) findViewById(R.id.fl_common_home);
        mBack2Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Sets the title bar only on a fresh start; changeContent uses only the title and action
        // arguments, so the fragment name passed here has no effect on which fragment is shown.
        if (savedInstanceState == null) {
            changeContent(MyProductListFragment.class.getName(), "我的产品", null, null);
        }
    }

    private void initView() {
        Resources res = getResources();
        // Arrays.asList gives a fixed-size list backed by the resource array, so group cannot be
        // added to later.
        group = mIsLogin ? Arrays.asList(res.getStringArray(R.array.product_group_logined_names)) : Arrays.asList(res.getStringArray(R.array.product_group_unlogin_names));

        // Child lists are keyed by fixed indices 0 to 6, matching the order of the group-name
        // arrays.
        child.put(0, Arrays.asList(res.getStringArray(R.array.domain_group_domains_names)));
        child.put(1, Arrays.asList(res.getStringArray(R.array.span_ssl_group_domains_names)));
        child.put(2, Arrays.asList(res.getStringArray(R.array.portable_wifi_group_domains_names)));
        child.put(3, Arrays.asList(res.getStringArray(R.array.vps_group_domains_names)));
        child.put(4, Arrays.asList(res.getStringArray(R.array.app_group_domains_names)));
        child.put(5, Arrays.asList(res.getStringArray(R.array.server_group_domains_names)));
        child.put(6, Arrays.asList(res.getStringArray(R.array.other_group_domains_names)));

        // Clamps a selection that no longer fits, e.g. with 5 group names and mSelectedGroup 6, 6
        // > 4 resets both indices to 0; the child index is reset too because it belonged to the
        // old group.
        if (mSelectedGroup > group.size() - 1) {
            mSelectedGroup = 0;
            mSelectedChild = 0;
        }
    }

    private void setSelectedPos(int group, int child){
        mSelectedGroup = group;
        mSelectedChild = child;
    }

    private void changeContent(final String fragmentName, final String title,
                               final String actionText,
                               final View.OnClickListener actionClick) {
        // A null listener hides the whole action area, and actionText is then ignored.
        if (actionClick == null) {
            mLlAction.setVisibility(View.GONE);
        } else {
            mLlAction.setVisibility(View.VISIBLE);
            mTvAction.setText(actionText);
            mTvAction.setOnClickListener(actionClick);
        }
        mTitle.setText(title);
        // Switches the sliding menu back to the content view so the new title is visible.
        showContent();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case DIALOG_LOGIN:
                builder.setTitle(R.string.dlg_title)
                        .setMessage(R.string.dlg_login_msg)
                        .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_LOGOUT:
                builder.setTitle(R.string.dlg_title)
                        .setMessage(R.string.dlg_logout_msg)
                        .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logging out goes through the shared NetworkJob singleton; the
                                // activity stays open.
                                NetworkJob.getInstance().setLogOut();
                            }
                        }).setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = builder.create();
                break;
            case DIALOG_QUIT:
                builder.setTitle(R.string.dlg_title)
                        .setMessage(R.string.dlg_exit_msg)
                        .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Quitting logs out first, then closes this activity.
                                NetworkJob.getInstance().setLogOut();
                                finish();
                            }
                        }).setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    /**
     * Dialog ids for onCreateDialog; LOGIN and LOGOUT are public so callers outside this class can
     * request them.
     */
    public static final int DIALOG_LOGIN = 222;
    public static final int DIALOG_LOGOUT = 333;
    private static final int DIALOG_QUIT = 111;

    public void doPositiveClick() {
        Log.i("Positive click!");
    }

    public void doNegativeClick() {
        Log.i("Negative click!");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks login state through NetworkJob each time the activity returns to the foreground.
        NetworkJob.getInstance().isLogin();
    }

    /**
     * Static so it holds no implicit reference to the activity; the activity is passed in
     * explicitly as outer and used only on the UI thread.
     */
    static class DomainResolveDeleteTask extends AsyncTask<Integer, Void, String> {

        private String mRet = null;
        private JSONObject mInfo = null;
        private final MyProductListActivity outer;

        DomainResolveDeleteTask(MyProductListActivity outer_act, JSONObject info) {
            outer = outer_act;
            mInfo = info;
        }

        @Override
        protected String doInBackground(Integer... params) {

            try {
                // Needs all four keys dtype, dname, dnetid and ddest; if any is missing,
                // JSONException leaves mRet null and onPostExecute shows the "get data fail"
                // toast.
                mRet = NetworkJob.getInstance().DomainDeleteResolve(mInfo.getString("dtype"), mInfo.getString("dname"), mInfo.getString("dnetid"),mInfo.getString("ddest"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The outcome travels through the field mRet rather than the return value, and
            // onPostExecute reads it after the background work finishes.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // User info is refreshed whatever the outcome of the deletion.
            NetworkJob.getInstance().startGetUserInfoTask();

            if (mRet != null) {
                // Only the exact string "true" counts as success; any other non-null reply is
                // formatted into the failure message, e.g. a reply "busy" appears inside
                // dlg_domain_delete_resolve_failed.
                if ("true".equals(mRet)) {
                    Toast.makeText(outer.getApplicationContext(), R.string.dlg_domain_delete_resolve_succeed, Toast.LENGTH_LONG).show();
                    // Ask the lists to reload after the deletion
                    Intent intent = new Intent("refresh_list");
                    outer.sendBroadcast(intent);
                } else {
                    Toast.makeText(outer.getApplicationContext(), String.format(outer.getString(R.string.dlg_domain_delete_resolve_failed), mRet), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(outer.getApplicationContext(), R.string.string_get_data_fail, Toast.LENGTH_LONG).show();
            }

            // Closes the progress dialog opened in onPreExecute, on every path including failures.
            outer.mPgdManager.dismissLoginProgressDlg();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog is showing while
            // the network call runs.
            outer.mPgdManager.showProgressDlg(outer, outer.getString(R.string.string_operation_doing));
        }
    }

    /**
     * The task starts only when the user confirms; "no" just closes the dialog, leaving the record
     * untouched.
     */
    public void showDomainResolveDeleteDialog(final JSONObject info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_title)
                .setMessage(R.string.dlg_domain_delete_resolve_msg)
                .setPositiveButton(R.string.dlg_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DomainResolveDeleteTask(MyProductListActivity.this, info).execute();
                    }
                }).setNegativeButton(R.string.dlg_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                });
        builder.create().show();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate when the activity is recreated.
        outState.putInt(SELECTED_GROUP, mSelectedGroup);
        outState.putInt(SELECTED_CHILD, mSelectedChild);
    }
}
