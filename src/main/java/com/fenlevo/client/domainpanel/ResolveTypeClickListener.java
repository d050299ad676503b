/*
 * Opens DomainAddResolveActivity to add a record of one type, sending the type constant as
 * "fragment_type" and the tapped button's label as "title".
 */
package com.fenlevo.client.domainpanel;

import android.content.Intent;
import android.view.View;

class ResolveTypeClickListener implements View.OnClickListener
{
	final DomainResolveFragment fragment;

	/**
	 * The constructor always overwrites this ADD_A default.
	 */
	private String type = DomainResolveFragment.ADD_A;
	
	private String title = null;
	
	public ResolveTypeClickListener(DomainResolveFragment fragment, String type, String title)
	{
		this.fragment = fragment;
		this.type = type;
		this.title = title;
	}

	@Override
	public void onClick(View arg0)
	{
		Intent intent = new Intent(this.fragment.getActivity(), DomainAddResolveActivity.class);
		intent.putExtra("fragment_type", type);
		
		intent.putExtra("title", title);			
		
		// Started from the fragment rather than from its activity.
		this.fragment.startActivity(intent);
	}
}
