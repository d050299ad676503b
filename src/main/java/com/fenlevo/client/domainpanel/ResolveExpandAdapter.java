/*
 * Feeds an ExpandableListView with one group per DNS record type and one row per record. The group
 * list and the SparseArray of JSONArrays built by DomainResolveFragment are held by reference, and
 * group positions line up with sResolveTypeList. getChildView formats each record through a
 * per-type string resource and binds fresh DeleteClickListener and EditClickListener instances to
 * that record. Those listeners reach back through the activity field to open dialogs or screens.
 */
package com.fenlevo.client.domainpanel;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlevo.client.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResolveExpandAdapter extends BaseExpandableListAdapter
{
	public List group = null;
	public SparseArray child = null;

	/**
	 * Network names indexed by a record's dnetid; the id must lie within the array, since only
	 * JSONException is caught below.
	 */
	private String[] mNetArray = null;
	
	/**
	 * Header labels indexed by group position, so their order must follow sResolveTypeList and
	 * cover every group.
	 */
	private String[] mGroupName = null;

	Activity activity;
	LayoutInflater mInflater;

	public ResolveExpandAdapter(Activity activity, List group, SparseArray child)
	{
		this.activity = activity;
		this.mInflater = LayoutInflater.from(this.activity);
		this.group = group;
		this.child = child;
		
		this.mNetArray = this.activity.getResources().getStringArray(R.array.net_name_array);
		
		this.mGroupName = this.activity.getResources().getStringArray(R.array.domaip_resolve_type_name);
	}
	
	String resolveType = null;
	
	String title = null;

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Returns null for a group without records, or for an out-of-range child after logging the
		// JSONException.
		if (this.child.get(groupPosition) != null)
		{
			try
			{
				return ((JSONArray) this.child.get(groupPosition)).get(childPosition);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions, matching hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder mChildHolder = null;
		// A recycled row reuses the holder stored as its view tag instead of looking up views
		// again.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.domain_panel_resolve_child_layout, null);
			mChildHolder = new ChildViewHolder();
			mChildHolder.text = (TextView) convertView.findViewById(R.id.text);
			mChildHolder.edit = (FrameLayout) convertView.findViewById(R.id.fl_edit);
			mChildHolder.delete = (FrameLayout) convertView.findViewById(R.id.fl_delete);			
			convertView.setTag(mChildHolder);
		}
		else
		{
			mChildHolder = (ChildViewHolder)convertView.getTag();
		}
		
		String str = "";
		// The group key selects the format. For example, position 2 holds mxrecord, so the row
		// shows dname, mNetArray[dnetid], dpriority and ddest through resolve_mx_format; the other
		// types use dname, network name and ddest.
		String groupName = (String)this.group.get(groupPosition);
		JSONObject jsonObject = null;
		
		try
		{
			jsonObject = (JSONObject)((JSONArray) this.child.get(groupPosition)).get(childPosition);
			if(DomainResolveFragment.sResolveTypeList.get(0).equals(groupName))
			{
				int netId = jsonObject.getInt("dnetid");				
				str = String.format(this.activity.getString(R.string.resolve_a_format), jsonObject.getString("dname"), this.mNetArray[netId], jsonObject.getString("ddest"));
			}
			else if(DomainResolveFragment.sResolveTypeList.get(1).equals(groupName))
			{
				int netId = jsonObject.getInt("dnetid");				
				str = String.format(this.activity.getString(R.string.resolve_cname_format), jsonObject.getString("dname"), this.mNetArray[netId], jsonObject.getString("ddest"));
			}
			else if(DomainResolveFragment.sResolveTypeList.get(2).equals(groupName))
			{
				int netId = jsonObject.getInt("dnetid");				
				str = String.format(this.activity.getString(R.string.resolve_mx_format), jsonObject.getString("dname"), this.mNetArray[netId], 
						jsonObject.getString("dpriority"), jsonObject.getString("ddest"));
			}
			else if(DomainResolveFragment.sResolveTypeList.get(3).equals(groupName))
			{
				int netId = jsonObject.getInt("dnetid");				
				str = String.format(this.activity.getString(R.string.resolve_txt_format), jsonObject.getString("dname"), this.mNetArray[netId], jsonObject.getString("ddest"));
			}
			else if(DomainResolveFragment.sResolveTypeList.get(4).equals(groupName))
			{
				int netId = jsonObject.getInt("dnetid");				
				str = String.format(this.activity.getString(R.string.resolve_ns_format), jsonObject.getString("dname"), this.mNetArray[netId], jsonObject.getString("ddest"));
			}
			else
			{
				// A key not in sResolveTypeList yields a blank row.
				str = "";
			}
			
			// Listeners are replaced on every bind so a recycled row acts on its current record,
			// not the one it showed before.
			mChildHolder.delete.setOnClickListener(new DeleteClickListener(this, jsonObject));
			mChildHolder.edit.setOnClickListener(new EditClickListener(this, groupName, jsonObject));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// str is still empty if a lookup threw before it was assigned, giving a blank row.
		mChildHolder.text.setText(str);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int count = 0;
		// Types with no entry in child report zero rows.
		if (this.child.get(groupPosition) != null)
		{
			count = ((JSONArray) this.child.get(groupPosition)).length();
		}

		return count;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return this.group.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		// Five once a reply is loaded, since one group is added per sResolveTypeList key; zero
		// when mResolveObj was null.
		return this.group.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder mGroupHolder = null;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.domian_panel_resolve_group_layout, null);		
			mGroupHolder = new GroupViewHolder();
			mGroupHolder.text = (TextView) convertView.findViewById(R.id.text);
			mGroupHolder.icon = (ImageView) convertView.findViewById(R.id.img_arraw);
			convertView.setTag(mGroupHolder);
		}
		else
		{
			mGroupHolder = (GroupViewHolder)convertView.getTag();
		}
		
		// The label comes from the resource array rather than the group key; the arrow image is
		// left as inflated.
		String name = this.mGroupName[groupPosition];
		
		mGroupHolder.text.setText(name);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition)
	{

	}

	@Override
	public void onGroupExpanded(int groupPosition)
	{

	}
}
