/*
 * Drives the batch domain search screen: the user types one name per line, chooses English or
 * Chinese, may pick suffixes, and a search starts a SearchTask with the trimmed text. The static
 * selectedSuffixs set holds the suffixes SearchTask appends to names without a dot. It is refilled
 * with the chosen language's default array when the activity is created or the language changes.
 * initView runs from onActivityCreated because it finds every view through the activity, and
 * SearchTask later reads this fragment's views and fields.
 */
package com.fenlevo.client.domain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenlevo.client.R;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class DomainBatchSearchFragment extends Fragment {

	EditText mDomainName = null;
	private Button mSelectSuffix = null;
	RadioGroup mLanguageGroup = null;
	RadioButton mEnRadio = null;
	RadioButton mChRadio = null;
	private Button mSearch = null;
	protected Button mClear = null;
	/**
	 * Static and insertion-ordered, so it outlives the fragment instance and keeps suffixes in the
	 * order SearchTask builds queries in.
	 */
	public static Set selectedSuffixs = new LinkedHashSet();
	ProgressDialogManager mPgdManager = null;
	ListView mListView = null;
	/**
	 * Default suffixes for the current language; SearchTask falls back to them when
	 * selectedSuffixs is empty.
	 */
	String[] mDefaultSuffix = null;

	private void initView() {
		mListView = (ListView) getActivity().findViewById(R.id.domain_search_result_list);
		mDomainName = (EditText) getActivity().findViewById(R.id.domain_name);
		mDomainName.clearFocus();
		
		mClear = (Button) getActivity().findViewById(R.id.btn_clear_domain);
		mClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDomainName.setText("");
			}
		});
		
		mSearch = (Button) getActivity().findViewById(R.id.domain_search_btn);
		
		mSelectSuffix = (Button) getActivity().findViewById(R.id.domain_choosee_suffix_btn);
		
		mLanguageGroup = (RadioGroup) getActivity().findViewById(R.id.rg_language);
		mEnRadio = (RadioButton) getActivity().findViewById(R.id.rb_language_en);
		mChRadio = (RadioButton) getActivity().findViewById(R.id.rb_language_ch);
		
		mLanguageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == mEnRadio.getId()) {
					mDomainName.setHint(R.string.domain_batch_en_search_hint);
					mDefaultSuffix = getResources().getStringArray(R.array.yu_ming_hou_zhui_en);
				} else if (checkedId == mChRadio.getId()) {
					mDomainName.setHint(R.string.domain_batch_ch_search_hint);
					mDefaultSuffix = getResources().getStringArray(R.array.yu_ming_hou_zhui_ch);
				}
				
				// Changing language discards any earlier selection and selects every default of
				// the new language.
				selectedSuffixs.clear();
				for(int i = 0, len = mDefaultSuffix.length; i < len; i++) {
					selectedSuffixs.add(mDefaultSuffix[i]);
				}
			}
		});
		
		mSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The empty check uses the untrimmed text, so input of only spaces passes here and
				// is trimmed to an empty string below.
				if (mDomainName.getText() != null && !"".equals(mDomainName.getText().toString())) {
					Log.d("start search, suffix: " + selectedSuffixs.toString());
					String str = mDomainName.getText().toString().trim();
					// Byte and char counts use the default charset, UTF-8 on Android: "abc" gives
					// 3 and 3, so it passes only the English check, while two Chinese characters
					// give 6 and 2, so they pass only the Chinese check.
					int bytesLen = str.getBytes().length;//获取字节长度
					int strLen = str.length();//获取字符串长度
					Log.d("bytesLen: " + bytesLen + ", strLen: " + strLen);
					if (mEnRadio.getId() == mLanguageGroup.getCheckedRadioButtonId()) {
						if (bytesLen != strLen) {
							Toast.makeText(getActivity(), R.string.lang_pattern_not_match_en, Toast.LENGTH_LONG).show();
							return;
						} 
					} else {
						if (bytesLen == strLen) {
							Toast.makeText(getActivity(), R.string.lang_pattern_not_match_ch, Toast.LENGTH_LONG).show();
							return;
						}
					}
					
					// One domain per line; 11 lines show the too-many-input toast and nothing is
					// searched.
					String[] str_arr = str.split("\n");
					if (str_arr.length > 10) {
						Toast.makeText(getActivity(), R.string.search_TooManyInput_hint, Toast.LENGTH_LONG).show();
					} else {
						new SearchTask(DomainBatchSearchFragment.this, str).execute();
					}
				} else {
					Toast.makeText(getActivity(), R.string.domain_not_empty, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mSelectSuffix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), DomainSuffixActivity.class);

				if (mEnRadio.getId() == mLanguageGroup.getCheckedRadioButtonId()) {
					intent.putExtra("language", DomainSuffixActivity.EN);//0 代表en
				} else {
					intent.putExtra("language", DomainSuffixActivity.ZH);//1 代表ch
				}
				// Started without a result callback, so this fragment reads nothing back from the
				// suffix screen directly.
				getActivity().startActivity(intent);
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Loaded before initView so mDefaultSuffix is set even if the language listener never
		// fires.
		mDefaultSuffix = getActivity().getResources().getStringArray(R.array.yu_ming_hou_zhui_en);
		
		initView();
		mPgdManager = new ProgressDialogManager();
		
		selectedSuffixs.clear();
		for(int i = 0, len = mDefaultSuffix.length; i < len; i++) {
			selectedSuffixs.add(mDefaultSuffix[i]);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.domain_batch_search_fragment, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Hides the keyboard on each return to the screen; mDomainName is set because
		// onActivityCreated runs before onResume.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(mDomainName.getWindowToken(), 0);
		mDomainName.clearFocus();
	}
}
