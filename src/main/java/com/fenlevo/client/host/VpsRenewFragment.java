/*
 * Shows the renewal details of a VPS. onCreateView sets the act and key fields inherited from
 * RenewFragment, then inflates the renew layout. initView finds the text views, then fills the
 * product name and mSiteName from productInfo. initDetailInfo adds memory and disk size from
 * mDetailInfo when that object is non-null.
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

public class VpsRenewFragment extends RenewFragment{
	
	private TextView mTvProductName = null; 
	private TextView mTvMemorySize = null;
	private TextView mTvDiskSize = null; 

	@Override
	protected void initDetailInfo() {
		super.initDetailInfo();
		if (mDetailInfo != null) {
			try {
				// If either key is missing, the JSONException skips any later setText. If
				// memorysize is absent, disk size is left unset too.
				mTvMemorySize.setText(mDetailInfo.getString("memorysize"));
				mTvDiskSize.setText(mDetailInfo.getString("disksize"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		mTvProductName = (TextView)getActivity().findViewById(R.id.tv_product_name);
		mTvMemorySize = (TextView)getActivity().findViewById(R.id.tv_machinememory_size);
		mTvDiskSize = (TextView)getActivity().findViewById(R.id.tv_hdd_size);
		
		try {
			String productName = productInfo.getString("proname");
			String siteName = productInfo.getString("vpsip");
			mTvProductName.setText(productName);
			// The site name is taken from the vpsip field, not from a name field.
			mSiteName = siteName;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		act = "vpsinfo";
		key = "ip";
		return inflater.inflate(R.layout.vps_fragment_renew, null);
	}
}
