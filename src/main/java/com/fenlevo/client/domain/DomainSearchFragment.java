/*
 * Searches for domain names and shows whether each is registered or free. The user types a name,
 * picks English or Chinese, and gets a suggestion list built from the typed text plus each suffix.
 * A search first checks the name's byte length against the chosen language. A background task then
 * sends one batch query, splits the reply into free and other results, and shows them in a list.
 * Tapping a result opens the site if it is taken, or the buy screen if it is free. The suffix
 * arrays, the running task and the result list are shared between the listeners and the task.
 */
package com.fenlevo.client.domain;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.fenlevo.client.MainActivity;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The language radio buttons decide two arrays: mDefaultSuffix is used by the batch query when the
 * name has no dot, and mUsedSuffix feeds the autocomplete suggestions; mSearchTask stays non-null
 * while a query is in flight.
 */
public class DomainSearchFragment extends Fragment {
    protected AutoCompleteTextView mDomainName = null;
    protected ImageButton mSearch = null;
    protected RadioGroup mLanguageGroup = null;
    protected RadioButton mEnRadio = null;
    protected RadioButton mChRadio = null;
    protected Button mClear = null;
    protected ProgressDialogManager mPgdManager = null;
    protected ListView mListView = null;
    protected String[] mDefaultSuffix = null;
    protected String[] mUsedSuffix = null;
	MyAdatper mDomainAdapter = null;
	
	SearchTask mSearchTask = null;
	
	private String mdomain = null;
	private boolean autoSearch = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.domain_search, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The English arrays are loaded here to match the English radio choice; the language
		// listener replaces both arrays when the choice changes.
		mDefaultSuffix = getActivity().getResources().getStringArray(R.array.domain_search_defaultsuffix_en);
        mUsedSuffix = getResources().getStringArray(R.array.domain_suffix_en);

		initView();
		// The launching intent must carry extras: "Domain_Search" fills the input and "flag"
		// decides whether onStart searches at once; both are read after initView so mDomainName
		// exists before setText.
		mdomain = getActivity().getIntent().getExtras().getString("Domain_Search");
		autoSearch = getActivity().getIntent().getExtras().getBoolean("flag");
		mDomainName.setText(mdomain);
		// Created here because onStart runs after this method and may start a SearchTask, whose
		// onPreExecute uses this manager.
		mPgdManager = new ProgressDialogManager();
	}

	
    private void initView() {
		mListView = (ListView)getActivity().findViewById(R.id.domain_result);
		mDomainName = (AutoCompleteTextView)getActivity().findViewById(R.id.domain_name);
		// With a threshold of 1 the suggestion dropdown can open after the first typed character.
		mDomainName.setThreshold(1);
		// Picking a suggestion puts it into the field first, so doSearch reads the chosen full
		// name.
		mDomainName.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doSearch();
			}
		});
		
		mClear = (Button)getActivity().findViewById(R.id.btn_clear_domain);
		mClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDomainName.setText("");
			}
		});
		mSearch = (ImageButton)getActivity().findViewById(R.id.domain_search);
		mLanguageGroup = (RadioGroup)getActivity().findViewById(R.id.domain_language);
		mEnRadio = (RadioButton)getActivity().findViewById(R.id.rb_en);
		mChRadio = (RadioButton)getActivity().findViewById(R.id.rb_ch);
		
		// Switching language changes the hint and both suffix arrays, then rebuilds the adapter so
		// the next suggestions use the new suffixes.
		mLanguageGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == mEnRadio.getId()) {
					mDomainName.setHint(R.string.domain_search_en_hint);
					mDefaultSuffix = getResources().getStringArray(R.array.domain_search_defaultsuffix_en);
					mUsedSuffix = getResources().getStringArray(R.array.domain_suffix_en);
				} else if (checkedId == mChRadio.getId()) {
					mDomainName.setHint(R.string.domain_search_ch_hint);
					mDefaultSuffix = getResources().getStringArray(R.array.domain_search_defaultsuffix_ch);
					mUsedSuffix = getResources().getStringArray(R.array.domain_suffix_ch);
				} 
				setDomainAdapter();
			}
		});
		
		// Any editor action, such as the keyboard's done or search key, starts a search, and
		// returning true consumes the event.
		mDomainName.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				doSearch();
				return true;
			}
		});
		
		if (mSearch != null) {
			mSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doSearch();
				}
			});
		}
    }
    
    private void restartSearch(){
    	// Only the domain passed in by the intent is checked here, not what is currently in the
    	// field; a blank value starts no search.
    	if(mdomain.trim().equals("")){
    		
    	}else{
    		doSearch();
    	}
    }

    final void doSearch() {
        if (mDomainName.getText() == null || "".equals(mDomainName.getText().toString().toString())) {
            Toast.makeText(getActivity(), R.string.domain_inputdomain, Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("start search");
        String domain = mDomainName.getText().toString().trim();
        Log.d("start search, domain: " + domain);
        // Only the part before the last dot is checked, so a typed suffix does not affect the
        // language test: "a.b.com" is checked as "a.b".
        String temp = domain;
        if (domain.contains(".")) {
            temp = domain.substring(0, domain.lastIndexOf("."));
        }
        
        Log.d("start search, temp: " + temp);
        // 英文域名只含单字节字符，中文域名含多字节字符
        int bytesLen = temp.getBytes().length;
        int strLen = temp.length();
        Log.d("bytesLen: " + bytesLen + ", strLen: " + strLen);
        // Bytes come from the platform default charset, UTF-8 on Android: "abc" gives 3 bytes for
        // 3 chars and passes as English, while one Chinese char gives 3 bytes for 1 char and
        // passes only under the Chinese choice.
        if (mEnRadio.getId() == mLanguageGroup.getCheckedRadioButtonId() && bytesLen != strLen) {
            Toast.makeText(getActivity(), R.string.domain_invalid_en, Toast.LENGTH_LONG).show();
            return;
        } else if (mEnRadio.getId() != mLanguageGroup.getCheckedRadioButtonId() && bytesLen == strLen) {
            Toast.makeText(getActivity(), R.string.domain_invalid_ch, Toast.LENGTH_LONG).show();
            return;
        }
        
        // Only one query runs at a time; onPostExecute sets mSearchTask back to null, which allows
        // the next search.
        if (mSearchTask == null) {
            mSearchTask = new SearchTask(this, domain);
            mSearchTask.execute();
        } else {
            Log.e("already start search");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setDomainAdapter();
        // autoSearch comes from the launching intent and is reset in onStop, so the automatic search
        // runs only on the first start, not after returning from another screen.
        if(autoSearch){
        	// autoSearch comes from the intent and is cleared in onStop, so the search starts
        	// automatically only on the first start.
        	restartSearch();
        }
    }
    
    @Override
    public void onStop(){
    	
    	autoSearch = false;
    	super.onStop();
    }
	
    /**
     * Creates a fresh adapter and a watcher that rebuilds the suggestions after each edit: for
     * example, with used suffixes ".com" and ".net", "abc" gives "abc.com" and "abc.net", and an
     * empty field gives an empty list.
     */
    final void setDomainAdapter() {
        
        mDomainAdapter = new MyAdatper(this, getActivity());
        mDomainName.setAdapter(mDomainAdapter);
        
        mDomainName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                mDomainAdapter.mList.clear();

                if (str.length() > 0) {
                    for (int i=0; i<mUsedSuffix.length; i++) {
                        mDomainAdapter.mList.add(str + mUsedSuffix[i]);
                    }
                }
                mDomainAdapter.notifyDataSetChanged();
                // The dropdown is shown on purpose after each edit so the rebuilt list appears at
                // once.
                mDomainName.showDropDown();
            }
        });
    }
    
    /**
     * Runs in three steps: onPreExecute shows the wait dialog, doInBackground builds the query and
     * calls the network, and onPostExecute parses the reply and fills the result list on the UI
     * thread.
     */
    class SearchTask extends AsyncTask<Integer, Integer, String> {

        String mDomain = null;
        JSONObject mRet = null;
        /**
         * A new list is made for each task, so results from earlier searches never pile up.
         */
        List mDomainList = new ArrayList();

        public SearchTask(DomainSearchFragment domainSearchFragment, String domain) {
            mDomain = domain;
        }

        @Override
        protected void onPreExecute() {
            mPgdManager.showWaitProgressDlg(getActivity());
        }

        @Override
        protected String doInBackground(Integer... params) {
            
            StringBuilder sb = new StringBuilder();
            String suffix = null;
            // A name with no dot gets every default suffix: with ".com" and ".net", "abc" becomes
            // "abc.com,abc.net" after the trailing comma is removed. A name with a dot is sent as
            // it is; "abc." gives an empty suffix and is also sent unchanged.
            int dotIndex = mDomain.lastIndexOf(".");
            if (dotIndex != -1) {
                suffix = mDomain.substring(dotIndex + 1);
            }
            
            String domain = null;
            if (suffix == null) {
                for (int i=0; i<mDefaultSuffix.length; i++) {
                    sb.append(mDomain + mDefaultSuffix[i]);
                    sb.append(",");
                }
                domain = (String) sb.toString().subSequence(0, sb.length() - 1);
            } else {
                domain = mDomain;
            }

            // doInBackground passes its result back through mRet rather than through its return
            // value, and onPostExecute reads mRet.
            mRet = NetworkJob.getInstance().queryBatchDomain(domain);
            Log.d("domain: " + domain + ", queryDomain ret: " + mRet);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mSearchTask = null;
            mPgdManager.dismissLoginProgressDlg();
            // The dialog is dismissed and the task cleared before this check, so a detached
            // fragment still leaves no dialog showing and no task blocking the next search.
            if (getActivity() == null) {
                return;
            }

            // hide soft keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mDomainName.getWindowToken(), 0);

            List yesList = new ArrayList();
            List noList = new ArrayList();
            if (mRet != null) {
	            try {
	                // On success, returninfo lists entries separated by ";", each in the form
	                // "name,status". For example, "abc.com,no;abc.net,reg" puts abc.com into
	                // noList and abc.net into yesList; an entry with no comma is skipped.
	                if (ParseXml2Json.isTrue(mRet.getString("returnvalue"))) {
	                    String domainInfos = mRet.getString("returninfo");
	                    if (domainInfos != null) {
	                        String[] domains = domainInfos.split(";");
	                        if (domains != null) {
	                            for (String domainInfo : domains) {
	                                String[] domain = domainInfo.split(",");
	                                if (domain != null && domain.length > 1) {
	                                    if ("no".equals(domain[1])) {
	                                        noList.add(new Pair(domain[0], domain[1]));
	                                    } else {
	                                        yesList.add(new Pair(domain[0], domain[1]));
	                                    }
	                                }
	                            }
	                        }
	                    }
	                } else {
	                    // On failure, returninfo holds the reason text, which is placed into the
	                    // failure message.
	                    Toast.makeText(getActivity(), String.format(getString(R.string.domain_query_fail_with_reason), mRet.getString("returninfo")), Toast.LENGTH_LONG).show();
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
            } else {
                /* service error! */
                Toast.makeText(getActivity(), R.string.domain_query_fail, Toast.LENGTH_LONG).show();
            }

            // Entries with status "no" are added first, so free domains appear above the others in
            // the list.
            for (Object obj : noList) {
                mDomainList.add(obj);
            }
            noList.clear();
            
            for (Object obj : yesList) {
                mDomainList.add(obj);
            }
            yesList.clear();

            DomainAdapter da = new DomainAdapter(getActivity(), mDomainList);
            mListView.setAdapter(da);
            mListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("domain info: " + ((Pair) mDomainList.get(position)).first + " " + ((Pair) mDomainList.get(position)).second);
                    // Only "reg" and "no" lead to an action; a tap on a result with any other
                    // status does nothing.
                    if ("reg".equals(((Pair) mDomainList.get(position)).second)) {
                        // 已被注册，打开该域名对应的网址
                        String url = (String)((Pair) mDomainList.get(position)).first;
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if ("no".equals(((Pair) mDomainList.get(position)).second)) {
                        // 未被注册，跳转到购买该域名的界面，未登录时先弹出登录框
                        if (!NetworkJob.getInstance().isLogin()) {
                            // The login dialog is shown instead of the buy screen; the user must
                            // tap the result again after logging in.
                            getActivity().showDialog(MainActivity.DIALOG_LOGIN);
                        } else {
                            Intent intent = new Intent(getActivity(), DomainBuyActivity.class);
                            intent.putExtra("domain", (String)((Pair) mDomainList.get(position)).first);
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Holds the suggestion strings that the fragment's text watcher writes straight into mList;
     * the filter passes that list through unchanged.
     */
    class MyAdatper extends BaseAdapter implements Filterable {

        private LayoutInflater mInflater;
        List mList = new ArrayList();
        private MyFilter mFilter;
        final DomainSearchFragment fragment;

        public MyAdatper(DomainSearchFragment domainSearchFragment, Context context) {
            fragment = domainSearchFragment;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : (String) mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is offered; otherwise a new dropdown_item is
            // inflated, and that layout must be a TextView for the cast to work.
            TextView tv = (TextView) (convertView == null ? mInflater.inflate(R.layout.dropdown_item, null) : convertView);
            tv.setText((String) mList.get(position));
            return tv;
        }

        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new MyFilter(this);
            }
            return mFilter;
        }

        class MyFilter extends Filter {

            final MyAdatper adapter;

            MyFilter(MyAdatper adatper) {
                adapter = adatper;
            }

            /**
             * The constraint is ignored: the result is the whole current list, so the dropdown
             * shows every suffix combination the text watcher built.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults fr = new FilterResults();
                if (adapter.mList == null) {
                    adapter.mList = new ArrayList();
                }
                fr.values = adapter.mList;
                fr.count = adapter.mList.size();

                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result invalidates the adapter, which lets the dropdown close;
                // otherwise the rows are refreshed.
                if (results.count > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetInvalidated();
                }
            }
        }
    }
}
