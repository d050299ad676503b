package com.fenlevo.client.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost tells its listener of every tab set by tag, even the one already current;
 * Android's tells it only of a change, which UserMainActivity's login check relies on.
 */
@Implements(TabHost.class)
public class OneTabHostShadow extends ShadowTabHost {
	@Implementation
	@Override
	protected void setCurrentTabByTag(String tag) {
		// Choosing the current tag again does nothing, so the listener is not told. A null tag
		// throws NullPointerException here.
		if (!tag.equals(getCurrentTabTag())) {
			super.setCurrentTabByTag(tag);
		}
	}
}
