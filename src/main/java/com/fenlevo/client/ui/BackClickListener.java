/*
 * Back button handler: stores "100" under PRODUCT_TYPE in the private "product_type" preferences,
 * then has FirstGroupTab.group go back.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

/**
 * 功能：返回监听事件
 */
class BackClickListener implements View.OnClickListener {
	final CloudMineActivity activity;

	BackClickListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences("product_type", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("PRODUCT_TYPE", "100");
		// commit() writes synchronously, so the value is saved before back() runs.
		edit.commit();// 提交
		FirstGroupTab.group.back();
	}

}
