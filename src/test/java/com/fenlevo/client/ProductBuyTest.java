/*
 * Robolectric tests create a fresh user on the fake server with a balance one below a product's
 * price and open that product's catalogue, either as its own activity or as a MainActivity menu
 * entry. A catalogue row is tapped to get the buy intent, and the buy form is driven through one
 * validation error, a purchase refused for the balance and then a successful purchase.
 * failsForBalance adds 1 to the balance so the second try costs exactly the price, and
 * assertBought then expects a balance of 0; for example, login(99) against "100 yuan/yr" fails, is
 * credited to 100 and ends at 0. The `user` field ties these steps together, so login must run
 * before failsForBalance or assertBought.
 */
package com.fenlevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;
import com.fenlevo.client.testing.AppTest;
import com.fenlevo.client.ui.CloudActivity;
import com.fenlevo.client.ui.DbActivity;
import com.fenlevo.client.ui.EmailActivity;
import com.fenlevo.client.ui.VirtualHostActivity;
import com.fenlevo.client.ui.ZnjzActivity;
import com.fenlevo.client.user.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Browsing the product catalogues and buying each kind of product through its buy screen. */
public class ProductBuyTest extends AppTest {
	/**
	 * The same password serves as the account login and as the password typed into every buy form.
	 */
	private static final String PW = "pass1234";
	/**
	 * Set by login and read by failsForBalance and assertBought to credit the user and check the
	 * balance.
	 */
	private String user;

	@Test
	public void catalogueIsKeptWithItsETagAndATapAsksToLogIn() throws Exception {
		ZnjzActivity host = start(ZnjzActivity.class, new Intent());
		View row = product(host, "Smart site", "Smart site", "200 yuan/yr");
		tap(host, row);
		// Logged out, a tap starts nothing and raises a dialog asking the user to log in.
		assertEquals(null, nextStarted(host));
		AlertDialog ask = (AlertDialog) latestDialog();
		assertTrue(dialogText(ask).contains(host.getString(R.string.dialog_appoint_need_login)));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// started waits for the intent because the login screen may be launched only after the
		// dialog's work has run.
		assertEquals(LoginActivity.class.getName(), started(host).getComponent().getClassName());

		// unchanged on the server: the list comes from the cache (here marked), not fetched again
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(host);
		// The first load stored an ETag for the "znjz" list, and the cached list is then edited so
		// a reload can tell the cache from a fresh fetch.
		assertNotNull(prefs.getProductListEtag("znjz"));
		prefs.setProductList("znjz", prefs.getProductList("znjz").replace("Smart site", "Cached site"));
		// Toasts are cleared so the later null check sees only toasts raised by the second screen.
		ShadowToast.reset();
		// The second screen must list the edited "Cached site" row and raise no toast.
		ZnjzActivity again = start(ZnjzActivity.class, new Intent());
		product(again, "Cached site", "Cached site", "200 yuan/yr");
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void virtualHost() throws Exception {
		login(99);
		// setup then recreate imitates a configuration change; the product list fragment must be
		// the same instance afterwards.
		ActivityController<VirtualHostActivity> screen = Robolectric.buildActivity(VirtualHostActivity.class, new Intent()).setup();
		Fragment list = screen.get().getSupportFragmentManager().findFragmentById(R.id.main_left_content);
		// turned, the screen keeps its retained product list
		VirtualHostActivity host = screen.recreate().get();
		assertSame(list, host.getSupportFragmentManager().findFragmentById(R.id.main_left_content));
		View row = product(host, "Business host", "Basic host", "100 yuan/yr");
		// The second catalogue group is listed as well.
		assertNotNull(findByText(host.findViewById(R.id.exlist), "Overseas host"));
		Intent tap = tap(host, row);
		Activity buy = start(com.fenlevo.client.host.BuyActivity.class, tap);
		click(buy, R.id.buy_button);
		waitForToast(buy.getString(R.string.site_set_domain_name_check));
		// "admin" is reported as already bought, and this check runs when the field loses focus.
		checkName(buy, R.id.ftp_user_name, "admin", R.string.host_buyed);

		String site = unique("vh");
		checkName(buy, R.id.ftp_user_name, site, R.string.host_can_buyed);
		// No name pair is passed, so the site name typed by the check above is the one used.
		failsForBalance(buy, R.string.buy_fail_info1);
		// A new buy screen is started from the same intent because the failed one has finished.
		Dialog done = buy(start(com.fenlevo.client.host.BuyActivity.class, tap), R.id.ftp_user_name, site);
		assertBought(done, R.string.buy_suc, "vhost", site, "192.0.2.", site + ".tmp.hostingapi.example",
				site + ".free.hostingapi.example");
	}

	@Test
	public void smartSite() throws Exception {
		login(199);
		ZnjzActivity host = start(ZnjzActivity.class, new Intent());
		Intent tap = tap(host, product(host, "Smart site", "Smart site", "200 yuan/yr"));
		Activity buy = start(com.fenlevo.client.buildSite.BuyActivity.class, tap);
		// "admin" is refused as a site name.
		checkName(buy, R.id.create_host_site_name, "admin", R.string.site_name_can_not_use);

		String site = unique("zn");
		failsForBalance(buy, R.string.create_host_failed, R.id.create_host_site_name, site);
		Dialog done = buy(start(com.fenlevo.client.buildSite.BuyActivity.class, tap), R.id.create_host_site_name, site);
		assertBought(done, R.string.create_host_succ, "znjz", site, "192.0.2.", site + ".tmp.hostingapi.example",
				site + ".free.hostingapi.example");
	}

	@Test
	public void standardSiteFromTheMenu() throws Exception {
		login(149);
		// Menu group 3, child 1, is the entry HomeAndMenuTest maps to BzjzFragment.
		MainActivity main = menu(3, 1);
		Intent tap = tap(main, product(main, "Standard site", "Standard site", "150 yuan/yr"));
		Activity buy = start(com.fenlevo.client.buildSite.BuyActivity.class, tap);
		String site = unique("bz");
		checkName(buy, R.id.create_host_site_name, site, R.string.site_name_can_use);
		type(buy, R.id.etPwd, PW);
		type(buy, R.id.etPwdConfirm, PW);
		// The name is free and the passwords match, but the terms box is still unticked, so the
		// buy is refused with the terms hint.
		click(buy, R.id.buy_button);
		waitForToast(buy.getString(R.string.agree_term_tip));

		failsForBalance(buy, R.string.create_host_failed, R.id.create_host_site_name, site);
		Dialog done = buy(start(com.fenlevo.client.buildSite.BuyActivity.class, tap), R.id.create_host_site_name, site);
		assertBought(done, R.string.create_host_succ, "bzjz", site, "192.0.2.", site + ".tmp.hostingapi.example",
				site + ".free.hostingapi.example");
	}

	@Test
	public void vpsFromTheMenu() throws Exception {
		login(79);
		// Menu group 2, child 1, is the entry HomeAndMenuTest maps to VPSHostFragment.
		MainActivity main = menu(2, 1);
		Intent tap = tap(main, product(main, "Standard VPS", "VPS S1", "80 yuan/mo"));
		Activity buy = start(com.fenlevo.client.host.BuyActivity.class, tap);
		type(buy, R.id.etPwd, PW);
		// The confirmation differs from the password by one character, so the buy is refused.
		type(buy, R.id.etPwdConfirm, PW + "x");
		click(buy, R.id.buy_button);
		waitForToast(buy.getString(R.string.register_choose_pwd_password_again_alert));

		failsForBalance(buy, R.string.buy_fail_info1);
		Dialog done = buy(start(com.fenlevo.client.host.BuyActivity.class, tap));
		// The VPS form has no name field, so the address prefix is what the user's "vps" entry
		// must contain.
		assertBought(done, R.string.buy_suc, "vps", "192.0.2.");
	}

	@Test
	public void cloud() throws Exception {
		login(98);
		CloudActivity host = start(CloudActivity.class, new Intent());
		Intent tap = tap(host, product(host, "Starter cloud", "北京BGP六线机房", "99 yuan/yr"));
		Activity buy = start(com.fenlevo.client.cloud.BuyActivity.class, tap);
		// The buy screen offers an operating system choice that includes "Windows 2008".
		assertNotNull(findByText(buy.findViewById(R.id.buy_content), "Windows 2008"));
		// The password "password" is refused with the password alert.
		type(buy, R.id.etPwd, "password");
		click(buy, R.id.buy_button);
		waitForToast(buy.getString(R.string.register_pwd_alert));

		failsForBalance(buy, R.string.create_host_failed);
		Dialog done = buy(start(com.fenlevo.client.cloud.BuyActivity.class, tap));
		assertBought(done, R.string.buy_suc, "cloud", "北京BGP六线机房");
	}

	@Test
	public void database() throws Exception {
		login(49);
		DbActivity host = start(DbActivity.class, new Intent());
		// open the second group, close and reopen the first: the row reusing the other product's
		// view shows none of that product's description
		product(host, "mssql,mysql", "Database", "50 yuan/yr");
		ExpandableListView list = (ExpandableListView) host.findViewById(R.id.exlist);
		list.expandGroup(1);
		product(host, "mysql", "Free MySQL", "0 yuan/yr");
		list.collapseGroup(0);
		// The looper is drained so the collapse is laid out before group 0 is expanded again.
		shadowOf(Looper.getMainLooper()).idle();
		list.expandGroup(0);
		View row = product(host, "mssql,mysql", "Database", "50 yuan/yr");
		assertEquals("", ((TextView) row.findViewById(R.id.describe)).getText().toString());
		Intent tap = tap(host, row);
		Activity buy = start(com.fenlevo.client.db.BuyActivity.class, tap);
		// "1db" is refused as a database user name.
		type(buy, R.id.product_buy_template_right_db_username, "1db");
		click(buy, R.id.buy_button);
		waitForToast(buy.getString(R.string.register_username_alert));

		String db = unique("db");
		failsForBalance(buy, R.string.fail_hint, R.id.product_buy_template_right_db_username, db);
		// The failed screen has finished, so a new one is started and the size must be chosen
		// again.
		buy = start(com.fenlevo.client.db.BuyActivity.class, tap);
		choose(buy, R.id.db_buy_activity_size_spinner, "500");
		Dialog done = buy(buy, R.id.product_buy_template_right_db_username, db);
		// The "dbsize" fragment is checked in the user's product list, which shows that the chosen
		// size reached the stored product; the address prefix is checked in the dialog.
		assertBought(done, R.string.activity_title_database, "db", "\"dbsize\":\"500\"", "192.0.2.");
	}

	@Test
	public void mail() throws Exception {
		login(379);
		EmailActivity host = start(EmailActivity.class, new Intent());
		Intent tap = tap(host, product(host, "Business mail", "Business mail", "200 yuan/yr"));
		Activity buy = start(com.fenlevo.client.email.BuyActivity.class, tap);
		type(buy, R.id.domain, "mailhost");
		click(buy, R.id.buy_button);
		waitForToast(buy.getString(R.string.apps_profile_check_email_domain));

		String domain = unique("m") + ".com";
		// The term is chosen before the refused buy and again on the new screen below, because
		// that screen starts with its own spinner state.
		choose(buy, R.id.sp_time, "2");
		failsForBalance(buy, R.string.buy_fail_info1, R.id.domain, domain);
		buy = start(com.fenlevo.client.email.BuyActivity.class, tap);
		choose(buy, R.id.sp_time, "2");
		Dialog done = buy(buy, R.id.domain, domain);
		assertBought(done, R.string.buy_suc, "mail", domain);
	}

	@Test
	public void smsFromTheMenu() throws Exception {
		login(99);
		MainActivity main = menu(6, 0);
		// The catalogue group carries the app's own "sms" label.
		Intent tap = tap(main, product(main, main.getString(R.string.sms), "1000 messages", "100 yuan/yr"));
		Activity buy = start(com.fenlevo.client.sms.BuyActivity.class, tap);
		assertEquals("1000", ((TextView) buy.findViewById(R.id.tv_productNum)).getText().toString());
		click(buy, R.id.buy_button);
		// With the name field left empty, the buy is refused with the user name alert.
		waitForToast(buy.getString(R.string.register_username_alert));

		String name = unique("sm");
		failsForBalance(buy, R.string.string_dialog_fail_message, R.id.edit_siteName, name);
		Dialog done = buy(start(com.fenlevo.client.sms.BuyActivity.class, tap), R.id.edit_siteName, name);
		assertBought(done, R.string.buy_suc, "sms", name);
	}

	// ---------------------------------------------------------------- helpers

	/** The sliding-menu screen showing a menu entry (group, child). */
	private static MainActivity menu(int group, int child) {
		// These are the same extras HomeAndMenuTest passes when starting the menu screen.
		Intent intent = new Intent();
		intent.putExtra("Domain_Search", "");
		intent.putExtra("flag", false);
		MainActivity main = start(MainActivity.class, intent);
		// The entry is opened directly by group and child instead of tapping the menu.
		main.showChildView(group, child, "menu entry");
		return main;
	}

	private static String unique(String prefix) {
		// The prefix is followed by up to nine digits of nanoTime, for example "vh123456789".
		return prefix + System.nanoTime() % 1000000000L;
	}

	/** A fresh user with the balance given, logged in; waits for the balance the login fetches. */
	private void login(int balance) throws Exception {
		user = unique("pb");
		api.addUser(user, PW, null, null);
		api.credit(user, balance);
		assertEquals("true", NetworkJob.getInstance().Login(user, PW));
		// The login fetches the balance asynchronously, so the wait holds until it is non-empty.
		waitFor(() -> !NetworkJob.getInstance().getUserBalance().isEmpty());
	}

	/** The catalogue row of the product once the list is filled; its group and price are shown. */
	private static View product(final Activity host, String group, final String name, String price) throws Exception {
		// The wait covers both the list view and a row bearing the product name, since the
		// catalogue arrives from the server.
		waitFor(() -> host.findViewById(R.id.exlist) != null && findByText(host.findViewById(R.id.exlist), name) != null);
		ExpandableListView list = (ExpandableListView) host.findViewById(R.id.exlist);
		assertNotNull(findByText(list, group));
		// Only rows currently laid out are searched, and the name and price must sit in the same
		// row; the group label may be anywhere in the list.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (findByText(row, name) != null && findByText(row, price) != null) {
				return row;
			}
		}
		throw new AssertionError(name + " at " + price + " not listed");
	}

	/** Taps a catalogue row; returns the buy screen it opened, if any. */
	private static Intent tap(Activity host, View row) {
		// The row's flat position in its list is what performItemClick needs.
		ExpandableListView list = (ExpandableListView) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		// Returns null when the tap starts nothing, as in the logged-out catalogue test.
		return nextStarted(host);
	}

	private static Intent started(final Activity a) throws Exception {
		// A one-element array lets the lambda store the intent it found, since it cannot assign a
		// local variable.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(a)) != null);
		return next[0];
	}

	private static void choose(Activity a, int id, String item) {
		Spinner spinner = (Spinner) a.findViewById(id);
		// The item is matched with equals against each adapter item; the last match is selected,
		// and the assertion below fails if nothing matched.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		assertEquals(item, spinner.getSelectedItem());
		// The looper is drained so the spinner's selection callback runs before the form is used.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		// Focus is given to the field first so that moving focus away later, as checkName does,
		// counts as leaving it.
		field.requestFocus();
		field.setText(text);
	}

	/** Types a site name and leaves the field: the server says whether it is free. */
	private static void checkName(Activity buy, int id, String name, int answer) throws Exception {
		type(buy, id, name);
		// Moving focus to the password field makes the screen check the name with the server, and
		// the answer comes back as a toast.
		buy.findViewById(R.id.etPwd).requestFocus();
		waitForToast(buy.getString(answer));
	}

	/** Fills the form (name field and value, if any), ticks the terms, buys and confirms. */
	private static Dialog buy(Activity buy, Object... nameField) throws Exception {
		// The arguments come in (field id, text) pairs, for example (R.id.domain, "m123.com"); an
		// odd count throws when the missing text is read.
		for (int i = 0; i < nameField.length; i += 2) {
			type(buy, (Integer) nameField[i], (String) nameField[i + 1]);
		}
		type(buy, R.id.etPwd, PW);
		type(buy, R.id.etPwdConfirm, PW);
		// The box is clicked only when unticked, because a click toggles it.
		if (!((CheckBox) buy.findViewById(R.id.cb_term)).isChecked()) {
			click(buy, R.id.cb_term);
		}
		click(buy, R.id.buy_button);
		final Dialog confirm = latestDialog();
		assertTrue(dialogText(confirm).contains(buy.getString(R.string.confirm_buy_content)));
		((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After confirming, the wait is for a different dialog that is not a progress dialog and
		// is showing, which is the server's result dialog.
		waitFor(() -> latestDialog() != confirm && !(latestDialog() instanceof ProgressDialog) && latestDialog().isShowing());
		return latestDialog();
	}

	/** With a balance below the price the buy fails with the server's reason, and the screen closes. */
	private void failsForBalance(final Activity buy, int message, Object... nameField) throws Exception {
		Dialog fail = buy(buy, nameField);
		// The message is formatted with the fake server's reason "credit-fail", and the whole
		// dialog text is attached to the failure message.
		assertTrue(dialogText(fail), dialogText(fail).contains(buy.getString(message, "credit-fail")));
		((AlertDialog) fail).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screen must close itself; then 1 is credited so the balance equals the price.
		waitFor(() -> buy.isFinishing());
		api.credit(user, 1);
	}

	/** The success dialog shows what the server returned; the balance is spent; the product is the user's. */
	private void assertBought(Dialog done, int title, String kind, String name, String... shown) throws Exception {
		String text = dialogText(done);
		assertTrue(text, text.contains(done.getContext().getString(title)));
		for (String s : shown) {
			assertTrue(text, text.contains(s));
		}
		// The server balance must be spent to zero, and the balance the client shows must refresh
		// to "0.00".
		assertEquals(0.0, api.balance(user), 0.001);
		waitFor(() -> "0.00".equals(NetworkJob.getInstance().getUserBalance()));
		// The user's product list is fetched as XML and parsed to JSON; exactly one product of
		// this kind must exist, and it must mention the name.
		JSONObject mine = ParseXml2Json.parseXml(NetworkJob.getInputStream(NetworkJob.getInstance().queryMyProductList(null)));
		assertEquals(1, mine.getJSONArray(kind).length());
		assertTrue(mine.getJSONArray(kind).toString(), mine.getJSONArray(kind).toString().contains(name));
	}

	private static String dialogText(Dialog d) {
		StringBuilder b = new StringBuilder();
		texts(d.getWindow().getDecorView(), b);
		return b.toString();
	}

	/**
	 * Walks the view tree depth first, adding each TextView's text on its own line; EditText
	 * extends TextView, so typed values are included.
	 */
	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}
}
