/*
 * Keyboard action on the keyword field: same checks as the search button, a toast on empty text,
 * else a search only while processFlag is true.
 */
package com.fenlevo.client.ui;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevo.client.R;

class EditorActionListener implements TextView.OnEditorActionListener {
	final CloudMineActivity activity;

	EditorActionListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean flag = true;

		if (activity.mEtName.getText() == null || "".equals(activity.mEtName.getText().toString())) {
			Toast.makeText(activity.getApplicationContext(), R.string.goods_key_default, Toast.LENGTH_LONG).show();
			flag = false;
		} else {
			if (activity.processFlag) {
				activity.setProcessFlag();
				activity.doSearch();
			}
		}

		// Returns false only for an empty field; true also when a pending search blocks a new one.
		return flag;
	}

}
