/*
 * Feeds the side menu's expandable list: group holds the group labels, and child maps each group
 * position to a List of entry labels. Rows are inflated once and reused through a ViewHolder tag,
 * and the entry matching the stored selected group and child is drawn in red, the rest in blue.
 */
package com.fenlevo.client;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MenuExpandAdapter extends BaseExpandableListAdapter {

	Activity activity;
	public List group = null;
	/**
	 * Keyed by group position; every group position must have a List here, since getChild and
	 * getChildrenCount cast the entry without a check.
	 */
	public SparseArray child = null;
	/**
	 * Both start at 0, so group 0 entry 0 is highlighted until setSelectedPos changes it.
	 */
	private int mSelectedGroup = 0;
	private int mSelectedChild = 0;
	LayoutInflater mInflater;

	public MenuExpandAdapter(Activity activity, List group, SparseArray child) {
		this.activity = activity;
		mInflater = LayoutInflater.from(this.activity);
		this.group = group;
		this.child = child;

	}

	public Object getChild(int groupPosition, int childPosition) {
		return ((List) (child.get(groupPosition))).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means no recycled row exists, so a new one is inflated and its views
		// are cached in a holder on its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.child_list, null);

			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.title);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String btn_text = (String) ((List) (this.child.get(groupPosition)))
				.get(childPosition);
		holder.text.setText(btn_text);
		// highlight the currently selected menu entry
		if (mSelectedGroup == groupPosition && mSelectedChild == childPosition) {
			// The colour is set on both branches because a recycled row may still carry the other
			// colour.
			holder.text.setTextColor(activity.getResources().getColor(
					R.color.text_red));
		} else {
			holder.text.setTextColor(activity.getResources().getColor(
					R.color.text_blue));
		}

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return ((List) (child.get(groupPosition))).size();
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public int getGroupCount() {
		return group.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_list, null);

			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.title);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Group labels are cast to String, so group must hold only strings.
		String btn_text = (String) group.get(groupPosition);
		holder.text.setText(btn_text);

		// Groups 0 to 6 each get a fixed icon.
		switch (groupPosition) {
		case 0:
			holder.icon.setImageResource(R.drawable.menu_01);
			break;
		case 1:
			holder.icon.setImageResource(R.drawable.menu_02);
			break;
		case 2:
			holder.icon.setImageResource(R.drawable.menu_03);
			break;
		case 3:
			holder.icon.setImageResource(R.drawable.menu_04);
			break;
		case 4:
			holder.icon.setImageResource(R.drawable.menu_05);
			break;
		case 5:
			holder.icon.setImageResource(R.drawable.menu_06);
			break;
		case 6:
			holder.icon.setImageResource(R.drawable.menu_07);
			break;
		}

		return convertView;

	}

	/**
	 * Ids are plain positions, so they do not stay with an item if the lists change.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public void onGroupExpanded(int groupPosition) {

	}

	/**
	 * Only stores the new selection; rows change colour the next time the list rebinds them, for
	 * example after notifyDataSetChanged.
	 */
	public void setSelectedPos(int group, int child) {
		mSelectedGroup = group;
		mSelectedChild = child;
	}

	/**
	 * Caches the title and icon views of one row so reuse avoids findViewById; the same holder
	 * type serves both group and child rows.
	 */
	static class ViewHolder {
		TextView text;
		ImageView icon;
	}
}
