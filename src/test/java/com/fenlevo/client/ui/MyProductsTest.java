/*
 * Robolectric tests of the owned-products screens: the list screen the home tab opens for each
 * product kind, MainActivity's expandable product list, search by name and by date, renewals and
 * SMS recharge. Each test makes a fresh user on the server held in api, buys products through
 * NetworkJob, then drives the screens and checks both what they show and the balance the server
 * keeps. Robolectric cannot host ActivityGroup children, so ChildManager is put into FirstGroupTab
 * by reflection before setup and records the child each tap starts. Many private widget fields of
 * the list screens are read by reflection, so renaming one breaks these tests. Network work is
 * awaited with waitFor on a condition, and the main looper is idled after clicks so that posted UI
 * work runs.
 */
package com.fenlevo.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlevo.client.MainActivity;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.basicView.RenewActivity;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.user.LoginActivity;
import com.fenlevo.client.testing.AppTest;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My products (home tab 0 and MainActivity's menu), the lists of each kind, renewals, SMS recharge. */
public class MyProductsTest extends AppTest {
	/**
	 * One password for every user and product: 8 characters with letters and digits, which the
	 * server's goodPassword check (6 to 20 characters, at least one letter and one digit) accepts.
	 */
	private static final String PW = "abc12345";
	/**
	 * Static, so it keeps counting across tests in one class loader and makes the tag unique even
	 * when two nanoTime values agree modulo 36^5.
	 */
	private static int serial;
	/**
	 * Set by loginWith; name() reads tag, so loginWith must run before any name() call.
	 */
	private String user, tag;

	/**
	 * Robolectric cannot launch an ActivityGroup's children: this manager starts each under the
	 * group with Robolectric and hands back its window, keeping one activity per id as the real one
	 * does (the same intent without CLEAR_TOP keeps it, anything else replaces it).
	 */
	static class ChildManager extends LocalActivityManager {
		/**
		 * Set as the parent of each child, so a child's getParent() returns the group; startChild
		 * calls rely on this.
		 */
		final Activity group;
		/**
		 * One controller per id. The activity it holds is what startActivity hands back until a
		 * different intent replaces it.
		 */
		final Map<String, ActivityController<? extends Activity>> running = new HashMap<>();
		/**
		 * The activity of the latest startActivity call, including a reused one; openKind returns
		 * it.
		 */
		Activity last;

		ChildManager(Activity group) {
			// true is LocalActivityManager's singleMode flag.
			super(group, true);
			this.group = group;
		}

		@Override
		public Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = running.get(id);
			// Relaunches when there is no child yet, when the intents differ by filterEquals
			// (action, data, type, component, categories; extras are ignored), or when CLEAR_TOP
			// is set. For example, the same list intent sent again with other extras keeps the old
			// screen and its rows.
			if (c == null || !c.getIntent().filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				if (c != null) {
					// The replaced child is driven to destroyed before its id points at the new
					// one.
					c.pause().stop().destroy();
				}
				try {
					// Needs an explicit component. The class name is loaded and built under
					// Robolectric with the intent, so getIntent() in the child returns it.
					c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
				shadowOf(c.get()).setParent(group);
				// No saved state is given, so each relaunch starts fresh.
				c.create().start().postCreate(null).resume();
				running.put(id, c);
			}
			// Updated on reuse too, so a caller sees the current screen under this id.
			last = c.get();
			return last.getWindow();
		}
	}

	/** Home tab 0: FirstGroupTab with its Tab1Activity, once the product list has come. */
	private static ChildManager homeTab() throws Exception {
		final ChildManager m = startHomeTab(null);
		// The cast assumes the group's current child is Tab1Activity; mProductObj becomes non-null
		// once the product list has arrived.
		waitFor(() -> ((Tab1Activity) m.last).mProductObj != null);
		return m;
	}

	/** Home tab 0 as the tab host of parent holds it. */
	private static ChildManager startHomeTab(Activity parent) throws Exception {
		ActivityController<FirstGroupTab> c = Robolectric.buildActivity(FirstGroupTab.class, new Intent());
		shadowOf(c.get()).setParent(parent);
		ChildManager m = new ChildManager(c.get());
		// ActivityGroup builds its own manager in its constructor; this private field is swapped
		// before setup(), so the group's onCreate starts its children through ChildManager.
		Field f = ActivityGroup.class.getDeclaredField("mLocalActivityManager");
		f.setAccessible(true);
		f.set(c.get(), m);
		c.setup();
		return m;
	}

	/** Taps a grid entry of the home tab and returns the screen it opens in the group, laid out. */
	private static Activity openKind(ChildManager home, int position) {
		// "FirstActivity" is the id under which the group runs its first screen; the tap goes to
		// that screen's grid.
		shadowOf((GridView) home.running.get("FirstActivity").get().findViewById(R.id.gv1)).performItemClick(position);
		// Advances the looper clock by 100 ms so that delayed posts from the tap run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// If the tap started nothing, this is still the previous child.
		return home.last;
	}

	/** A fresh user logged in without "remember", with the balance given and two products (a, b) of each kind. */
	private void loginWith(double credit, String... kinds) throws Exception {
		// 60466176 is 36^5, so the base-36 part has at most 5 characters. With the serial this
		// gives names such as "vh" + tag + "a" (about 9 characters), which stay within the
		// server's 15-character site-name rule.
		tag = Long.toString(System.nanoTime() % 60466176L, 36) + serial++;
		user = "mp" + tag;
		api.addUser(user, PW, null, null);
		// The credit comes before the purchases below, which take their price from it.
		api.credit(user, credit);
		NetworkJob job = NetworkJob.getInstance();
		// NetworkJob.Login reports success as the string "true".
		assertEquals("true", job.Login(user, PW));
		for (String kind : kinds) {
			buy(kind, "a", 1);
			if (!kind.equals("sms")) {
				// Product b gets a longer term than a (3 months for vps and cloud, 2 years
				// otherwise), so b always expires later and date searches can tell the two rows
				// apart. SMS accounts have no term, and only a is bought for them.
				buy(kind, "b", kind.equals("vps") || kind.equals("cloud") ? 3 : 2);
			}
		}
		// logs in again once the balance of the first login has come, to see the balance after buying
		Field task = NetworkJob.class.getDeclaredField("mGetUserInfoTask");
		task.setAccessible(true);
		waitFor(() -> task.get(job) == null);
		assertEquals("true", job.Login(user, PW));
		// The balance is compared as a two-decimal string with a dot, for example 100000 less the
		// purchases, formatted "%.2f" under Locale.ROOT.
		waitFor(() -> job.getUserBalance().equals(String.format(Locale.ROOT, "%.2f", api.balance(user))));
	}

	/** Buys one product through NetworkJob (buying through the screens is another issue's job). */
	private void buy(String kind, String n, int period) throws Exception {
		NetworkJob job = NetworkJob.getInstance();
		String p = String.valueOf(period);
		JSONObject r = null;
		if (kind.equals("vhost") || kind.equals("znjz") || kind.equals("bzjz")) {
			// vhost uses plan "vh_basic", the two site kinds use kind + "_std" (for example
			// "znjz_std"), and all of them use group "G001".
			r = job.BuyHost(name(kind, n), PW, p, kind.equals("vhost") ? "vh_basic" : kind + "_std", "G001", "");
		} else if (kind.equals("vps")) {
			// VPS and cloud are not named by the test: the server gives them IPs, so only the plan
			// tells a from b.
			r = job.BuyVPS(n.equals("a") ? "vps_s1" : "vps_s2", PW, p);
		} else if (kind.equals("cloud")) {
			r = job.BuyCloud(n.equals("a") ? "cloud_s1" : "cloud_s2", p, PW, "", "centos6");
		} else if (kind.equals("db")) {
			// n = "free" picks the "freemysql" plan, which renewADatabaseButNotAFreeOne expects to
			// be shown as not renewable.
			r = job.BuyDatabase(name(kind, n), PW, "100", n.equals("free") ? "freemysql" : "db_std", p, "mysql", "G001");
		} else if (kind.equals("mail")) {
			r = job.BuyEmail(name(kind, n), PW, "mail_biz", p);
		} else if (kind.equals("sms")) {
			r = job.BuySms(name(kind, n), PW, "sms_1000");
		} else if (kind.equals("domain")) {
			// Domains are registered directly on the server for one year, not bought through
			// NetworkJob.
			api.addDomain(user, name(kind, n), PW);
			if (n.equals("b")) {
				// The server renews only when the date sent equals the current expiry day.
				// addDomain set that expiry to one year from now, so plus("", YEAR, 1) formatted
				// as yyyy-MM-dd matches, and b ends up expiring two years on.
				r = job.DomainRenew(name(kind, n), "1", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(plus("", Calendar.YEAR, 1)));
			}
		}
		// Domain a has no reply to check; every other purchase must answer returnvalue "true".
		if (r != null || !kind.equals("domain")) {
			assertEquals(kind + " " + r, "true", r.getString("returnvalue"));
		}
	}

	private String name(String kind, String n) {
		// Mail and domain names get an "m" or "d" prefix and ".com". Other kinds use the first two
		// letters of the kind, so kind "vhost", tag "k3f9z0" and n "a" give "vhk3f9z0a".
		return kind.equals("mail") ? "m" + tag + n + ".com" : kind.equals("domain") ? "d" + tag + n + ".com" : kind.substring(0, 2) + tag + n;
	}

	/** A date of the lists ("yyyy-MM-dd HH:mm:ss"; "" = now) moved on by n years or months. */
	private static java.util.Date plus(String date, int field, int n) throws Exception {
		Calendar c = Calendar.getInstance();
		if (!date.isEmpty()) {
			// The date is parsed in the default time zone, matching how the lists print it. ""
			// keeps the current time.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(date));
		}
		// Calendar.add clamps the day, so a month added to the 31st lands on the last day of a
		// shorter month.
		c.add(field, n);
		return c.getTime();
	}

	@SuppressWarnings("unchecked")
	private static <T> T widget(Activity screen, String field) throws Exception {
		// getDeclaredField does not search superclasses, so the field must be declared on the
		// concrete screen class.
		Field f = screen.getClass().getDeclaredField(field); // each list screen names its widgets alike
		f.setAccessible(true);
		return (T) f.get(screen);
	}

	/** The rows of a list screen: "tvName" or "date" of each (none while a search thread empties it). */
	private static List<String> rows(Activity screen, String key) throws Exception {
		AdapterView<?> list = widget(screen, "lvMyGoods");
		List<String> out = new ArrayList<>();
		try {
			// The adapter items are Maps; a missing key shows as "null" through String.valueOf.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				out.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key)));
			}
		} catch (IndexOutOfBoundsException e) {
			// A search thread can empty the data while this loop reads it. The result is then
			// empty, and a waitFor caller simply tries again.
			out.clear();
		}
		return out;
	}

	private static void waitForRows(final Activity screen, final List<String> dates) throws Exception {
		// The match must be exact and in order: the same dates, and no others.
		waitFor(() -> rows(screen, "date").equals(dates));
	}

	private static void pickDate(Activity screen, String field, java.util.Date date) throws Exception {
		((View) widget(screen, field)).performClick();
		// The click must open a DatePickerDialog as the latest dialog, or the cast fails.
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH and DatePicker months both start at 0, so the value passes through
		// unchanged.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the date-set listener that writes into the screen's field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The back key, as the group's window hands it to the screen. */
	private static void back(Activity screen) {
		// Calls the screen's onKeyDown directly, since no window dispatch happens under the group
		// here.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog with the message (progress dialogs may have come after it), or null. */
	private static AlertDialog alert(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// All dialogs ever shown are scanned and only the showing ones count. A null message
			// becomes "null" and never matches.
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static void waitForAlert(final String message) throws Exception {
		waitFor(() -> alert(message) != null);
	}

	// ------------------------------------------------------------------ my products lists

	@Test
	public void homeTabShowsNameBalanceAndTheListOfEachKind() throws Exception {
		// The array index is the grid position. Position 1 is null because that cell opens the
		// domain panel, not a list.
		String[] kinds = { "domain", null, "vhost", "vps", "znjz", "bzjz", "mail", "db", "cloud" }; // by grid entry
		loginWith(100000, "domain", "vhost", "vps", "znjz", "bzjz", "mail", "db", "cloud");
		ChildManager home = homeTab();
		Activity tab1 = home.last;
		assertEquals(user, ((TextView) tab1.findViewById(R.id.tvMember)).getText().toString());
		assertEquals(String.format(Locale.ROOT, "%.2f", api.balance(user)), ((TextView) tab1.findViewById(R.id.tvRemain)).getText().toString());
		// The home grid has 9 cells, one for each entry of kinds.
		assertEquals(9, ((GridView) tab1.findViewById(R.id.gv1)).getAdapter().getCount());
		assertNotNull(SharedPreferencesHelper.getInstance(tab1).getMyProductListEtag());
		for (int i = 0; i < kinds.length; i++) {
			if (kinds[i] == null) {
				continue; // the domain panel
			}
			Activity screen = openKind(home, i);
			List<String> names = rows(screen, "tvName");
			assertEquals(kinds[i] + " " + names, 2, names.size());
			// VPS and cloud rows are named by server-given IPs, so only their count is checked.
			if (!kinds[i].equals("vps") && !kinds[i].equals("cloud")) {
				assertEquals(kinds[i], name(kinds[i], "a"), names.get(0));
				assertEquals(kinds[i], name(kinds[i], "b"), names.get(1));
			}
		}
	}

	@Test
	public void menuListGroupsByKindUsesTheETagAndRefreshesAfterARenewal() throws Exception {
		loginWith(10000, "vhost", "vps", "sms");
		// The first run fetches the list and stores its ETag. It is destroyed so the next one
		// starts from nothing.
		myProducts().pause().stop().destroy(); // fetched the list and kept it with its ETag
		assertNotNull(SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).getMyProductListEtag());
		// Clears toasts so that one from the first run cannot satisfy the null check below.
		ShadowToast.reset();
		ExpandableListView list = list(myProducts());
		// The list has not changed: the server answers 304 and the kept copy is shown without a notice.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// One group per kind bought, in the order vhost, vps, sms.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		String[] groups = { list.getContext().getString(R.string.vhost), list.getContext().getString(R.string.vps), list.getContext().getString(R.string.sms) };
		for (int g = 0; g < 3; g++) {
			assertEquals(groups[g], list.getExpandableListAdapter().getGroup(g));
		}
		assertTrue(childText(list, 0, 1).contains(name("vhost", "b")));
		// Pulls the first timestamp out of product a's row. If none is found, replaceAll leaves
		// the whole text and the wait below cannot succeed.
		String expiry = childText(list, 0, 0).replaceAll(".*(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d).*", "$1");

		RenewActivity renew = start(RenewActivity.class, clickChild(list, 0, 0));
		waitFor(() -> expiry.equals(((TextView) renew.findViewById(R.id.txt_date_expired)).getText().toString()));
		// Position 0 is the first term; the expected date below adds one year to the current
		// expiry.
		renew(renew, 0);
		waitForAlert(renew.getString(R.string.tips_renew_success));
		String renewed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(plus(expiry, Calendar.YEAR, 1));
		// The open list must refresh by itself after the renewal.
		waitFor(() -> childText(list, 0, 0).contains(renewed));
	}

	@Test
	public void menuListAsksALoggedOutUserToLogIn() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("Domain_Search", "").putExtra("flag", false));
		// The same extras and menu entry that myProducts uses; this test never logs in.
		main.showChildView(7, 0, "My products");
		shadowOf(Looper.getMainLooper()).idle();
		alert(main.getString(R.string.job_need_login)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the prompt must start LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void menuListEmptiesWhenARefreshBringsNoProducts() throws Exception {
		loginWith(10000, "vhost");
		ActivityController<MainActivity> main = myProducts();
		ExpandableListView list = list(main);
		list.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		// With group 0 expanded the list holds the header and its two products: 1 + 2 = 3 rows.
		assertEquals(3, list.getCount());
		// another account, with no products, and a refresh as a renewal sends it
		api.addUser(user + "x", PW, null, null);
		// NetworkJob now signs as the new account, so the refresh fetches a list with no products.
		assertEquals("true", NetworkJob.getInstance().Login(user + "x", PW));
		main.get().sendBroadcast(new Intent("refresh_list"));
		waitFor(() -> main.get().findViewById(R.id.product_hint).getVisibility() == View.VISIBLE);
		// Lays the list out so getCount reflects the emptied adapter.
		list.layout(0, 0, 480, 800);
		assertEquals(0, list.getCount());
	}

	@Test
	public void homeCellAsksALoggedOutUserToLogInAndLeavesNoLoadingDialog() throws Exception {
		DesktopMenu desk = start(DesktopMenu.class, new Intent());
		((GridView) desk.findViewById(R.id.desktop_grid)).performItemClick(null, 0, 0);
		UserMainActivity tabs = start(UserMainActivity.class, nextStarted(desk));
		// The home tab is started with the tab activity as its parent, as its tab host would start
		// it.
		startHomeTab(tabs);
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// No progress dialog may stay showing behind the login prompt.
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
		alert(tabs.getString(R.string.sys_dlg_content_login)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining the login prompt must close the tab activity.
		assertTrue(tabs.isFinishing());
	}

	/** MainActivity's "my products", once the list has come. */
	private static ActivityController<MainActivity> myProducts() throws Exception {
		Intent intent = new Intent().putExtra("Domain_Search", "").putExtra("flag", false);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main.get().showChildView(7, 0, "My products");
		// A non-null adapter means the product list has arrived and is bound.
		waitFor(() -> list(main).getExpandableListAdapter() != null);
		return main;
	}

	private static ExpandableListView list(ActivityController<MainActivity> main) {
		return (ExpandableListView) main.get().findViewById(R.id.product_Prolist);
	}

	private static String childText(ExpandableListView list, int group, int child) {
		// Builds a fresh child view with no convertView, so it works whether or not the group is
		// expanded or laid out.
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		return ((TextView) row.findViewById(R.id.product_item_text)).getText().toString();
	}

	/** Taps a product of the expandable list and returns the screen it starts. */
	private static Intent clickChild(ExpandableListView list, int group, int child) {
		// The group must be expanded, or the child has no flat position to click.
		list.expandGroup(group);
		// The packed child position is turned into a flat list position; the child index is passed
		// as the row id.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
		return nextStarted((Activity) list.getContext());
	}

	// ------------------------------------------------------------------ search by name and by expiry

	private void search(int position, String kind, int emptyKeyword) throws Exception {
		loginWith(100000, kind);
		Activity screen = openKind(homeTab(), position);
		// Both rows are captured before any search, so each later result can be compared with a
		// sublist.
		List<String> all = rows(screen, "date"), names = rows(screen, "tvName");
		assertEquals(2, all.size());
		((View) widget(screen, "mSearch")).performClick();
		// With an empty keyword, each screen toasts its own message, given as emptyKeyword.
		assertEquals(screen.getString(emptyKeyword), ShadowToast.getTextOfLatestToast());

		// vps: by product name; cloud: by IP; the others: by name
		String keyword = kind.equals("vps") ? "S2" : kind.equals("cloud") ? Tab1Activity.mProductArrayCloud.getJSONObject(1).getString("IP") : name(kind, "b");
		((EditText) widget(screen, "mEtName")).setText(keyword);
		((View) widget(screen, "mSearch")).performClick();
		waitForRows(screen, all.subList(1, 2));
		assertEquals(names.subList(1, 2), rows(screen, "tvName"));
		shadowOf((ListView) widget(screen, "lvMyGoods")).performItemClick(0); // the found product opens its renewal
		// A tap on the found row must start the renewal with b's details, checked through b's
		// date.
		assertTrue(nextStarted(screen).getStringExtra("product_info").contains(all.get(1)));
		back(screen);
		waitForRows(screen, all);

		((Spinner) widget(screen, "mSpinner")).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		pickDate(screen, "mTimeOne", new java.util.Date());
		// Adding 0 days just parses a's expiry, so the range runs from today to a's expiry day and
		// leaves out b, which expires later.
		pickDate(screen, "mTimeTwo", plus(all.get(0), Calendar.DAY_OF_MONTH, 0));
		((View) widget(screen, "mTimeSearch")).performClick();
		waitForRows(screen, all.subList(0, 1));
		back(screen);
		waitForRows(screen, all);
		failThenSearch(screen, "mTimeSearch", all.subList(0, 1));

		// opened before the list has come: no list extra, the empty image
		assertEquals(View.VISIBLE, ((View) widget(startChild(screen.getClass(), new Intent(), screen.getParent()), "imgNull")).getVisibility());
	}

	/**
	 * The password is changed on the server, not yet in the app: that search fails and leaves the
	 * screen ready for the next, which finds the rows once the app signs with the new password.
	 */
	private static void failThenSearch(Activity screen, String button, List<String> dates) throws Exception {
		NetworkJob job = NetworkJob.getInstance();
		// Only the server's password changes here; the app still signs with the old one, so the
		// next search fails.
		assertEquals("true", job.ModifyPassword("abc54321"));
		((View) widget(screen, button)).performClick();
		// Waits until the screen's processFlag field is true, which means the failed search has
		// finished.
		waitFor(() -> widget(screen, "processFlag"));
		// The app now signs with the new password, so the second search succeeds.
		job.setPassword("abc54321");
		((View) widget(screen, button)).performClick();
		waitForRows(screen, dates);
		back(screen);
	}

	@Test
	public void searchMyDomains() throws Exception {
		// Each search test passes the grid position from
		// homeTabShowsNameBalanceAndTheListOfEachKind, the kind, and that screen's empty-keyword
		// message.
		search(0, "domain", R.string.input_null);
	}

	@Test
	public void searchMyVirtualHosts() throws Exception {
		search(2, "vhost", R.string.search_is_null);
	}

	@Test
	public void searchMyVps() throws Exception {
		search(3, "vps", R.string.input_search_item);
	}

	@Test
	public void searchMySmartSites() throws Exception {
		search(4, "znjz", R.string.search_input_null);
	}

	@Test
	public void searchMyStandardSites() throws Exception {
		search(5, "bzjz", R.string.contentEmpty);
	}

	@Test
	public void searchMyMail() throws Exception {
		search(6, "mail", R.string.search_keyword_null);
	}

	@Test
	public void searchMyDatabases() throws Exception {
		search(7, "db", R.string.hy_error_search);
	}

	@Test
	public void searchMyCloudHosts() throws Exception {
		search(8, "cloud", R.string.goods_key_default);
	}

	/** SMS accounts (shown with their balance, bought on a date) opened with the lists as the home tab makes them. */
	@Test
	public void searchMySms() throws Exception {
		loginWith(1000, "sms");
		// loginWith buys only account a for sms, so b is bought here.
		buy("sms", "b", 1);
		Tab1Activity tab1 = (Tab1Activity) homeTab().last;
		// Opened before any list has been built, with no extras, so the empty image must show.
		assertEquals(View.VISIBLE, ((View) widget(startChild(SmsMineActivity.class, new Intent(), tab1.getParent()), "imgNull")).getVisibility());
		tab1.initProdutList();
		// The extras are the lists Tab1Activity built in initProdutList, under the keys "sms" and
		// "data".
		Intent intent = new Intent(tab1, SmsMineActivity.class).putExtra("sms", tab1.listDataSms).putExtra("data", tab1.newDataSms);
		Activity screen = startChild(SmsMineActivity.class, intent, tab1.getParent());
		List<String> names = rows(screen, "tvName");
		assertEquals(List.of(name("sms", "a"), name("sms", "b")), names);

		// next October has no purchase yet
		((Spinner) widget(screen, "mSpinner")).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		Calendar october = Calendar.getInstance();
		// A day next October: the accounts were bought today, so none fall in that range.
		october.set(october.get(Calendar.YEAR) + 1, Calendar.OCTOBER, 5);
		pickDate(screen, "mTimeOne", october.getTime());
		pickDate(screen, "mTimeTwo", october.getTime());
		// The field must show a zero-padded yyyy-MM-dd, for example year-10-05.
		assertEquals(october.get(Calendar.YEAR) + "-10-05", ((EditText) widget(screen, "mTimeOne")).getText().toString());
		((View) widget(screen, "mTimeSearch")).performClick();
		waitFor(() -> widget(screen, "processFlag"));
		// The search has finished, as processFlag shows, and found no rows.
		assertEquals(0, rows(screen, "tvName").size());

		// a name search then sends no dates, and the account found opens its own recharge
		((Spinner) widget(screen, "mSpinner")).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) widget(screen, "mEtName")).setText(name("sms", "b"));
		((View) widget(screen, "mSearch")).performClick();
		waitFor(() -> rows(screen, "tvName").equals(names.subList(1, 2)));
		shadowOf((ListView) widget(screen, "lvMyGoods")).performItemClick(0);
		assertTrue(nextStarted(screen).getStringExtra("product_info").contains(name("sms", "b")));
		// The expected dates are those of the current rows, b's only, read before failThenSearch
		// runs.
		failThenSearch(screen, "mSearch", rows(screen, "date"));
		// After back, the screen lists both accounts again.
		assertEquals(names, rows(screen, "tvName"));
	}

	// ------------------------------------------------------------------ renewals

	/** Chooses the term at position term and confirms the renewal. */
	private static void renew(RenewActivity renew, int term) {
		Spinner terms = (Spinner) renew.findViewById(R.id.sp_years);
		// Year-based renewal screens have sp_years; VPS and cloud have sp_months instead.
		if (terms == null) {
			terms = (Spinner) renew.findViewById(R.id.sp_months);
		}
		terms.setSelection(term);
		shadowOf(Looper.getMainLooper()).idle();
		renew.findViewById(R.id.btn_renew).performClick();
		// The renewal runs only after the confirmation dialog is accepted.
		alert(renew.getString(R.string.tips_renew_info)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Taps a product of a list screen and opens the renewal it starts, with the product's details. */
	private static RenewActivity openRenewal(Activity screen, int row, String kind) throws Exception {
		// The row's date is read before the tap, so the wait below can tell when the renewal
		// screen has loaded that product.
		String expiry = rows(screen, "date").get(row);
		shadowOf((ListView) widget(screen, "lvMyGoods")).performItemClick(row);
		Intent intent = nextStarted(screen);
		// fragment_type names the kind of renewal screen to show.
		assertEquals(kind, intent.getStringExtra("fragment_type"));
		RenewActivity renew = start(RenewActivity.class, intent);
		waitFor(() -> expiry.equals(((TextView) renew.findViewById(R.id.txt_date_expired)).getText().toString()));
		return renew;
	}

	/**
	 * Renews for the second term at price: the balance goes down and the home tab opens the kind's
	 * list again with product a's later expiry.
	 */
	private void renewAndSeeTheList(ChildManager home, Activity screen, RenewActivity renew, int price, int field, int n)
			throws Exception {
		String expiry = rows(screen, "date").get(0);
		// The displayed price must contain the expected amount for the second term, for example
		// 190 for a vhost.
		assertTrue(((TextView) renew.findViewById(R.id.txt_price)).getText().toString().contains(String.valueOf(price)));
		double balance = api.balance(user);
		renew(renew, 1);
		waitForAlert(renew.getString(R.string.tips_renew_success));
		// The balance must fall by exactly the price; the 0.001 tolerance absorbs double rounding.
		assertEquals(balance - price, api.balance(user), 0.001);
		String renewed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(plus(expiry, field, n));
		// The group must have started a new instance of the same list screen: its intent differs,
		// so ChildManager replaced the old one. Its first row must show a's new expiry.
		waitFor(() -> home.last != screen && home.last.getClass() == screen.getClass() && rows(home.last, "date").get(0).equals(renewed));
	}

	private RenewActivity renewFromList(int position, String kind, int price, int field, int n) throws Exception {
		ChildManager home = homeTab();
		Activity screen = openKind(home, position);
		RenewActivity renew = openRenewal(screen, 0, kind);
		renewAndSeeTheList(home, screen, renew, price, field, n);
		return renew;
	}

	@Test
	public void renewAVirtualHost() throws Exception {
		loginWith(10000, "vhost");
		// Term position 1 of a vhost costs 190 and adds 2 years to a's expiry.
		RenewActivity renew = renewFromList(2, "vhost", 190, Calendar.YEAR, 2);
		assertEquals(name("vhost", "a"), ((TextView) renew.findViewById(R.id.hostName_id)).getText().toString());
	}

	@Test
	public void renewASmartSite() throws Exception {
		loginWith(10000, "znjz");
		renewFromList(4, "znjz", 380, Calendar.YEAR, 2);
	}

	@Test
	public void renewAStandardSite() throws Exception {
		loginWith(10000, "bzjz");
		renewFromList(5, "bzjz", 280, Calendar.YEAR, 2);
	}

	@Test
	public void renewAVpsOnceTheBalanceSuffices() throws Exception {
		// After loginWith buys the two VPS plans, this balance is used up: the assertion below
		// expects exactly 0.
		loginWith(80 + 430, "vps");
		ChildManager home = homeTab();
		Activity screen = openKind(home, 3);
		RenewActivity renew = openRenewal(screen, 0, "vps");
		renew(renew, 1);
		// The failure dialog carries the server's returninfo, "credit-fail".
		waitForAlert(String.format(renew.getString(R.string.tips_renew_fail), "credit-fail"));
		assertEquals(0, api.balance(user), 0.001);

		// Exactly the price of the 3-month renewal, so the balance is back to 0 afterwards.
		api.credit(user, 230);
		renewAndSeeTheList(home, screen, renew, 230, Calendar.MONTH, 3);
	}

	@Test
	public void renewACloudHost() throws Exception {
		loginWith(10000, "cloud");
		renewFromList(8, "cloud", 280, Calendar.MONTH, 3);
	}

	@Test
	public void renewADatabaseButNotAFreeOne() throws Exception {
		loginWith(10000, "db");
		// The free database is bought after a and b, so it is row 2 of the list.
		buy("db", "free", 1);
		ChildManager home = homeTab();
		Activity screen = openKind(home, 7);
		renewAndSeeTheList(home, screen, openRenewal(screen, 0, "db"), 90, Calendar.YEAR, 2);

		// home.last is the refreshed database list that renewAndSeeTheList waited for.
		RenewActivity free = openRenewal(home.last, 2, "db");
		assertEquals(name("db", "free"), ((TextView) free.findViewById(R.id.db_renew_db_name)).getText().toString());
		// A free database must hide the renew button and show the no-renewal view in its place.
		assertEquals(View.GONE, free.findViewById(R.id.btn_renew).getVisibility());
		assertEquals(View.VISIBLE, free.findViewById(R.id.db_renew_no_btn).getVisibility());
	}

	@Test
	public void renewAMailbox() throws Exception {
		loginWith(10000, "mail");
		RenewActivity renew = renewFromList(6, "mail", 380, Calendar.YEAR, 2);
		assertEquals(name("mail", "a"), ((TextView) renew.findViewById(R.id.domainID)).getText().toString());
	}

	@Test
	public void myDomainOpensItsRenewal() throws Exception {
		loginWith(10000, "domain");
		// Row 1 is domain b.
		RenewActivity renew = openRenewal(openKind(homeTab(), 0), 1, "domain");
		assertEquals(name("domain", "b"), ((TextView) renew.findViewById(R.id.detailDomainName)).getText().toString());
	}

	@Test
	public void rechargeSmsFromMyProducts() throws Exception {
		loginWith(1000, "sms");
		ExpandableListView list = list(myProducts());
		assertTrue(childText(list, 0, 0).contains(name("sms", "a")));
		Intent intent = clickChild(list, 0, 0);
		assertEquals("sms", intent.getStringExtra("fragment_type"));
		RenewActivity renew = start(RenewActivity.class, intent);
		final Spinner products = (Spinner) renew.findViewById(R.id.sms_product_spinner);
		// The recharge screen must load exactly two SMS plans.
		waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 2);
		// Account a holds the 1000 messages of plan sms_1000.
		assertEquals("1000", ((TextView) renew.findViewById(R.id.sms_balance)).getText().toString());
		products.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		renew.findViewById(R.id.btn_renew).performClick();
		alert(renew.getString(R.string.tips_recharge_info)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForAlert(renew.getString(R.string.tips_charge_success));
		// Starting credit 1000, less 100 for sms_1000 bought in loginWith, less 450 for the plan
		// chosen here.
		assertEquals(1000 - 100 - 450, api.balance(user), 0.001);
		// The open list must refresh to a count of 6000: the 1000 messages already held plus those
		// the chosen plan adds.
		waitFor(() -> childText(list, 0, 0).contains("6000"));
	}
}
