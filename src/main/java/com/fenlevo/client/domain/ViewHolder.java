/*
 * Holds one list row's views so DomainAdapter can rebind a recycled row without looking them up
 * again.
 */
package com.fenlevo.client.domain;

import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	
	TextView domainName;
	LinearLayout register;
	LinearLayout unRegister;
	final DomainAdapter adapter;
	 
	ViewHolder(DomainAdapter adapter) {
		this.adapter = adapter;
	}
}
