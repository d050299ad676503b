/*
 * Renewal screen that reuses VhRenewFragment and, once the base view is set up, replaces the
 * site-name label with the site renewal title.
 */
package com.fenlevo.client.buildSite;

import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.host.VhRenewFragment;

public class JzRenewFragment extends VhRenewFragment {

	private TextView mTvHostName = null;

	@Override
	protected void initView() {
		super.initView();
		mTvHostName = (TextView) getActivity().findViewById(
				R.id.host_renew_site_name);
		mTvHostName.setText(R.string.host_renew_jz_title);
	}
}
