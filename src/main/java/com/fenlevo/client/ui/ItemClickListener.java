/*
 * Opens RenewActivity for a tapped row, passing a title, type "cloud" and the matching product's
 * info.
 */
package com.fenlevo.client.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.RenewActivity;

class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final CloudMineActivity activity;

	ItemClickListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击某条item之后就执行这个方法
		Intent intent = new Intent(activity, RenewActivity.class);
		intent.putExtra("title", String.format(activity.getString(R.string.title_cloud), "云主机"));// 标题
		intent.putExtra("fragment_type", "cloud");// 类型
		// The row's index in newData, found by content through indexOf, selects the
		// Tab1Activity.mProductArrayCloud entry; with no match indexOf gives -1, and any exception
		// here is caught, so the screen still opens without product_info.
		try {
			// 取对应产品的信息
			intent.putExtra("product_info", Tab1Activity.mProductArrayCloud.get(activity.newData.indexOf(activity.listData.get(position))).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.startActivity(intent);
	}

}
