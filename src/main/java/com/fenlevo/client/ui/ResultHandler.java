/*
 * Applies search results on the UI thread: what 0 appends one row, 2 clears the list and shows
 * network_null, 1 only shows network_error; 0 and 2 set processFlag back to true so a new search
 * can start.
 */
package com.fenlevo.client.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenlevo.client.R;

import java.util.HashMap;

class ResultHandler extends Handler {
	final CloudMineActivity activity;

	ResultHandler(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			HashMap map = (HashMap) msg.obj;
			activity.listData.add(map);
			activity.simAdapter.notifyDataSetChanged();
			// Marks search results as shown, for the back key.
			activity.isBack = true;
			activity.processFlag = true;
			break;
		case 1:
			Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
			break;
		case 2:
			activity.listData.clear();
			activity.simAdapter.notifyDataSetChanged();
			Toast.makeText(activity, R.string.network_null, Toast.LENGTH_LONG).show();
			activity.processFlag = true;
			break;
		}
		super.handleMessage(msg);
	}
}
