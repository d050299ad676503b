package com.fenlevo.client.ui;

class TimeSearchTask implements Runnable {
	final CloudMineActivity activity;

	TimeSearchTask(CloudMineActivity activity) {
		this.activity = activity;
	}

	/**
	 * The date fields are read as entered; the picker fills them in the form yyyy-MM-dd.
	 */
	public void run() {
		activity.startTime = activity.mTimeOne.getText().toString().trim();
		activity.endTime = activity.mTimeTwo.getText().toString().trim();
		// timeSearch() has emptied the list, so the result rows posted by search() replace it.
		activity.search();
	}
}
