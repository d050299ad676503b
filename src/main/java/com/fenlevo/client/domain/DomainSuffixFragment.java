/*
 * Builds a multiple-choice list of the suffixes for one language and keeps its ticks in step with
 * the static set DomainBatchSearchFragment.selectedSuffixs, which several lists can share.
 * setLanguage must be called before the view is created, because onCreateView reads mLanguage only
 * once to pick the string array.
 */
package com.fenlevo.client.domain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.R;

/**
 * The suffixes of one language, ticked when the batch search will use them; a tap adds or removes
 * one in DomainBatchSearchFragment.selectedSuffixs.
 */
public class DomainSuffixFragment extends SherlockFragment {
	/**
	 * Any value other than ZH selects the English array, and EN is the default.
	 */
	private int mLanguage = DomainSuffixActivity.EN;
	ListView mList = null;

	final void setLanguage(int language) {
		mLanguage = language;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String[] suffixs = getResources().getStringArray(
				mLanguage == DomainSuffixActivity.ZH ? R.array.domain_suffix_ch : R.array.domain_suffix_en);
		mList = new ListView(getActivity());
		mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_multiple_choice, suffixs));
		// Ticks are rebuilt from the shared set each time the view is created, so a suffix chosen
		// earlier stays checked when the list is recreated.
		for (int i = 0; i < suffixs.length; i++) {
			mList.setItemChecked(i, DomainBatchSearchFragment.selectedSuffixs.contains(suffixs[i]));
		}
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In multiple-choice mode the ListView toggles the row before it calls this
				// listener, so isItemChecked already gives the new state.
				if (mList.isItemChecked(position)) {
					DomainBatchSearchFragment.selectedSuffixs.add(suffixs[position]);
				} else {
					DomainBatchSearchFragment.selectedSuffixs.remove(suffixs[position]);
				}
			}
		});
		return mList;
	}
}
