/*
 * When the end-date field gains focus it hides the keyboard and opens the picker for mTimeTwo;
 * losing focus does nothing.
 */
package com.fenlevo.client.ui;

import android.view.View;

class TimeTwoFocusListener implements android.view.View.OnFocusChangeListener {
	final CloudMineActivity activity;

	TimeTwoFocusListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.timeFlag = 1;
			activity.hideIM(v);
			activity.showDialog(CloudMineActivity.DIALOG_TWO);
		}
	}
}
