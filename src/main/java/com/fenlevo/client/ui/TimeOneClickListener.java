/*
 * Tapping the start-date field sets timeFlag 0, so the picked date goes to mTimeOne, then opens
 * DIALOG_ONE.
 */
package com.fenlevo.client.ui;

import android.view.View;

class TimeOneClickListener implements View.OnClickListener {
	final CloudMineActivity activity;

	TimeOneClickListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.timeFlag = 0;
		activity.showDialog(CloudMineActivity.DIALOG_ONE);
	}
}
