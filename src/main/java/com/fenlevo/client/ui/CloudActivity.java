/*
 * Hosts a cloud-host screen inside a sliding-menu activity: on a fresh start onCreate puts a
 * retained CloudFragment in the menu frame, wires the title bar and back button, and sets the
 * title with the action button hidden. The selected group and child positions are written to the
 * saved state and read back when the activity is recreated. onCreateDialog builds the quit, login
 * and logout dialogs by id, and they act on the shared NetworkJob login state. Deleting a domain
 * resolution goes from a confirm dialog to DomainResolveDeleteTask, which shows a progress dialog,
 * calls the network in the background, then reports the result by toast and broadcast.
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
import com.fenlevo.client.cloud.CloudFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudActivity extends SlidingFragmentActivity {

    /**
     * Dialog ids matched in onCreateDialog; a showDialog call with any other id gets a null
     * dialog.
     */
    private static final int DIALOG_QUIT = 111;
    public static final int DIALOG_LOGIN = 222;
    public static final int DIALOG_LOGOUT = 333;

    private FrameLayout mBack2Menu = null;
    private TextView mTitle = null;
    protected LinearLayout mLlAction = null;
    private TextView mTvAction = null;

    /**
     * Package-private so the nested DomainResolveDeleteTask can show and dismiss its progress
     * dialog through the activity.
     */
    ProgressDialogManager mPgdManager = null;

    private CloudFragment mFragment;
    /**
     * Menu group labels; initView fills it from the admin or guest array depending on mIsLogin.
     */
    public List group = new ArrayList();
    /**
     * Child label lists keyed by group index 0 to 6, each index filled from its own string array
     * in initView.
     */
    public SparseArray child = new SparseArray();
    private boolean mIsLogin = false;
    /**
     * Current menu position, saved in onSaveInstanceState and restored in onCreate so a recreated
     * activity keeps its selection.
     */
    public int mSelectedGroup = 0;
    public int mSelectedChild = 0;

    //set the title and the action button, then show the content
    private void changeContent(String fragmentName, String title,
                               String text_operation, View.OnClickListener listener) {
        // A null listener hides the whole action area, so text_operation is ignored in that case,
        // as in the call from onCreate.
        if (listener == null) {
            mLlAction.setVisibility(View.GONE);
        } else {
            mLlAction.setVisibility(View.VISIBLE);
            mTvAction.setText(text_operation);
            mTvAction.setOnClickListener(listener);
        }

        mTitle.setText(title);
        // Slides the sliding menu away so the content view with the new title is shown.
        showContent();
    }

    private static final String SELECTED_GROUP = "selected_group";
    private static final String SELECTED_CHILD = "selected_child";
    private int group_item;    //组名
    private int child_item;         //具体指标

    private void initView() {
        Resources res = getResources();
        // Arrays.asList gives fixed-size lists, so callers can read these groups and children but
        // not add or remove entries.
        group = Arrays.asList(mIsLogin ? res.getStringArray(R.array.group_admin) : res.getStringArray(R.array.group_guest));
        child.put(0, Arrays.asList(res.getStringArray(R.array.child_info)));
        child.put(1, Arrays.asList(res.getStringArray(R.array.child_hs)));
        child.put(2, Arrays.asList(res.getStringArray(R.array.child_res)));
        child.put(3, Arrays.asList(res.getStringArray(R.array.child_netif)));
        child.put(4, Arrays.asList(res.getStringArray(R.array.child_helper)));
        child.put(5, Arrays.asList(res.getStringArray(R.array.child_pro)));
        child.put(6, Arrays.asList(res.getStringArray(R.array.child_pep)));
        // Clamps a stale selection after the group list changes, e.g. with 4 groups and
        // mSelectedGroup 5, both group and child reset to 0 because the old child no longer
        // belongs to a valid group.
        if (mSelectedGroup > group.size()-1) {
            mSelectedGroup = 0;
            mSelectedChild = 0;
        }
    }

    /**
     * The object must carry the string keys cloudcore, dtype, dname, dnetid and ddest; if one is
     * missing the task catches the JSONException and reports domain_error.
     */
    public void showDomainResolveDeleteDialog(final JSONObject object){
        new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(R.string.domain_resolv_del)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only after the user confirms; the cancel button just closes the
                        // dialog.
                        new DomainResolveDeleteTask(CloudActivity.this, object).execute();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

    private void setSelectedPos(int group, int child) {
        mSelectedGroup = group;
        mSelectedChild = child;
    }

    /**
     * Only logs; no dialog state changes here.
     */
    public void doNegativeClick() {
        Log.i("Negative click!");
    }

    public void doPositiveClick() {
        Log.i("Positive click!");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBehindContentView(R.layout.slidingmenu_menu_frame);
        mPgdManager = new ProgressDialogManager();
        // The transaction is begun before the saved-state check so one commit covers both
        // branches; on recreation it is committed empty and the fragment manager keeps the
        // fragment it restored.
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        mFragment = new CloudFragment();
        // Retained so the fragment instance survives configuration changes instead of being
        // rebuilt.
        mFragment.setRetainInstance(true);
        if (savedInstanceState != null) {
            group_item = savedInstanceState.getInt(SELECTED_GROUP);
            child_item = savedInstanceState.getInt(SELECTED_CHILD);
            Log.d("saved group: " + group_item + ", child: " + child_item);
            setSelectedPos(group_item, child_item);
        } else {
            t.replace(R.id.menu_frame, mFragment);
        }
        t.commit();

        setContentView(R.layout.slidingframe_content);

        mTitle = (TextView)findViewById(R.id.slide_content_title);
        mLlAction = (LinearLayout)findViewById(R.id.slide_content_action_ll);
        mTvAction = (TextView)findViewById(R.id.slide_content_action_tv);
        mBack2Menu = (FrameLayout)findViewById(R.id.slide_content_back);
        mBack2Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (savedInstanceState == null) {
            // Set only on a fresh start; on recreation the title and action bar keep the state the
            // views restore themselves.
            changeContent(CloudFragment.class.getName(), "云主机", null, null);    //为null隐藏按钮
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            // Logs out and finishes this activity on confirm.
            case DIALOG_QUIT:
                dialog = new AlertDialog.Builder(CloudActivity.this).setTitle(R.string.app_name)
                                        .setMessage(R.string.user_mes_relogin)
                                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                NetworkJob.getInstance().setLogOut();
                                                CloudActivity.this.finish();
                                            }
                                        })
                                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).create();
                break;
            // Confirm opens LoginActivity from the application context; this activity stays on the
            // back stack.
            case DIALOG_LOGIN:
                dialog = new AlertDialog.Builder(CloudActivity.this).setTitle(R.string.app_name)
                                        .setMessage(R.string.user_login_info)
                                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).create();
                break;
            // Logs out but, unlike DIALOG_QUIT, leaves this activity open.
            case DIALOG_LOGOUT:
                dialog = new AlertDialog.Builder(CloudActivity.this).setTitle(R.string.app_name)
                                        .setMessage(R.string.user_logout_info)
                                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                NetworkJob.getInstance().setLogOut();
                                            }
                                        })
                                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).create();
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks NetworkJob about the login state each time the activity returns to the foreground.
        NetworkJob.getInstance().isLogin();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_GROUP, mSelectedGroup);
        outState.putInt(SELECTED_CHILD, mSelectedChild);
    }

    /**
     * Static nested task that holds the activity explicitly; it keeps the network reply in mRet
     * rather than passing it as the AsyncTask result.
     */
    static class DomainResolveDeleteTask  extends AsyncTask<Integer, Integer, String> {
        private String mRet = null;

        final CloudActivity activity;
        private JSONObject mInfo = null;

        public DomainResolveDeleteTask(CloudActivity activity, JSONObject info) {
            this.activity = activity;
            mInfo = info;
        }

        protected String doInBackground(Integer... params) {
            try {
                // Reads cloudcore only to print it; a missing key still throws and skips the
                // delete call.
                System.out.println(mInfo.getString("cloudcore"));
                // The reply is stored in mRet; if any key is missing the JSONException skips this
                // call and mRet stays null.
                mRet = NetworkJob.getInstance().DomainDeleteResolve(mInfo.getString("dtype"), mInfo.getString("dname"), mInfo.getString("dnetid"), mInfo.getString("ddest"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Always returns null, so onPostExecute decides from mRet, not from its result
            // argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // User info is refreshed after every attempt, whether it succeeded, failed or hit an
            // error.
            NetworkJob.getInstance().startGetUserInfoTask();
            if (mRet != null) {
                // Three outcomes: "true" means success with a refresh broadcast, any other
                // non-null reply is a server failure shown inside domain_failed, and null means
                // the request or JSON parsing failed.
                if ("true".equals(mRet)) {
                    Toast.makeText(activity.getApplicationContext(), R.string.domain_success, Toast.LENGTH_LONG).show();
                    // Listeners registered for the "refresh_list" action can reload their data
                    // after a successful delete.
                    Intent intent = new Intent("refresh_list");
                    activity.sendBroadcast(intent);
                }
                else
                    Toast.makeText(activity.getApplicationContext(), String.format(activity.getString(R.string.domain_failed), mRet), Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(activity.getApplicationContext(), R.string.domain_error, Toast.LENGTH_LONG).show();

            // Closes the progress dialog opened in onPreExecute after the toast is posted.
            activity.mPgdManager.dismissLoginProgressDlg();
        }

        // 执行任务之前显示等待的信息提示
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loading dialog is visible for
            // the whole network call.
            activity.mPgdManager.showProgressDlg(activity, activity.getString(R.string.domain_resolv_del_loading));
        }
    }
}
