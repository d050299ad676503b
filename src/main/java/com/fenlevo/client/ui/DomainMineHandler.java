/*
 * Applies search results sent from DomainMineActivity's worker thread on the thread that created
 * it: message 0 appends one row, message 2 refreshes and reports no data, and both re-enable
 * searching.
 */
package com.fenlevo.client.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenlevo.client.R;

import java.util.HashMap;

/** 
* 处理查询结果消息的Handler
* 
*/
class DomainMineHandler extends Handler {
	
	final DomainMineActivity activity;
	
	DomainMineHandler(DomainMineActivity activity){
		super();
		this.activity=activity;
	}
	
	@Override
	public void handleMessage(Message msg){
		switch (msg.what) {
		case 0:
			activity.listData.add((HashMap)msg.obj);
			activity.simAdapter.notifyDataSetChanged();
			// This lets the back key restore the full list.
			activity.isBack=true;
			activity.processFlag=true;
			
			break;
		case 1:
			
			Toast.makeText(activity, R.string.server_error, Toast.LENGTH_LONG).show();
			break;
		case 2:
			
			activity.simAdapter.notifyDataSetChanged();
			Toast.makeText(activity, R.string.search_no_data, Toast.LENGTH_LONG).show();
			activity.processFlag=true;
			
			break;
		}
		super.handleMessage(msg);
	}
}
