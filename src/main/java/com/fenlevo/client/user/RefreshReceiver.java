/*
 * On every broadcast it receives, restarts the product fetch of the fragment it was built with,
 * ignoring the intent's content.
 */
package com.fenlevo.client.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver{
	final MyProductListFragment fragment;

	RefreshReceiver(MyProductListFragment mf) {
		this.fragment = mf;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		fragment.startGetProductTask();
	}

}
