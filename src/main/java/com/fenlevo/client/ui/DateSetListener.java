/*
 * Fills the start or end date field, chosen by the activity's timeFlag, with the picked date as
 * year-month-day, month and day padded to two digits, and stores year, 1-based month and day in
 * the activity.
 */
package com.fenlevo.client.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final CloudMineActivity activity;

	DateSetListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.mYear = year;
		String mm, dd;

		// monthOfYear 从0开始，显示的月份为 monthOfYear + 1
		if (monthOfYear < 9) {
			activity.mMonth = monthOfYear + 1;
			mm = "0" + activity.mMonth;
		} else {
			activity.mMonth = monthOfYear + 1;
			mm = String.valueOf(activity.mMonth);
		}

		// Day 5 gives "05", day 10 gives "10".
		if (dayOfMonth <= 9) {
			activity.mDay = dayOfMonth;
			dd = "0" + activity.mDay;
		} else {
			activity.mDay = dayOfMonth;
			dd = String.valueOf(activity.mDay);
		}

		activity.mDay = dayOfMonth;

		if (activity.timeFlag == 0) {
			activity.mTimeOne.setText(String.valueOf(activity.mYear) + "-" + mm + "-" + dd);
		} else {
			activity.mTimeTwo.setText(String.valueOf(activity.mYear) + "-" + mm + "-" + dd);
		}
	}
}
