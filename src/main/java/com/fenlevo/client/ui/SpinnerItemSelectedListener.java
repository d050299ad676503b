/*
 * Switches between keyword and date search: position 1 shows the date panel, any other position
 * the keyword panel. Both branches reset the search parameters, refill listData from newData and
 * rebind, so the full list shows again.
 */
package com.fenlevo.client.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.HashMap;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final CloudMineActivity activity;

	SpinnerItemSelectedListener(CloudMineActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// 记录所选项的文字
		activity.spinner_text = activity.adapter.getItem(position).toString();
		// Clearing all three keeps a value from the other mode, such as an old keyword in domain,
		// out of the next search.
		activity.domain = activity.startTime = activity.endTime = null;
		activity.isDate = position == 1;
		if (position == 1) {// 时间
			activity.rlSearch.setVisibility(RelativeLayout.GONE);
			activity.rlSearchTime.setVisibility(RelativeLayout.VISIBLE);
			// listData is refilled by copying, so later clears of listData leave newData whole.
			activity.listData.clear();
			HashMap map = null;
			for (int i = 0; i < activity.newData.size(); i++) {
				map = (HashMap) activity.newData.get(i);
				activity.listData.add(map);
			}

			activity.bindToListView();
		} else {// 关键字
			activity.rlSearch.setVisibility(RelativeLayout.VISIBLE);
			activity.rlSearchTime.setVisibility(RelativeLayout.GONE);

			activity.listData.clear();
			HashMap map = null;
			for (int i = 0; i < activity.newData.size(); i++) {
				map = (HashMap) activity.newData.get(i);
				activity.listData.add(map);
			}

			activity.bindToListView();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
