/*
 * Feeds an ExpandableListView with one group per product type and one row per product of that
 * type. The group list holds type keys, and the SparseArray maps each group position to a
 * JSONArray of product JSONObjects. The constructor keeps the caller's own list and SparseArray
 * rather than copies, so refilling them in place changes what the adapter reports. getGroup turns
 * a type key into a display name through BasicProductListFragment.sPRoductNameMap. getChildView
 * gets each row's text from getName, which reads different fields for each type.
 */
package com.fenlevo.client.user;

import android.app.Activity;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.BasicProductListFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProductExpandAdapter extends BaseExpandableListAdapter {

	Activity activity;
	LayoutInflater mInflater;
	public List group = null;
	/**
	 * Keys are group positions 0..n-1, and a position with no entry counts as having no children.
	 */
	public SparseArray child = null;// 存放child数组
	private Resources mResources = null;

	public MyProductExpandAdapter(Activity activity, List group,
			SparseArray child) {
		super();

		this.activity = activity;
		mResources = activity.getResources();
		mInflater = LayoutInflater.from(activity);
		this.group = group;
		this.child = child;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (child.get(groupPosition) != null) {
			try {
				// JSONArray.get throws JSONException for an index out of range; the exception is
				// caught and the method returns null.
				return ((JSONArray) child.get(groupPosition)).get(childPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	/**
	 * 获得子项目（名称）
	 */
	private String getName(int groupPosition, int childPosition){
		// Picks a format resource by product type and fills it with that product's fields in a
		// fixed order. For example, "sms" uses user and balance, and "db" uses four fields ending
		// with its expiry date. A missing field throws JSONException, which is caught, and an
		// unknown type matches no branch; both cases give an empty string.
		try {
			String productType = (String) group.get(groupPosition);
			// This local child hides the field of the same name, so the field is reached through
			// this.child.
			JSONObject child = (JSONObject) ((JSONArray) this.child.get(groupPosition)).get(childPosition);
			if("vhost".equals(productType)){
				return String.format(mResources.getString(2131362071),
						child.getString("vhname"), child.getString("proname"), child.getString("vhexpiredate"));
			}else if("vps".equals(productType)){
				return String.format(mResources.getString(2131362072),
						child.getString("vpsip"), child.getString("proname"), child.getString("vpsexpiredate"));
			}else if("db".equals(productType)){
				return String.format(mResources.getString(2131362073),
						child.getString("dbuser"), child.getString("dbproid"), child.getString("dbsize"),
						child.getString("dbexpiredate"));
			}else if("bzjz".equals(productType)){
				return String.format(mResources.getString(2131362075),
						child.getString("bzjzname"), child.getString("proname"), child.getString("bzjzexpiredate"));
			}else if("znjz".equals(productType)){
				return String.format(mResources.getString(2131362075),
						child.getString("znjzname"), child.getString("proname"), child.getString("znjzexpiredate"));
			}else if("mail".equals(productType)){
				return String.format(mResources.getString(2131362074),
						child.getString("maildomain"), child.getString("proname"), child.getString("mailexpiredate"));
			}else if("sms".equals(productType)){
				return String.format(mResources.getString(2131362076),
						child.getString("smsuser"), child.getString("smsbalance"));
			}else if("domain".equals(productType)){
				return String.format(mResources.getString(2131362070),
						child.getString("dname"), child.getString("proname"), child.getString("dexpiredate"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		// A new row is inflated and its views are looked up only once; a recycled view brings its
		// holder back through the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(2130903124,
					null);
			holder = new ChildViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.product_item_text);
			holder.action = (TextView) convertView.findViewById(R.id.product_action);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.product_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		String productType = (String) group.get(groupPosition);
		// Only sms rows get a different action label, and all other types share one label.
		if("sms".equals(productType)){
			holder.action.setText(2131362026);
		}else{
			holder.action.setText(2131362023);
		}
		// The text is set on every call, so a recycled row never shows the previous product.
		holder.text.setText(getName(groupPosition, childPosition));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (child.get(groupPosition) != null) {
			return ((JSONArray) child.get(groupPosition)).length();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return BasicProductListFragment.sPRoductNameMap.get(group.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(2130903128,
					null);
			holder = new GroupViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.product_item_text);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.product_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		String productName = (String) getGroup(groupPosition);
		holder.text.setText(productName);

		// The background is set on every call because a recycled header may come from a group in
		// the other state.
		if (isExpanded){
			holder.icon.setBackgroundResource(2130837617);
		}else{
			holder.icon.setBackgroundResource(2130837616);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Expansion is not tracked here; getGroupView reads it from isExpanded.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {

	}

	@Override
	public void onGroupExpanded(int groupPosition) {

	}

}
