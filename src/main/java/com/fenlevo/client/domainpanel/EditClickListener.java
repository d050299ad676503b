/*
 * Opens DomainAddResolveActivity when a row's edit area is tapped, passing that record as JSON
 * text in the "resolve_info" extra.
 */
package com.fenlevo.client.domainpanel;

import android.content.Intent;
import android.view.View;

import com.fenlevo.client.Util.Log;

import org.json.JSONObject;

class EditClickListener implements View.OnClickListener
{
	final ResolveExpandAdapter adapter;
	
	private final String groupName;
	
	private final JSONObject object;
	
	EditClickListener(ResolveExpandAdapter adapter, String groupName, JSONObject object)
	{
		this.adapter = adapter;
		this.groupName = groupName;
		this.object = object;
	}

	@Override
	public void onClick(View arg0)
	{
		Log.d("mFlEdit click, group: " + this.groupName);
		// groupName appears only in the log; unlike the add buttons, no "fragment_type" or "title"
		// extra is set here.
		Intent intent = new Intent(this.adapter.activity, DomainAddResolveActivity.class);
		
		intent.putExtra("resolve_info", object.toString());	
		this.adapter.activity.startActivity(intent);
	}
	
}
