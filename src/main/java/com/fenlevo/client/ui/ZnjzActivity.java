/*
 * Hosts the site-building screen: an activity with a sliding menu whose behind view holds a
 * ZnjzFragment and whose front view is a title bar with a back button and an optional action
 * button. onCreate adds the fragment and sets the title only on a first create, and restores the
 * saved group and child selection on recreation; onSaveInstanceState writes that selection back
 * out. Numbered dialogs ask the user to log in, log out or quit through NetworkJob.
 * showDomainResolveDeleteDialog confirms a domain-resolve deletion and then runs
 * DomainResolveDeleteTask, which reports the result by toast and a "refresh_list" broadcast.
 */
package com.fenlevo.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.fenlevo.client.buildSite.ZnjzFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZnjzActivity extends SlidingFragmentActivity
{

    /**
     * Dialog ids are matched by onCreateDialog; the login and logout ids are public so other
     * classes can request those dialogs.
     */
    private static final int DIALOG_QUIT = 0X6f;
    public static final int DIALOG_LOGIN = 0XDE;
    public static final int DIALOG_LOGOUT = 0X14d;
    private ZnjzFragment mFragment = null;

    private FrameLayout mBack2Menu = null;
    private TextView mTitle = null;
    protected LinearLayout mLlAction = null;
    private TextView mTvAction = null;

    private static final String SELECTED_GROUP = "selected_group";
    private static final String SELECTED_CHILD = "selected_child";
    private int group_item;
    private int child_item;

    ProgressDialogManager mPgdManager = null;

    /**
     * Group labels for the menu, swapped for a fixed-size list of resource strings by initView.
     */
    public List group = new ArrayList();
    /**
     * Child label lists keyed by group index 0 to 6, filled by initView.
     */
    public SparseArray child = new SparseArray();

    /**
     * Chooses which group string array initView loads: group_items when true, group_items2
     * otherwise.
     */
    private boolean mIsLogin = false;

    /**
     * Current menu selection; saved in onSaveInstanceState and restored in onCreate.
     */
    public int mSelectedGroup = 0;
    public int mSelectedChild = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Supplies the R.id.menu_frame container that the transaction below places the fragment
        // into.
        setBehindContentView(R.layout.menu_frame);

        mPgdManager = new ProgressDialogManager();

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        mFragment = new ZnjzFragment();
        // The fragment is retained across configuration changes; the new instance is placed only on
        // a first create.
        mFragment.setRetainInstance(true);

        // getInt returns 0 when a key is absent, so a bundle without these keys restores the first
        // group and child.
        if (savedInstanceState != null)
        {
            group_item = savedInstanceState.getInt(SELECTED_GROUP);
            child_item = savedInstanceState.getInt(SELECTED_CHILD);
            Log.d("saved group: " + group + ", child: " + child);
            setSelectedPos(group_item, child_item);
        }

        if (savedInstanceState == null) {
            ft.replace(R.id.menu_frame, mFragment);
        }
        // Committed on every create, though on recreation the transaction holds no operations.
        ft.commit();

        // Show content view.
        setContentView(R.layout.activity_target_domain);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mLlAction = (LinearLayout) findViewById(R.id.ll_action_hostory);
        mTvAction = (TextView) findViewById(R.id.tv_action);
        mBack2Menu = (FrameLayout) findViewById(R.id.ll_back);
        // The back control closes the activity rather than toggling the sliding menu.
        mBack2Menu.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        /* 防止软键盘自动弹出 */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // On recreation the title and action state are not set again here.
        if (savedInstanceState == null)
        {
            // Passing a null listener hides the action button, so the first screen shows only the
            // title.
            changeContent(ZnjzFragment.class.getName(), "智能建站", null, null);
        }

    }

    /**
     * When onAction is null the action container is hidden and reg is ignored; otherwise reg
     * becomes the button label and onAction its click handler. The title is then set and
     * showContent slides the menu away to show the front view.
     */
    private void changeContent(String classz, String title, String reg, View.OnClickListener onAction)
    {
        if (onAction == null)
        {
            mLlAction.setVisibility(View.GONE);
        }
        else
        {
            mLlAction.setVisibility(View.VISIBLE);
            mTvAction.setText(reg);
            mTvAction.setOnClickListener(onAction);
        }

        mTitle.setText(title);
        showContent();
    }

    private void setSelectedPos(int group, int child)
    {

        mSelectedGroup = group;
        mSelectedChild = child;
    }

    /**
     * Loads menu labels from resources. The group array depends on mIsLogin, and the seven child
     * arrays are stored under keys 0 to 6 whatever the group count.
     */
    private void initView()
    {

        Resources resources = getResources();
        String[] groupNames;
        if (mIsLogin)
        {
            groupNames = resources.getStringArray(R.array.group_items);
        }
        else
        {
            groupNames = resources.getStringArray(R.array.group_items2);
        }
        group = Arrays.asList(groupNames);

        String[] childNames;
        childNames = resources.getStringArray(R.array.child_items);
        child.put(0, Arrays.asList(childNames));
        childNames = resources.getStringArray(R.array.child_items1);
        child.put(1, Arrays.asList(childNames));
        childNames = resources.getStringArray(R.array.child_items2);
        child.put(2, Arrays.asList(childNames));
        childNames = resources.getStringArray(R.array.child_items3);
        child.put(3, Arrays.asList(childNames));
        childNames = resources.getStringArray(R.array.child_items4);
        child.put(4, Arrays.asList(childNames));
        childNames = resources.getStringArray(R.array.child_items5);
        child.put(5, Arrays.asList(childNames));
        childNames = resources.getStringArray(R.array.child_items6);
        child.put(6, Arrays.asList(childNames));

        // Keeps a restored selection inside the current group list. For example, with four groups
        // and a saved group of 5, 5 > 3 resets both group and child to 0. An empty group array
        // gives a bound of -1, so any selection resets.
        if (mSelectedGroup > group.size() - 1)
        {
            mSelectedGroup = 0;
            mSelectedChild = 0;
        }
    }

    public void doPositiveClick()
    {
        Log.i("Positive click!");
    }

    public void doNegativeClick()
    {
        Log.i("Negative click!");
    }

    /**
     * Builds the dialog for a requested id and returns null for any other id.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case DIALOG_LOGIN:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_info)
                                .setMessage(R.string.dialog_appoint_need_login)
                                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(@SuppressWarnings("unused") DialogInterface di, @SuppressWarnings("unused") int i)
                                    {
                                        // Opens the login screen; the dialog itself does nothing
                                        // more.
                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(@SuppressWarnings("unused") DialogInterface di, @SuppressWarnings("unused") int i)
                                    {
                                    }
                                }).create();
                break;

            case DIALOG_LOGOUT:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_info)
                                .setMessage(R.string.dialog_logout_msg)
                                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(@SuppressWarnings("unused") DialogInterface di, @SuppressWarnings("unused") int i)
                                    {
                                        // Logs out through the shared NetworkJob but keeps this
                                        // activity open.
                                        NetworkJob.getInstance().setLogOut();
                                    }
                                })
                                .setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(@SuppressWarnings("unused") DialogInterface di, @SuppressWarnings("unused") int i)
                                    {
                                    }
                                }).create();
                break;

            case DIALOG_QUIT:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_info).setMessage(R.string.comfirm_logout)
                                .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener()
                                {

                                    public void onClick(@SuppressWarnings("unused") DialogInterface di, @SuppressWarnings("unused") int i)
                                    {
                                        // Unlike the logout dialog, quitting also finishes this
                                        // activity after logging out.
                                        NetworkJob.getInstance().setLogOut();
                                        finish();
                                    }
                                }).setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener()
                                {

                                    public void onClick(@SuppressWarnings("unused") DialogInterface di, @SuppressWarnings("unused") int i)
                                    {
                                    }
                                }).create();
                break;

        }
        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-checks login state through NetworkJob each time the activity returns to the
        // foreground.
        NetworkJob.getInstance().isLogin();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_GROUP, mSelectedGroup);
        outState.putInt(SELECTED_CHILD, mSelectedChild);
    }

    /**
     * Deletes one domain resolve record off the UI thread. The outcome goes through the mRet field
     * rather than the result argument, and onPostExecute reads that field.
     */
    class DomainResolveDeleteTask extends AsyncTask<Integer, Integer, String>
    {
        /**
         * Server reply; null after a JSON error or when the network call yields null, which
         * onPostExecute reports as a network exception.
         */
        private String mRet = null;
        private JSONObject mInfo = null;

        public DomainResolveDeleteTask(JSONObject jsonObject)
        {

            mInfo = jsonObject;
        }

        @Override
        protected void onPreExecute()
        {
            // Shows a progress dialog for the whole request; onPostExecute dismisses it.
            mPgdManager.showProgressDlg(ZnjzActivity.this, getString(R.string.pgd_msg));
        }

        @Override
        protected String doInBackground(Integer... params)
        {
            try
            {
                // mInfo must hold "dtype", "dname", "dnetid" and "ddest"; a missing key throws
                // JSONException before the call, leaving mRet null.
                mRet = NetworkJob.getInstance().DomainDeleteResolve(mInfo.getString("dtype"), mInfo.getString("dname"),
                                mInfo.getString("dnetid"), mInfo.getString("ddest"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Always returns null, so the result argument to onPostExecute is always null.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // User info is refreshed on every completion, whether the delete succeeded, failed or
            // hit an exception.
            NetworkJob.getInstance().startGetUserInfoTask();
            if (mRet != null)
            {
                // Only the exact string "true" counts as success; any other non-null reply is put
                // into the failure message through String.format.
                if ("true".equals(mRet))
                {
                    Toast.makeText(getApplicationContext(), R.string.delete_domain_succ, Toast.LENGTH_LONG).show();
                    // 通知更新列表
                    Intent intent = new Intent("refresh_list");
                    // Lists registered for this action reload after a successful delete.
                    sendBroadcast(intent);
                }
                else
                {
                    // 操作不成功
                    Toast.makeText(getApplicationContext(), String.format(getString(R.string.delete_domain_fail), mRet), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // A null reply is shown as a network exception.
                Toast.makeText(getApplicationContext(), R.string.net_exception, Toast.LENGTH_LONG).show();
            }
            // Runs on every path, so the progress dialog from onPreExecute is always closed.
            mPgdManager.dismissLoginProgressDlg();
        }
    }

    /**
     * object is captured by the positive button and passed unchanged to the task, so it must carry
     * the four keys that doInBackground reads.
     */
    public void showDomainResolveDeleteDialog(final JSONObject object)
    {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_info).setMessage(R.string.delete_domain_text)
                        .setPositiveButton(R.string.positive_button, new DialogInterface.OnClickListener()
                        {
                            public void onClick(@SuppressWarnings("unused") DialogInterface di, @SuppressWarnings("unused") int i)
                            {

                                // A new task is created for each confirmation, since an AsyncTask
                                // instance can be executed only once.
                                new DomainResolveDeleteTask(object).execute();
                            }
                        }).setNegativeButton(R.string.negative_button, new DialogInterface.OnClickListener()
                        {
                            public void onClick(@SuppressWarnings("unused") DialogInterface di, @SuppressWarnings("unused") int i)
                            {
                            }
                        }).create();
        // This dialog is shown directly rather than through onCreateDialog, so it is not tied to a
        // dialog id.
        dialog.show();
    }
}
