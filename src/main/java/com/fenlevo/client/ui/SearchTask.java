/*
 * Worker-thread body: stores the trimmed, lower-cased keyword in domain, then runs the blocking
 * search().
 */
package com.fenlevo.client.ui;

class SearchTask implements Runnable {
	final CloudMineActivity activity;

	SearchTask(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.domain = activity.mEtName.getText().toString().trim().toLowerCase();// 转换为小写
		activity.search();// 搜索
	}
}
