/*
 * Shows a three-page guide in a ViewPager with three indicator images under it. Init inflates the
 * three pages once and keeps them in views, where list position equals page position. The adapter
 * adds and removes these same View objects as the pager asks, and onPageSelected swaps the
 * indicator drawables to mark the current page.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenlevo.client.R;

import java.util.ArrayList;

public class AboutGuideActivity extends Activity implements
		ViewPager.OnPageChangeListener {
	ViewPager guideViewPager;
	Button btnStart;
	/**
	 * Filled once in Init; getCount, instantiateItem and destroyItem all index this list by page
	 * position.
	 */
	ArrayList<View> views = new ArrayList<View>();
	private ImageView mPage0, mPage1, mPage2;

	private void Init() {
		guideViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		guideViewPager.setOnPageChangeListener(this);

		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);

		LayoutInflater inflate = LayoutInflater.from(this);

		View view1 = inflate.inflate(R.layout.about_guide1, null);
		View view2 = inflate.inflate(R.layout.about_guide3, null);
		View view3 = inflate.inflate(R.layout.about_guide5, null);

		views.add(view1);
		views.add(view2);
		views.add(view3);

		guideViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {

				// Works because instantiateItem returns the page View itself as the key object.
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Removes the cached page view but keeps it in views, so it can be added again when
			// the user swipes back.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_guide);

		Init();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Marks the new page's indicator focused and its neighbours unfocused; for example, moving
		// from page 0 to page 1 focuses mPage1 and clears mPage0 and mPage2.
		switch (position) {
		case 0:
			mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
			mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
			break;
		case 1:
			mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
			mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
			mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));

			break;
		case 2:
			mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
			mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
			break;
		}
	}
}
