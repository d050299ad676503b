/*
 * Sends the tapped row's JSON record to the hosting activity's showDomainResolveDeleteDialog.
 */
package com.fenlevo.client.domainpanel;

import android.view.View;

import com.fenlevo.client.MainActivity;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.ui.DomainModifyResolveActivity;

import org.json.JSONObject;

class DeleteClickListener implements View.OnClickListener
{
	final ResolveExpandAdapter adapter;
	
	private final JSONObject object;
	
	DeleteClickListener(ResolveExpandAdapter adapter, JSONObject object)
	{
		this.adapter = adapter;
		this.object = object;
	}

	@Override
	public void onClick(View arg0)
	{
		Log.d("mFlDelete click");
		// Only MainActivity is tested; any other host is cast to DomainModifyResolveActivity, so
		// the adapter must be built with one of these two activities.
		if (this.adapter.activity instanceof MainActivity)
			((MainActivity)this.adapter.activity).showDomainResolveDeleteDialog(object);
		else
			((DomainModifyResolveActivity)this.adapter.activity).showDomainResolveDeleteDialog(object);
		
	}
	
}
