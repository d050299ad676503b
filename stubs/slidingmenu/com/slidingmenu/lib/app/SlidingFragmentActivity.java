/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.slidingmenu.lib.app), which
 * no registry serves. Written from the app's calls only: the content view and the behind view go
 * into one SlidingMenu, which becomes the activity's view.
 */
package com.slidingmenu.lib.app;

import android.view.LayoutInflater;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu mSlidingMenu = null;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu);
		}
		return mSlidingMenu;
	}

	/**
	 * The library throws after onCreate when this was never called; this stub never checks.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().getBehind().removeAllViews();
		LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu().getBehind());
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().getAbove().removeAllViews();
		LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu().getAbove());
	}

	/** The action bar stays in place whichever view shows. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
