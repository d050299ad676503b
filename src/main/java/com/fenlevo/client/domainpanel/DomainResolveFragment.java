/*
 * Shows a domain's resolution records in an expandable list grouped by record type, plus one
 * button per type that opens the add screen. refreshList runs GetProductTask, which queries the
 * server in the background and parses the XML reply into JSON. When ParseXml2Json.isTrue accepts
 * returnvalue, the task stores the reply in mResolveObj and calls initProdutList to rebuild group,
 * child and a new ResolveExpandAdapter. A REFRESH_LIST broadcast reruns the same refresh while the
 * receiver is registered, between onActivityCreated and onDestroy. mList is set in initView and
 * must exist before initProdutList runs.
 */
package com.fenlevo.client.domainpanel;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainResolveFragment extends BasicPanelFragment
{
	/**
	 * ResolveTypeClickListener sends these values as the "fragment_type" extra, one per add
	 * button.
	 */
	public static final String ADD_A = "A";// A
	public static final String ADD_CNNAME = "CNAME"; // CNNAME
	public static final String ADD_MX = "MX";// MX
	public static final String ADD_NS = "NS";// NS
	public static final String ADD_TXT = "TXT";// TXT
	/**
	 * Broadcast action that makes RefreshReceiver rerun refreshList.
	 */
	public static final String REFRESH_LIST = "refresh_list";
	
	// 解析类型
	public static ArrayList sResolveTypeList = new ArrayList();
	/**
	 * Order matters: each key's index is its group position, the adapter picks row formats by
	 * comparing against get(0) to get(4), and header labels are read by the same position.
	 */
	static
	{
		sResolveTypeList.add("arecord");
		sResolveTypeList.add("cnamerecord");
		sResolveTypeList.add("mxrecord");
		sResolveTypeList.add("txtrecord");
		sResolveTypeList.add("nsrecord"); 
	}
	
	private Button mBtnAddA = null;
	private Button mBtnAddCnName = null;
	private Button mBtnAddMx = null;
	private Button mBtnAddTxt = null;
	private Button mBtnAddNs = null;
	
	protected ExpandableListView mList = null;
	protected ResolveExpandAdapter mAdapter = null;
    
    /**
     * group holds the type keys in list order; child maps a group index to a JSONArray of that
     * type's records and has no entry for types without any.
     */
    public List group = new ArrayList();
    public SparseArray child = new SparseArray();
    
    private GetProductTask mTask = null;
    
	private BroadcastReceiver mBraodcastReceiver = new RefreshReceiver(this);
	
	/** 域名解析信息 */
	protected JSONObject mResolveObj = null;

	/**
	 * Does nothing when the fragment is detached, since the task's callbacks need the activity for
	 * dialogs and toasts.
	 */
	final void refreshList()
	{
		if (getActivity() == null)
			return;
		
		mTask = new GetProductTask(this);
		mTask.execute();
	}

	/**
	 * Every type becomes a group even without records, so all headers show. For example, arecord
	 * with two objects and cnamerecord absent gives five groups, with child holding only index 0
	 * mapped to two records. A missing key or a non-object entry is logged and leaves that group
	 * empty.
	 */
	protected void initProdutList()
	{
		this.group.clear();
		this.child.clear();

		// With no loaded reply the group list stays empty and the new adapter has no groups.
		if (mResolveObj != null)
		{
			int index = 0;
			int len = sResolveTypeList.size();
			String keyName = "";

			for (index = 0; index < len; index++)
			{
				keyName = (String) sResolveTypeList.get(index);
				this.group.add(keyName); // 域名解析类型

				JSONArray array = null;
				try
				{
					array = mResolveObj.getJSONArray(keyName);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				if (array == null)
				{
					continue;
				}

				int length = array.length();
				if (length <= 0)
				{
					continue;
				}
				
				JSONArray childArray = new JSONArray();
				try
				{
					for (int j = 0; j < length; j++)
					{
						childArray.put(array.getJSONObject(j));
					}

					this.child.put(index, childArray);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}				
			}
		}

		if (getActivity() != null)
		{
			// The adapter keeps references to group and child rather than copies, so clearing them
			// here changes what it shows.
			this.mAdapter = new ResolveExpandAdapter(getActivity(), this.group, this.child);
		}

		if (this.mAdapter != null)
		{
			mList.setAdapter(this.mAdapter);

			// Every group is expanded so records show without a tap.
			int count = this.mAdapter.getGroupCount();
			for (int i = 0; i < count; i++)
			{
				mList.expandGroup(i);
			}
		}
	}

	@Override
	protected void initView()
	{
		super.initView();

		this.mBtnAddA = (Button) getActivity().findViewById(R.id.btn_add_a);
		this.mBtnAddCnName = (Button) getActivity().findViewById(R.id.btn_add_cnname);
		this.mBtnAddMx = (Button) getActivity().findViewById(R.id.btn_add_mx);
		this.mBtnAddTxt = (Button) getActivity().findViewById(R.id.btn_add_txt);
		this.mBtnAddNs = (Button) getActivity().findViewById(R.id.btn_add_ns);

		this.mBtnAddA.setOnClickListener(new ResolveTypeClickListener(this, ADD_A, this.mBtnAddA.getText().toString()));
		this.mBtnAddCnName.setOnClickListener(new ResolveTypeClickListener(this, ADD_CNNAME, this.mBtnAddCnName.getText().toString()));
		this.mBtnAddMx.setOnClickListener(new ResolveTypeClickListener(this, ADD_MX, this.mBtnAddMx.getText().toString()));
		this.mBtnAddTxt.setOnClickListener(new ResolveTypeClickListener(this, ADD_TXT, this.mBtnAddTxt.getText().toString()));
		this.mBtnAddNs.setOnClickListener(new ResolveTypeClickListener(this, ADD_NS, this.mBtnAddNs.getText().toString()));
		mList = (ExpandableListView)getActivity().findViewById(R.id.list_resolve);
		
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();


		// Places the expand indicator near the right edge; on a display 720 pixels wide the bounds
		// are 620 to 700.
		mList.setIndicatorBounds(width - 100, width - 20);
		
		mList.setClickable(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The first query starts before the receiver is registered; broadcasts only trigger later
		// refreshes.
		refreshList();
		// 注册广播监听
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REFRESH_LIST);
		getActivity().registerReceiver(this.mBraodcastReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.domain_panel_resolve_layout, null);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		getActivity().unregisterReceiver(mBraodcastReceiver);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// 默认不弹出输入法
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Static, so it reaches the fragment only through the explicit field; mRet is written in the
	 * background and read in onPostExecute on the UI thread.
	 */
	static class GetProductTask extends AsyncTask<Integer, Void, String>
	{
		final DomainResolveFragment fragment;

		HttpResponse response = null;

		private int retCode = 0;

		private JSONObject mRet = null;

		public GetProductTask(DomainResolveFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		protected String doInBackground(Integer... arg0)
		{ // 执行后台耗时的方法
			InputStream inputStream = null;
			// A null response leaves mRet null, which onPostExecute reports as a network error.
			this.response = NetworkJob.getInstance().queryDomainResolve();

			if (this.response != null)
			{
				retCode = response.getStatusLine().getStatusCode();

				Log.d("queryDomainResolve retCode: " + retCode);
				switch (retCode)
				{
				// Only status 200 is parsed; this case falls through to default, which just
				// breaks, and any other status leaves mRet null.
				case HttpStatus.SC_OK:
					try
					{
						inputStream = NetworkJob.getInputStream(response);
						if (inputStream != null)
						{
							mRet = ParseXml2Json.parseXml(inputStream);
							Log.d("ret: " + mRet.toString());
						}
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					}
				default:
					break;
				}
			}
			else
			{
				Log.d("response is null");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{ // 后台耗时方法执行完毕后的结果
				// When the fragment is detached, only the dialog is dismissed; no toast or list
				// rebuild happens.
				if (this.fragment.getActivity() == null)
				{
					this.fragment.mPgdManager.dismissLoginProgressDlg();
				}
				else
				{
					if(mRet != null)
					{
						try
						{
							// Success stores the whole reply and rebuilds the list; otherwise
							// returninfo is formatted into the failure message. A missing key
							// throws, which is logged without a toast.
							if(ParseXml2Json.isTrue(mRet.getString("returnvalue")))
							{
								this.fragment.mResolveObj = mRet;
								this.fragment.initProdutList();					
								Toast.makeText(fragment.getActivity(), R.string.get_info_sucess, Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(fragment.getActivity(), String.format(this.fragment.getString(R.string.get_info_fail), mRet.getString("returninfo")), Toast.LENGTH_LONG).show();
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}


					}
					else
					{
						Toast.makeText(this.fragment.getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
					}

					this.fragment.mPgdManager.dismissLoginProgressDlg();				
				}					
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground; onPostExecute dismisses this dialog.
			this.fragment.mPgdManager.showProgressDlg(this.fragment.getActivity(), this.fragment.getString(R.string.domain_resolve_ing));
		}
	}
}
