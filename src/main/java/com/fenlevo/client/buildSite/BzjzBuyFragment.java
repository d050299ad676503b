/*
 * Standard-site buy screen that keeps all behaviour of BuyFragment and only supplies its view from
 * the host_create layout, the same layout the smart-site fragment inflates.
 */
package com.fenlevo.client.buildSite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenlevo.client.R;

public class BzjzBuyFragment extends BuyFragment {
	/* build bzjz */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.host_create, null);
	}
}
