/*
 * Sends a batch availability query off the UI thread and shows the result in the fragment's list.
 * doInBackground builds one comma-separated request, keeping names that contain a dot and
 * combining dotless names with each suffix. onPostExecute parses the reply, places "no" entries
 * before the rest, and binds a DomainAdapter with a click handler. The progress dialog shown in
 * onPreExecute is dismissed at the end of onPostExecute.
 */
package com.fenlevo.client.domain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenlevo.client.MainActivity;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SearchTask extends AsyncTask<Integer, Void, String> {
	final DomainBatchSearchFragment fragment;
	String mDomain = null;
	JSONObject mRet = null;
	/**
	 * Filled on the UI thread in onPostExecute and shared by the adapter and click listener, so
	 * list positions match clicked positions.
	 */
	List mDomainList = new ArrayList<Pair<String, String>>();

	public SearchTask(DomainBatchSearchFragment fragment, String domain) {
		this.fragment = fragment;
		mDomain = domain;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		ArrayList<String> list = new ArrayList<String>();
		StringBuilder str = new StringBuilder();
		for (int i = 0, len = mDomain.split("\n").length; i < len; i++) {
			String suffix = null;//判断域名中是否已经包含后缀
			int index = mDomain.split("\n")[i].lastIndexOf(".");
			// Any dot counts, even a trailing one, so "abc." is sent as typed rather than combined
			// with suffixes.
			if (index != -1) {//包含后缀
				suffix = mDomain.split("\n")[i].substring(index + 1);
			}
			if (null == suffix) {
				list.add(mDomain.split("\n")[i]);
			} else {
				str.append(mDomain.split("\n")[i]).append(",");
			}
		}
		
		int len = list.size();
		// Suffix loop outer, name loop inner: names "a" and "b" with suffixes S1 and S2, after
		// typed "x.com", give "x.com,aS1,bS1,aS2,bS2".
		if (fragment.selectedSuffixs != null && fragment.selectedSuffixs.size() > 0) {
			Iterator it = fragment.selectedSuffixs.iterator();
			while (it.hasNext()) {
				String str_suffix = (String) it.next();
				for (int i = 0; i < len; i++) {
					str.append(list.get(i) + str_suffix).append(",");
				}
			}
		} else {
			for (int j = 0, len_1 = fragment.mDefaultSuffix.length; j < len_1; j++) {
				for (int i = 0; i < len; i++) {
					str.append(list.get(i) + fragment.mDefaultSuffix[j]).append(",");
				}
			}
		}
		 
		// Drops the comma left by the last append.
		String domain_req = (String) str.subSequence(0, str.length() - 1);
		mRet = NetworkJob.getInstance().queryBatchDomain(domain_req);
		
		Log.d("domain: " + mDomain + ", queryDomain ret: " + mRet);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (fragment.getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);   
			imm.hideSoftInputFromWindow(fragment.mDomainName.getWindowToken(), 0);
			
			List<Pair<String, String>> regList = new ArrayList<Pair<String, String>>();
			List<Pair<String, String>> notRegList = new ArrayList<Pair<String, String>>();
			if (null != mRet) {
				try {
					if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
						String info = mRet.getString("returninfo");
						if (info != null) {
							// Entries are separated by ";" and read as "name,status"; those with
							// fewer than two fields are skipped, so "a.com,no;b.com,reg" yields
							// one unregistered and one registered pair.
							String[] results = info.split(";");
							if (results != null) {
								for (int i = 0, len = results.length; i < len; i++) {
									String[] domains = results[i].split(",");
									if (domains != null && domains.length > 1) {
										if (DomainAdapter.NO.equals(domains[1])) {
											notRegList.add(new Pair<String, String>(domains[0], domains[1]));
										} else {
											regList.add(new Pair<String, String>(domains[0], domains[1]));
										}
									}
								}
							}
						}
					} else {
						// A false returnvalue is reported to the user as a domain format error.
						Toast.makeText(fragment.getActivity(), String.format(fragment.getString(R.string.domain_search_failed_err), "域名格式错误"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(fragment.getActivity(), R.string.domain_search_failed, Toast.LENGTH_LONG).show();
			}
			
			
			// Unregistered domains go first, then every other status, each group keeping its reply
			// order.
			for (Pair<String, String> pair : notRegList) {
				mDomainList.add(pair);
			}
			notRegList.clear();
			
			for (Pair<String, String> pair : regList) {
				mDomainList.add(pair);
			}
			regList.clear();
			
			DomainAdapter adapter = new DomainAdapter(fragment.getActivity(), mDomainList);
			
			if (fragment.mListView != null) {
				fragment.mListView.setAdapter(adapter);
				fragment.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int arg2, long arg3) {
						if (DomainAdapter.REG.equals(((Pair<String, String>) mDomainList.get(arg2)).second)) {
							//如果已注册，则直接访问
							String name = ((Pair<String, String>) mDomainList.get(arg2)).first;
							String url = null;
							if (!name.startsWith("https://") && !name.startsWith("http://"))
								url = "http://" + name;
							else
								url = name;
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							fragment.startActivity(intent);
						} else if (DomainAdapter.NO.equals(((Pair<String, String>) mDomainList.get(arg2)).second)) {
							// An unregistered domain asks for login first; once logged in, it
							// opens DomainBuyActivity with the name in the "domain" extra. Other
							// statuses do nothing on click.
							if (!NetworkJob.getInstance().isLogin()) {
								//没有登陆
								fragment.getActivity().showDialog(MainActivity.DIALOG_LOGIN);
							} else {
								Intent intent = new Intent(fragment.getActivity(), DomainBuyActivity.class);
								intent.putExtra("domain", ((Pair<String, String>) mDomainList.get(arg2)).first);
								fragment.startActivity(intent);
							}
						}
					}
				});
			}
			fragment.mPgdManager.dismissLoginProgressDlg();
		} else {
			Log.e("getActivity return null");
		}
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the dialog is up before the network call
		// starts.
		fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
	}
}
