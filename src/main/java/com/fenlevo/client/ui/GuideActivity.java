/*
 * Shows a swipeable three-page guide built from three inflated layouts held in views, and three
 * indicator images change as pages are selected. The pager adapter adds and removes those same
 * view instances, so each page is inflated only once, in Init. btn opens DesktopMenu and finishes
 * the guide.
 */
package com.fenlevo.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenlevo.client.R;

import java.util.ArrayList;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener{
	ViewPager guideViewPager;
	/**
	 * Page order comes from insertion order in Init, so positions 0, 1 and 2 match the three
	 * layouts.
	 */
	ArrayList views = new ArrayList();
	Button btnStart;
	private ImageView mPage0, mPage1, mPage2;
	
	 /**
	  * Must run after setContentView, since it looks up the pager and indicators in the guideview
	  * layout.
	  */
	 private void Init()
	{
		guideViewPager=(ViewPager)findViewById(R.id.guideViewPager);
		guideViewPager.setOnPageChangeListener(this);
		mPage0 =  (ImageView) findViewById(R.id.page0);
		mPage1 =  (ImageView) findViewById(R.id.page1);
		mPage2 =  (ImageView) findViewById(R.id.page2);
	
		LayoutInflater inflater= LayoutInflater.from(this);
		views.add(inflater.inflate(R.layout.useguid_one, null));
		views.add(inflater.inflate(R.layout.useguid_two, null));
		views.add(inflater.inflate(R.layout.useguid_three, null));
		guideViewPager.setAdapter(new PagerAdapter() {

			@Override
			public void destroyItem(View container, int position,
					Object object) {
				((ViewPager)container).removeView((View)views.get(position));
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView((View)views.get(position));
				return views.get(position);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
		});
	}

	public void btn(View v){
		Intent intent = new Intent();
		intent.setClass(GuideActivity.this, DesktopMenu.class);
		startActivity(intent);		
		// Finishing here takes the guide off the back stack, so going back from DesktopMenu does
		// not return to it.
		GuideActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guideview);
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
		// The selected position gets the focused indicator and its neighbouring indicators the
		// plain one; for example, selecting position 1 focuses mPage1 and resets mPage0 and
		// mPage2.
		switch (position) {
		case 0:
			mPage0.setImageDrawable(getResources().getDrawable(
					R.drawable.page_indicator_focused));
			mPage1.setImageDrawable(getResources().getDrawable(
					R.drawable.page_indicator));
			
			break;
		case 2:
			mPage2.setImageDrawable(getResources().getDrawable(
					R.drawable.page_indicator_focused));
			mPage1.setImageDrawable(getResources().getDrawable(
					R.drawable.page_indicator));
			
			break;
		case 1:
			mPage1.setImageDrawable(getResources().getDrawable(
					R.drawable.page_indicator_focused));
			mPage0.setImageDrawable(getResources().getDrawable(
					R.drawable.page_indicator));
			mPage2.setImageDrawable(getResources().getDrawable(
					R.drawable.page_indicator));
			break;

		default:
			break;
		}
		
	}

}
