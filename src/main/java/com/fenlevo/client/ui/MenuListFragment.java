/*
 * Builds the side menu as an expandable list of groups and their entries from string-array
 * resources, choosing the group labels by whether NetworkJob reports a login. The login state is
 * read in onActivityCreated, checked again in onResume, and set by Login and Logout; each of these
 * rebuilds the whole list through initView. The selected group and child are kept in fields so
 * that each rebuild highlights the same entry.
 */
package com.fenlevo.client.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.MainActivity;
import com.fenlevo.client.MenuExpandAdapter;
import com.fenlevo.client.R;
import com.fenlevo.client.network.NetworkJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuListFragment extends SherlockFragment
{	
	private Context context=null;
    /**
     * Selected indices survive rebuilds and are handed to each new adapter.
     */
    public int mSelectedGroup = 0;
    public int mSelectedChild = 0;
    public List group = new ArrayList();
    public SparseArray child = new SparseArray();
    private boolean mIsLogin = false;
    
    /**
     * Top-level labels depend on login state. The child lists are fixed to groups 0 through 7,
     * whichever group array is used.
     */
    private void initView() {
        Resources res = getActivity().getResources();
        if (mIsLogin) {
        	group = Arrays.asList(res.getStringArray(R.array.group_first_list));
        } else {
        	group = Arrays.asList(res.getStringArray(R.array.group_first_list_noaccount));
        }
        
        // Keys are group indices; put replaces any earlier value, so repeated rebuilds do not add
        // duplicates.
        child.put(0, Arrays.asList(res.getStringArray(R.array.group_first_menu_1)));
        child.put(1, Arrays.asList(res.getStringArray(R.array.group_first_menu_2)));
        child.put(2, Arrays.asList(res.getStringArray(R.array.group_first_menu_3)));
        child.put(3, Arrays.asList(res.getStringArray(R.array.group_first_menu_4)));
        child.put(4, Arrays.asList(res.getStringArray(R.array.group_first_menu_5)));
        child.put(5, Arrays.asList(res.getStringArray(R.array.group_first_menu_6)));
        child.put(6, Arrays.asList(res.getStringArray(R.array.group_first_menu_7)));
        child.put(7, Arrays.asList(res.getStringArray(R.array.group_first_menu_8)));

        // An entry becomes the highlighted one, and opens its screen when MainActivity hosts the menu
        // (the domain panel screens hold it behind their content too).
        final MenuExpandAdapter adapter = new MenuExpandAdapter(getActivity(), group, child);
        adapter.setSelectedPos(mSelectedGroup, mSelectedChild);
        // Found through the activity, so initView runs only once the fragment's layout is
        // attached, from onActivityCreated on.
        ExpandableListView list = (ExpandableListView) getActivity().findViewById(R.id.menu_list);
        list.setAdapter(adapter);
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPos, int childPos, long id) {
                // The fragment's fields and the adapter are both updated, so a later rebuild keeps
                // this highlight.
                setSelectedPos(groupPos, childPos);
                adapter.setSelectedPos(groupPos, childPos);
                adapter.notifyDataSetChanged();
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showChildView(groupPos, childPos, (String) adapter.getChild(groupPos, childPos));
                }
                return true;
            }
        });
    }
    
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mIsLogin = NetworkJob.getInstance().isLogin();
	
		context=getActivity();		
		initView();		
		
	}
	
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{	
		// Inflated with no parent; the fragment manager adds the returned view to the container.
		return inflater.inflate(R.layout.menu_list, null);
	}
	
	public void onResume()
	{
		super.onResume();
		
	    // Rebuilds only when the login state has changed since the last build.
	    if (mIsLogin != NetworkJob.getInstance().isLogin()) {
	    	mIsLogin = NetworkJob.getInstance().isLogin();
	        initView();
	    }
	}
	
    public void Login() {
        mIsLogin = true;
        initView();
    }

    public void Logout() {
        mIsLogin = false;
        initView();
    }

    /**
     * Stores the position only; the adapter is not refreshed until the next click or rebuild.
     */
    public void setSelectedPos(int group, int child) {
        mSelectedGroup = group;
        mSelectedChild = child;
    }
	
}
