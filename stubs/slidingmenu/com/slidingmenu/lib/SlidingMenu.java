/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves. Written
 * from the app's calls only: a behind view under a content ("above") view that slides aside to
 * show the behind one. Shadow, fading and swiping are not drawn or tracked.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindOffset = 0;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getBehind() {
		return mBehind;
	}

	public FrameLayout getAbove() {
		return mAbove;
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** Slides the content aside, leaving the behind offset of it in view. */
	public void showMenu() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		// The content jumps aside at once, where the library's showMenu animates the slide.
		mAbove.setTranslationX(width - mBehindOffset);
		mMenuShowing = true;
	}

	public void showContent() {
		mAbove.setTranslationX(0);
		mMenuShowing = false;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}
}
