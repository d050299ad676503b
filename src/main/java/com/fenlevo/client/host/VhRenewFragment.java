/*
 * Renew screen for a virtual host: onCreateView sets act to "vhostinfo" and key to "sitename"
 * before inflating, and initView shows the host name and product name from productInfo and keeps
 * the host name as mSiteName.
 */
package com.fenlevo.client.host;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.RenewFragment;

import org.json.JSONException;

public class VhRenewFragment extends RenewFragment{
	private TextView mTvHostName = null;
	private TextView mTvHostType = null;
	
	@Override
	protected void initView() {
		super.initView();
		
		mTvHostName = (TextView)this.getActivity().findViewById(R.id.hostName_id);
		mTvHostType = (TextView)this.getActivity().findViewById(R.id.hostTypeID);
		
		// update productinfo.
		try {
			// The name field is built from the prefix, e.g. "vhname" when mPrefix is "vh"; a
			// missing field throws JSONException and the remaining assignments are skipped.
			String hostName = productInfo.getString(mPrefix+"name");
			String hostType = productInfo.getString("proname");
			
			mTvHostName.setText(hostName);
			mTvHostType.setText(hostType);
			this.mSiteName = hostName;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 实现此方法载入不同的layout界面
	 */
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		
		// setup virtual host
		act = "vhostinfo";
		key = "sitename";

		return inflater.inflate(R.layout.activity_host_renew, null);
	}
}
