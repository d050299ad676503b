/*
 * Tapping the end-date field sets timeFlag 1, so the picked date goes to mTimeTwo, then opens
 * DIALOG_TWO.
 */
package com.fenlevo.client.ui;

import android.view.View;

class TimeTwoClickListener implements View.OnClickListener {
	final CloudMineActivity activity;

	TimeTwoClickListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.timeFlag = 1;
		activity.showDialog(CloudMineActivity.DIALOG_TWO);
	}
}
