/*
 * Walks the launcher chain one hop at a time. Each click only records an intent, which the test
 * checks and then starts itself: from the guide to the home screen, then to MainActivity showing
 * domain search.
 */
package com.fenlevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenlevo.client.domain.DomainSearchFragment;
import com.fenlevo.client.testing.AppTest;
import com.fenlevo.client.ui.DesktopMenu;
import com.fenlevo.client.ui.GuideActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void guideStartsHomeAndHomeOpensTheSlidingMenuScreen() throws Exception {
		GuideActivity guide = start(GuideActivity.class, new Intent());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPager);
		pager.setCurrentItem(2);
		findByText(guide.getWindow().getDecorView(), "Start").performClick();
		Intent home = nextStarted(guide);
		assertEquals(DesktopMenu.class.getName(), home.getComponent().getClassName());
		// Clicking Start must also finish the guide.
		assertTrue(guide.isFinishing());

		DesktopMenu desktop = start(DesktopMenu.class, home);
		desktop.findViewById(R.id.desktop_menu_btn).performClick();
		MainActivity main = start(MainActivity.class, nextStarted(desktop));
		// The menu button must land in MainActivity with the search fragment in content_frame, its
		// title set and its domain_name input present.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DomainSearchFragment);
		assertEquals(main.getString(R.string.title_domain_search),
				((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		assertNotNull(main.findViewById(R.id.domain_name));
	}
}
