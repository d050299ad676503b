/*
 * Search button: an empty keyword shows the goods_key_default toast; otherwise a search starts
 * only while processFlag is true.
 */
package com.fenlevo.client.ui;

import android.view.View;
import android.widget.Toast;

import com.fenlevo.client.R;

/**
 * 功能：搜索监听
 */
class SearchClickListener implements View.OnClickListener {
	final CloudMineActivity activity;

	SearchClickListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.mEtName.getText() == null || "".equals(activity.mEtName.getText().toString())) {
			Toast.makeText(activity.getApplicationContext(), R.string.goods_key_default, Toast.LENGTH_LONG).show();// 提示
		} else {
			if (activity.processFlag) {
				// The flag is cleared before doSearch, so further taps are ignored until
				// ResultHandler resets it.
				activity.setProcessFlag();
				activity.doSearch();
			}
		}
	}

}
