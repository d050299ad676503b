/*
 * Reruns the fragment's server query whenever a broadcast it is registered for arrives; the
 * intent's contents are ignored.
 */
package com.fenlevo.client.domainpanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver
{
	final DomainResolveFragment fragment; 
	
	RefreshReceiver(DomainResolveFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.fragment.refreshList();
	}
}
