/*
 * When the start-date field gains focus it hides the keyboard and opens the picker for mTimeOne;
 * losing focus does nothing.
 */
package com.fenlevo.client.ui;

import android.view.View;

class TimeOneFocusListener implements android.view.View.OnFocusChangeListener {
	final CloudMineActivity activity;

	TimeOneFocusListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.timeFlag = 0;
			activity.hideIM(v);
			activity.showDialog(CloudMineActivity.DIALOG_ONE);
		}
	}

}
