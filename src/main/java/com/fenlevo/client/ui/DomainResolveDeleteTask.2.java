package com.fenlevo.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.network.NetworkJob;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one domain resolve record described by a JSON object, reporting the outcome by toast and
 * a "refresh_list" broadcast.
 */
class DomainResolveDeleteTask  extends AsyncTask<Integer, Integer, String> {
    private String mRet = null;

    final CloudActivity activity;
    private JSONObject mInfo = null;

    public DomainResolveDeleteTask(CloudActivity activity, JSONObject info) {
        this.activity = activity;
        mInfo = info;
    }

    /**
     * The result goes into mRet, not the return value, so onPostExecute reads mRet. A missing JSON
     * key leaves mRet null, which shows the generic error.
     */
    protected String doInBackground(Integer... arg0) {
        try {
            System.out.println(mInfo.getString("cloudcore"));
            mRet = NetworkJob.getInstance().DomainDeleteResolve(mInfo.getString("dtype"), mInfo.getString("dname"), mInfo.getString("dnetid"), mInfo.getString("ddest"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // User info is refreshed after every attempt, whether or not it succeeded.
        NetworkJob.getInstance().startGetUserInfoTask();
        if (mRet != null) {
            // Only the exact string "true" counts as success; any other reply is put into the
            // failure message.
            if ("true".equals(mRet)) {
                Toast.makeText(activity.getApplicationContext(), R.string.domain_success, Toast.LENGTH_LONG).show();
                Intent intent = new Intent("refresh_list");
                activity.sendBroadcast(intent);
            }
            else
                Toast.makeText(activity.getApplicationContext(), String.format(activity.getString(R.string.domain_failed), mRet), Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(activity.getApplicationContext(), R.string.domain_error, Toast.LENGTH_LONG).show();

        activity.mPgdManager.dismissLoginProgressDlg();
    }

    // 执行任务之前显示等待的信息提示
    @Override
    protected void onPreExecute() {
        activity.mPgdManager.showProgressDlg(activity, activity.getString(R.string.domain_resolv_del_loading));
    }
}
