/*
 * Robolectric tests drive the home grid, its search box, ticker and carousel, the sliding menu of
 * MainActivity and the tabbed user screen, and check which activity, fragment, title or dialog
 * each action brings up. The screens are started through the shared AppTest helpers, and their
 * intents and dialogs are read back through it, while `api` seeds users on the fake server. Login
 * goes through the NetworkJob singleton, so a login in one step changes what screens started later
 * show: the menu grows from 7 groups to 8, and the "my products" tab stops asking to log in.
 */
package com.fenlevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevo.client.buildSite.BzjzFragment;
import com.fenlevo.client.buildSite.ZnjzFragment;
import com.fenlevo.client.db.DbFragment;
import com.fenlevo.client.domain.DomainBatchSearchFragment;
import com.fenlevo.client.domain.DomainBuyFragment;
import com.fenlevo.client.domain.DomainSearchFragment;
import com.fenlevo.client.domainpanel.DomainLoginFragment;
import com.fenlevo.client.email.EmailFragment;
import com.fenlevo.client.host.VPSHostFragment;
import com.fenlevo.client.host.VirtualHostFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.sms.SmsFragment;
import com.fenlevo.client.testing.AppTest;
import com.fenlevo.client.ui.AboutActivity;
import com.fenlevo.client.ui.AboutGuideActivity;
import com.fenlevo.client.ui.DesktopMenu;
import com.fenlevo.client.ui.DomainMain;
import com.fenlevo.client.ui.UserMainActivity;
import com.fenlevo.client.user.LoginActivity;
import com.fenlevo.client.user.ModifyPasswordFragment;
import com.fenlevo.client.user.MyProductListFragment;

import java.util.concurrent.Callable;

import org.junit.Test;

public class HomeAndMenuTest extends AppTest {
	/**
	 * Static so it keeps counting across the fresh instance JUnit makes for each test; combined
	 * with a nanoTime suffix it keeps created user names distinct.
	 */
	private static int sUsers = 0;

	@Test
	public void homeEntriesOpenTheirScreens() throws Exception {
		final DesktopMenu home = start(DesktopMenu.class, new Intent());
		GridView grid = (GridView) home.findViewById(R.id.desktop_grid);
		// Each of the ten grid cells must open UserMainActivity with its own position as the
		// "about" extra; for example, cell 3 gives about=3.
		assertEquals(10, grid.getCount());
		for (int i = 0; i < 10; i++) {
			grid.performItemClick(null, i, i);
			Intent tab = nextStarted(home);
			assertEquals(UserMainActivity.class.getName(), tab.getComponent().getClassName());
			assertEquals(i, tab.getIntExtra("about", -1));
		}

		((TextView) home.findViewById(R.id.desktop_search_input)).setText("fenlevo-home");
		home.findViewById(R.id.desktop_search_btn).performClick();
		Intent search = nextStarted(home);
		assertEquals(DomainMain.class.getName(), search.getComponent().getClassName());
		final DomainMain domains = start(DomainMain.class, search);
		// The result list is filled after a server round trip, so the wait is for an adapter
		// holding at least one row before the first row is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView results = (ListView) domains.findViewById(R.id.domain_result);
				return results.getAdapter() != null && results.getAdapter().getCount() > 0;
			}
		});
		assertTrue(((ListView) domains.findViewById(R.id.domain_result)).getAdapter().getItem(0).toString()
				.contains("fenlevo-home"));

		// The telephone button opens AboutActivity, whose rows are checked in turn: the phone row
		// must dial, and the freshman row must open the guide.
		home.findViewById(R.id.desktop_bottom_telephone).performClick();
		AboutActivity about = start(AboutActivity.class, nextStarted(home));
		about.findViewById(R.id.ll_about_phone).performClick();
		assertEquals(Intent.ACTION_DIAL, nextStarted(about).getAction());
		about.findViewById(R.id.ll_about_freshman).performClick();
		assertEquals(AboutGuideActivity.class.getName(), nextStarted(about).getComponent().getClassName());
	}

	@Test
	public void tickerAndCarouselShowWhatTheServiceServes() throws Exception {
		final DesktopMenu home = start(DesktopMenu.class, new Intent());
		final ViewPager carousel = (ViewPager) home.findViewById(R.id.desktop_carousel);
		// The carousel and ticker fill asynchronously and independently, so the wait needs both to
		// be non-empty before any text is compared.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return carousel.getAdapter().getCount() > 0
						&& ((TextView) home.findViewById(R.id.desktop_news)).getText().length() > 0;
			}
		});
		String ticker = ((TextView) home.findViewById(R.id.desktop_news)).getText().toString();
		// Every news title the singleton fetched must appear somewhere in the single ticker text.
		for (Object news : NetworkJob.getInstance().getNewsInfor()) {
			assertTrue(ticker.contains((String) ((java.util.Map) news).get("newstitle")));
		}
		// a title whose text the parser gets in pieces (around an entity) is shown whole
		assertTrue(ticker, ticker.contains("Domain & hosting offers this month"));
		// There is one carousel page per carousel item, page 1 is described by its item's title,
		// and tapping page 0 must open a VIEW intent to a URL on the fake server.
		assertEquals(NetworkJob.getInstance().getLunboInfor().size(), carousel.getAdapter().getCount());
		assertEquals("Register & renew your domain", carousel.getChildAt(1).getContentDescription());
		carousel.getChildAt(0).performClick();
		Intent link = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().startsWith(api.serverUrl()));
	}

	/**
	 * The looper is drained after the click so that work the button posts, such as starting an
	 * activity, has run before the caller asserts.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowIdle();
	}

	private static void shadowIdle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity startMain() {
		return start(MainActivity.class, new Intent().putExtra("Domain_Search", "").putExtra("flag", false));
	}

	private static ExpandableListView menu(MainActivity main) {
		return (ExpandableListView) main.findViewById(R.id.menu_list);
	}

	/**
	 * The group is expanded first so the child has a row, then the packed (group, child) position
	 * is turned into a flat list position, which also counts the group header rows and the
	 * children of other expanded groups above it.
	 */
	private static void tap(MainActivity main, int group, int child) {
		ExpandableListView list = menu(main);
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, child);
	}

	@Test
	public void everyMenuEntryOpensItsScreen() throws Exception {
		// This gives "menu", the running count and up to five digits of nanoTime.
		String user = "menu" + (++sUsers) + System.nanoTime() % 100000;
		api.addUser(user, "secret12", "", "");
		MainActivity main = startMain();
		// Logged out the menu has 7 groups; after logging in through the singleton, a newly
		// started MainActivity has 8, and the extra group is the account group at index 7.
		assertEquals(7, menu(main).getExpandableListAdapter().getGroupCount());
		assertEquals("true", NetworkJob.getInstance().Login(user, "secret12"));
		main = startMain();
		assertEquals(8, menu(main).getExpandableListAdapter().getGroupCount());

		// screens[g][c] is the fragment expected in the content frame after tapping group g, child
		// c; all three entries of group 1 land on DomainLoginFragment.
		Class<?>[][] screens = {
				{ DomainSearchFragment.class, DomainBatchSearchFragment.class, DomainLoginFragment.class, DomainBuyFragment.class },
				{ DomainLoginFragment.class, DomainLoginFragment.class, DomainLoginFragment.class },
				{ VirtualHostFragment.class, VPSHostFragment.class },
				{ ZnjzFragment.class, BzjzFragment.class },
				{ EmailFragment.class },
				{ DbFragment.class },
				{ SmsFragment.class },
				{ MyProductListFragment.class, ModifyPasswordFragment.class } };
		for (int g = 0; g < screens.length; g++) {
			for (int c = 0; c < screens[g].length; c++) {
				// The sliding menu is opened before every tap, and after the tap it must be closed
				// again.
				main.showMenu();
				tap(main, g, c);
				shadowIdle();
				// The message "g,c" names the entry that failed.
				assertEquals(g + "," + c, screens[g][c],
						main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
				assertFalse(main.getSlidingMenu().isMenuShowing());
				// a domain panel entry asks for the domain login first
				assertEquals(g == 1 ? main.getString(R.string.title_domain_login) : menu(main).getExpandableListAdapter().getChild(g, c),
						((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
			}
		}

		// the title-bar action switches between the single and the batch search
		tap(main, 0, 0);
		shadowIdle();
		// The same title-bar action toggles, so two clicks bring back the single search.
		main.findViewById(R.id.tvAction).performClick();
		shadowIdle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DomainBatchSearchFragment);
		main.findViewById(R.id.tvAction).performClick();
		shadowIdle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DomainSearchFragment);

		// the login screen's action opens the password change, titled as in the account group
		main.showLoginView();
		main.findViewById(R.id.tvAction).performClick();
		shadowIdle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ModifyPasswordFragment);
		// The password change is titled with the label of child 1 of the account group, the same
		// label the menu shows.
		assertEquals(menu(main).getExpandableListAdapter().getChild(7, 1), ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());

		// the logout entry asks first (what its answer does is in AccountTest)
		tap(main, 7, 2);
		// Only the confirmation message is checked; no button is pressed.
		assertEquals(main.getString(R.string.confirm_logout), shadowOf((AlertDialog) latestDialog()).getMessage().toString());
	}

	@Test
	public void myProductsTabAsksALoggedOutUserToLogIn() throws Exception {
		// Started with about=1, the screen shows tab "1"; switching to tab "0" while logged out
		// raises the login dialog and leaves tab "1" current.
		UserMainActivity tabs = start(UserMainActivity.class, new Intent().putExtra("about", 1));
		tabs.getTabHost().setCurrentTabByTag("0");
		AlertDialog ask = (AlertDialog) latestDialog();
		assertEquals(tabs.getString(R.string.sys_dlg_content_login), shadowOf(ask).getMessage().toString());
		assertEquals("1", tabs.getTabHost().getCurrentTabTag());
		// The positive button must start LoginActivity.
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), nextStarted(tabs).getComponent().getClassName());

		String user = "tab" + (++sUsers) + System.nanoTime() % 100000;
		api.addUser(user, "secret12", "", "");
		assertEquals("true", NetworkJob.getInstance().Login(user, "secret12"));
		tabs = start(UserMainActivity.class, new Intent().putExtra("about", 1));
		tabs.getTabHost().setCurrentTabByTag("0");
		// Once logged in, the same switch raises no new dialog (the latest is still the old one),
		// and tab "0" becomes current.
		assertSame(ask, latestDialog());
		assertEquals("0", tabs.getTabHost().getCurrentTabTag());
	}
}
