/*
 * Hosts a DomainSuffixFragment in the product screen frame for the language given in the intent,
 * which is English when no language is given. The action button and the back key both close the
 * screen. On each resume, the fragment's list gets this activity as its touch listener.
 */
package com.fenlevo.client.domain;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.fenlevo.client.R;
import com.fenlevo.client.basicView.BasicProductActivity;

public class DomainSuffixActivity extends BasicProductActivity {

    /**
     * SUFFIX_LANGUAGE is the intent key for the language, with value EN or ZH; SELECTED_SUFFIX is
     * the key for the chosen suffix.
     */
    public static final String SUFFIX_LANGUAGE = "language";
    public static final int EN = 0;
    public static final int ZH = 1;
    public static final String SELECTED_SUFFIX = "selected_suffix";
    
    private int mLanage = EN;
    DomainSuffixFragment fragment = null;

    final void onBack() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mLanage = getIntent().getIntExtra(SUFFIX_LANGUAGE, EN);
        fragment = new DomainSuffixFragment();
        // The language is set before the fragment is attached, so the fragment has it when it
        // builds its views.
        fragment.setLanguage(mLanage);
        setContent(fragment);
        
        setTitle(getString(R.string.domain_suffix_title));

        mLlAction.setVisibility(View.VISIBLE);
        mTvAction.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // Back is consumed and sent to onBack, which calls finish.
            case KeyEvent.KEYCODE_BACK:
            {
                onBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	public void onResume() {
	 	super.onResume();
	 	
	 	
	 	// By the time of resume, the fragment's list view must already exist.
	 	fragment.mList.setOnTouchListener(this);
	 	fragment.mList.setLongClickable(true);
	 	
	 	
	}
}
