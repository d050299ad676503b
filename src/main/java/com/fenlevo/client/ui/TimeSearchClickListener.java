/*
 * Date search button: an empty start or end field shows the goods_key_default toast; with both
 * set, a search starts only while processFlag is true.
 */
package com.fenlevo.client.ui;

import android.view.View;
import android.widget.Toast;

import com.fenlevo.client.R;

class TimeSearchClickListener implements View.OnClickListener {
	final CloudMineActivity activity;

	TimeSearchClickListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		if (activity.mTimeOne.getText() == null || "".equals(activity.mTimeOne.getText().toString())) {
			Toast.makeText(activity.getApplicationContext(), R.string.goods_key_default, Toast.LENGTH_LONG).show();// 提示
		} else {
			if (activity.mTimeTwo.getText() == null || "".equals(activity.mTimeTwo.getText().toString())) {
				Toast.makeText(activity.getApplicationContext(), R.string.goods_key_default, Toast.LENGTH_LONG).show();// 提示
			} else {
				// While a search is pending the tap is dropped without any message.
				if (activity.processFlag) {
					activity.setProcessFlag();
					activity.timeSearch();
				}
			}
		}
	}

}
