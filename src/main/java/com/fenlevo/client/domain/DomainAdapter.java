/*
 * Turns a list of (domain name, status) pairs into rows of a ListView. Each row shows the name and
 * one of two layouts: the unregistered layout when the status is "no", and the registered layout
 * for any other status. Rows are recycled through ViewHolder objects stored as view tags, so
 * inflation and view lookup happen only when there is no spare row to reuse.
 */
package com.fenlevo.client.domain;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevo.client.R;

import java.util.List;

public class DomainAdapter extends BaseAdapter{
	
	/**
	 * Status strings as they appear in the search reply; SearchTask compares against REG and NO to
	 * decide ordering and click behaviour.
	 */
	public static final String REG = "reg";
	public static final String NO = "no";
	public static final String ERR = "err";
	
	public static final int STATUS_REG = 1;
	public static final int STATUS_NO = 2;
	public static final int STATUS_ERR = 3;
	
	private LayoutInflater mInflater = null;
	/**
	 * The caller's own list object, kept as given; getItem and getView cast each item to a Pair of
	 * strings.
	 */
	private List mDomainList = null;

	public DomainAdapter(Context context, List list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDomainList = list;
	}
	
	@Override
	public int getCount() {
		return mDomainList.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Pair<String, String> getItem(int position) {
		return (Pair<String, String>) mDomainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// holder attached as the tag; otherwise the holder from the earlier inflation is reused.
		if (convertView == null) {
			holder = new ViewHolder(this);
			convertView = mInflater.inflate(R.layout.domain_search_item, null);
			
			holder.domainName = (TextView) convertView.findViewById(R.id.domain_name_item);
			holder.register = (LinearLayout) convertView.findViewById(R.id.bi_register);
			holder.unRegister = (LinearLayout) convertView.findViewById(R.id.bi_unregister);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		@SuppressWarnings("unchecked")
		Pair<String, String> pair = (Pair<String, String>) mDomainList.get(position);
		
		holder.domainName.setText(((Pair<String, String>)mDomainList.get(position)).first);
		// Both layouts are set on every bind because a recycled row keeps the visibility it had
		// for its previous item.
		if(NO.equals(pair.second)) {
			holder.register.setVisibility(View.GONE);
			holder.unRegister.setVisibility(View.VISIBLE);
		} else {
			holder.register.setVisibility(View.VISIBLE);
			holder.unRegister.setVisibility(View.GONE);
		}
		return convertView;
	}

}
