/*
 * Renewal screen for a cloud server that adds room, memory and hardware-size labels to the base
 * renewal view and fills them from productInfo and mDetailInfo.
 */
package com.fenlevo.client.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.RenewFragment;

import org.json.JSONException;

public class CloudRenewFragment extends RenewFragment {
	private TextView mTvRoom = null;
	private TextView mTvMemorySize = null;
	private TextView mHardwareSize = null;
	
	@Override
	protected void initDetailInfo() {
		super.initDetailInfo();
		// Uses the views found in initView, so initView must already have run. A missing key
		// throws JSONException, which is only printed.
		if(mDetailInfo != null) {
			try {
				mTvMemorySize.setText(mDetailInfo.getString("memorysize"));
				mHardwareSize.setText(mDetailInfo.getString("hardwaresize"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTvRoom = (TextView) getActivity().findViewById(
				R.id.cloud_renew_jifang);
		mTvMemorySize = (TextView) getActivity().findViewById(
				R.id.cloud_renew_size);
		mHardwareSize = (TextView) getActivity().findViewById(
				R.id.cloud_renew_hardwaresize);
		try {
			// jifang is read as "os,room", so "X,Y" shows Y as the room and stores X in cloud_os.
			// The value must contain a comma because arr[1] is read, and the IP value becomes
			// mSiteName.
			String jifangString = productInfo.getString("jifang");
			String ipString = productInfo.getString("IP");
			mTvRoom.setText(jifangString);
			String[] arr = jifangString.split(",");
			mTvRoom.setText(arr[1]);
			mSiteName = ipString;
			cloud_os = arr[0];
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = "cloudinfo";
		key = "ip";
		return inflater.inflate(R.layout.cloud_host_renew, null);
	}
}
