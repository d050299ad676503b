/*
 * Drives the domain panel screens under Robolectric. Each test seeds a user owning a fresh domain
 * through api, logs in to the panel either through NetworkJob or through the login form, and then
 * runs one job. The job runs either on DomainPanelActivity's tab activities or on MainActivity's
 * menu entries. Helpers start tab activities as children of the panel, poll for dialogs, toasts
 * and list rows, and tap dialog buttons before idling the main looper. The taller screen set by
 * the Config qualifier gives the resolve list room to lay out more rows, which are looked up as
 * views by their text.
 */
package com.fenlevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlevo.client.domainpanel.DomainAddResolveActivity;
import com.fenlevo.client.domainpanel.DomainLoginFragment;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.testing.AppTest;
import com.fenlevo.client.ui.DesktopMenu;
import com.fenlevo.client.ui.DomainModifyDNSActivity;
import com.fenlevo.client.ui.DomainModifyPwdActivity;
import com.fenlevo.client.ui.DomainModifyResolveActivity;
import com.fenlevo.client.ui.DomainPanelActivity;
import com.fenlevo.client.ui.UserMainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The domain control panel (jobs D1-D9): tab 9's three tabs and MainActivity's panel entries. */
@Config(qualifiers = "h1600dp")
public class DomainPanelTest extends AppTest {
	/**
	 * Appended to the clock digits so two domains seeded in one test still get different names.
	 */
	private static int sCount = 0;

	/** A domain bought by a fresh user, with the panel password "dompass1". */
	private static String seedDomain() {
		// For example, nanoTime modulo 100000000 = 12345678 with count 0 gives n = 123456780, user
		// dpu123456780 and domain dp123456780.com.
		String n = System.nanoTime() % 100000000 + "" + (sCount++);
		api.addUser("dpu" + n, "pass1234", null, null);
		api.addDomain("dpu" + n, "dp" + n + ".com", "dompass1");
		return "dp" + n + ".com";
	}

	private static <T extends Activity> T tab(Class<T> type) {
		// Each call starts a new DomainPanelActivity and starts the tab activity as its child, so
		// the tab runs with the panel as its parent.
		return startChild(type, new Intent(), start(DomainPanelActivity.class, new Intent()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickOk() {
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the button queued, such as closing the dialog or starting the request, before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The newest dialog must be showing and contain a view with the message text.
				return latestDialog() != null && latestDialog().isShowing()
						&& findByText(latestDialog().getWindow().getDecorView(), message) != null;
			}
		});
	}

	/** Waits until a toast with text was shown since the last ShadowToast.reset(). */
	private static void waitForShown(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// showedToast matches any toast since the reset, not just the latest, so a later
				// toast cannot hide the one being waited for.
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Shows a menu entry of MainActivity and lets its fragment attach. */
	private static void show(MainActivity main, int group, int child) {
		// The title argument is only a label here, for example "entry 12" for group 1, child 2.
		main.showChildView(group, child, "entry " + group + child);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void panelLogin(String domain, String password) {
		// Logs in to the panel through NetworkJob directly, skipping the form, for tests that are
		// about another job.
		assertEquals("true", NetworkJob.getInstance().DomainLogin(domain, password));
	}

	/** Types into the panel login form and taps "Log in". */
	private static void loginForm(Activity a, String domain, String password) {
		type(a, R.id.domain_name_input, domain);
		type(a, R.id.domain_pwd_input, password);
		a.findViewById(R.id.commit_btn).performClick();
	}

	@Test
	public void logInToTheDomainPanel() throws Exception {
		String domain = seedDomain();
		// home: grid cell 9 opens the panel tab, whose radio buttons switch its three tabs
		DesktopMenu home = start(DesktopMenu.class, new Intent());
		GridView grid = (GridView) home.findViewById(R.id.desktop_grid);
		// Position 9 is the tenth cell, and UserMainActivity opens on the tab whose tag is that
		// position.
		grid.performItemClick(null, 9, 9);
		UserMainActivity tabs = start(UserMainActivity.class, nextStarted(home));
		assertEquals("9", tabs.getTabHost().getCurrentTabTag());
		DomainPanelActivity panel = start(DomainPanelActivity.class, new Intent());
		// radio_button2 and radio_button0 select the panel tabs tagged THREE and ONE.
		panel.findViewById(R.id.radio_button2).performClick();
		assertEquals("THREE", panel.getTabHost().getCurrentTabTag());
		panel.findViewById(R.id.radio_button0).performClick();
		assertEquals("ONE", panel.getTabHost().getCurrentTabTag());

		DomainModifyPwdActivity a = startChild(DomainModifyPwdActivity.class, new Intent(), panel);
		// Without a panel login, the tab shows need_login and puts DomainLoginFragment in its
		// content frame instead of its own form.
		assertEquals(a.getString(R.string.need_login), ShadowToast.getTextOfLatestToast());
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DomainLoginFragment);

		loginForm(a, domain, "");
		// An empty password is caught at once, so the latest toast can be read without waiting.
		assertEquals(a.getString(R.string.domain_pwd_tip), ShadowToast.getTextOfLatestToast());
		loginForm(a, domain, "wrong123");
		waitForToast(String.format(a.getString(R.string.login_failed), "password-error"));
		assertFalse(NetworkJob.getInstance().isDomainLogin());
		// A failed login starts no screen and leaves the panel logged out.
		assertNull(nextStarted(a));

		loginForm(a, domain, "dompass1");
		waitForToast(a.getString(R.string.login_success));
		// A successful login starts DesktopMenu.
		assertEquals(DesktopMenu.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(NetworkJob.getInstance().isDomainLogin());

		// the last domain is remembered in the form
		NetworkJob.getInstance().setDomainLogOut();
		// After a panel logout, a new tab's login form already holds the last domain.
		assertEquals(domain, text(tab(DomainModifyDNSActivity.class), R.id.domain_name_input));
	}

	@Test
	public void changeTheDomainPassword() throws Exception {
		String domain = seedDomain();
		panelLogin(domain, "dompass1");
		DomainModifyPwdActivity a = tab(DomainModifyPwdActivity.class);
		type(a, R.id.domain_pwd_input, "short");
		a.findViewById(R.id.commit_btn).performClick();
		// A five-letter password is refused before the confirm field is compared.
		assertEquals(a.getString(R.string.site_set_domain_pwd_alert), ShadowToast.getTextOfLatestToast());
		type(a, R.id.domain_pwd_input, "newpass22");
		type(a, R.id.domain_pwd_input_confirm, "newpass23");
		a.findViewById(R.id.commit_btn).performClick();
		assertEquals(a.getString(R.string.register_choose_pwd_password_again_alert), ShadowToast.getTextOfLatestToast());

		type(a, R.id.domain_pwd_input_confirm, "newpass22");
		a.findViewById(R.id.commit_btn).performClick();
		// A valid change first asks for confirmation; OK sends it, and a second dialog reports
		// success.
		waitForDialog(a.getString(R.string.domain_MOPwd_tip));
		clickOk();
		waitForDialog(a.getString(R.string.domain_MOPwd_ok));
		// The change logs the panel out, and closing the success dialog opens the sliding menu.
		assertFalse(NetworkJob.getInstance().isDomainLogin());
		clickOk();
		assertTrue(a.getSlidingMenu().isMenuShowing());
		// the menu shown is the app's menu; an entry tapped there is marked and the panel stays
		ExpandableListView menu = (ExpandableListView) a.getSlidingMenu().getBehind().findViewById(R.id.menu_list);
		menu.expandGroup(0);
		// performItemClick returns true when the menu handles the child tap, and the menu stays
		// open afterwards.
		assertTrue(menu.performItemClick(null, 1, 0));
		assertTrue(a.getSlidingMenu().isMenuShowing());

		// the old password no longer logs in, the new one does
		DomainModifyPwdActivity b = tab(DomainModifyPwdActivity.class);
		loginForm(b, domain, "dompass1");
		// The old password now fails with the server's password-error.
		waitForToast(String.format(b.getString(R.string.login_failed), "password-error"));
		loginForm(b, domain, "newpass22");
		waitForToast(b.getString(R.string.login_success));
	}

	@Test
	public void showAndChangeTheDnsServers() throws Exception {
		String domain = seedDomain();
		panelLogin(domain, "dompass1");
		final DomainModifyDNSActivity a = tab(DomainModifyDNSActivity.class);
		waitForToast(a.getString(R.string.domain_getDNS_ok));
		// A freshly seeded domain carries these two servers and an empty third.
		assertEquals("ns1.hostingapi.example", text(a, R.id.edit_dns1));
		assertEquals("ns2.hostingapi.example", text(a, R.id.edit_dns2));
		assertEquals("", text(a, R.id.edit_dns3));

		// the server needs the first two
		type(a, R.id.edit_dns2, "");
		// Even with a field empty, the confirm dialog shows; the refusal, param-error, comes from
		// the server after OK.
		a.findViewById(R.id.commit_btn).performClick();
		waitForDialog(a.getString(R.string.domain_DNS_zc_tip));
		clickOk();
		waitForToast(String.format(a.getString(R.string.domain_updateDNS_fail), "param-error"));

		// Mixed case is accepted and comes back in lower case after the reload.
		type(a, R.id.edit_dns2, "NS2.Example.org");
		type(a, R.id.edit_dns3, "ns3.example.org");
		a.findViewById(R.id.commit_btn).performClick();
		waitForDialog(a.getString(R.string.domain_DNS_zc_tip));
		clickOk();
		waitForDialog(a.getString(R.string.domain_DNS_xg_tip_ok));
		// Clears toasts so the wait below sees the getDNS_ok toast of the reload that follows OK,
		// not the one from the first load.
		ShadowToast.reset();
		clickOk();
		waitForToast(a.getString(R.string.domain_getDNS_ok));
		assertEquals("ns2.example.org", text(a, R.id.edit_dns2));
		assertEquals("ns3.example.org", text(a, R.id.edit_dns3));
	}

	/** A record row's text on the default line (net id 0). */
	private static String fmt(Activity a, int format, String host, String dest) {
		// Arguments go in the order host, net name, destination; the MX format takes a priority
		// before the destination, so MX rows are built inline instead.
		return String.format(a.getString(format), host, a.getResources().getStringArray(R.array.net_name_array)[0], dest);
	}

	/** The row of the resolve list showing text, or null. */
	private static View row(Activity a, String text) {
		// Searches only inside list_resolve and gives null while no row with that text exists.
		return findByText(a.findViewById(R.id.list_resolve), text);
	}

	/** Taps an add button, fills the add screen and saves; the screen closes on success. */
	private static DomainAddResolveActivity add(Activity list, int button, String host, String dest, String priority) {
		// Resets toasts first so waitForShown sees only this save's result.
		ShadowToast.reset();
		list.findViewById(button).performClick();
		// The add button only issues an intent; the test starts the add screen from it.
		DomainAddResolveActivity add = start(DomainAddResolveActivity.class, nextStarted(list));
		type(add, R.id.resolve_hostname, host);
		type(add, R.id.resolve_dest, dest);
		if (priority != null) {
			type(add, R.id.resolve_priority, priority);
		}
		add.findViewById(R.id.resolve_submit).performClick();
		// Returned so the caller can check whether the screen finished.
		return add;
	}

	private static void waitForRow(final Activity a, final String text, final boolean shown) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the row's presence equals shown, so it can wait for a row either to
				// appear or to go away.
				return (row(a, text) != null) == shown;
			}
		});
	}

	@Test
	public void addEditAndDeleteResolveRecords() throws Exception {
		String domain = seedDomain();
		panelLogin(domain, "dompass1");
		DomainModifyResolveActivity a = tab(DomainModifyResolveActivity.class);
		waitForToast(a.getString(R.string.get_info_sucess));
		String[] titles = a.getResources().getStringArray(R.array.domaip_resolve_type_name);
		for (String title : titles) {
			// Each record type's title row is present in the loaded list.
			assertNotNull(title, row(a, title));
		}

		// a bad address is refused by the server and the add screen stays open
		DomainAddResolveActivity bad = add(a, R.id.btn_add_a, "www", "300.1.2.3", null);
		// The server's reason, param-error, appears inside resolve_save_failed.
		waitForToast(String.format(a.getString(R.string.resolve_save_failed), "param-error"));
		assertFalse(bad.isFinishing());

		DomainAddResolveActivity ok = add(a, R.id.btn_add_a, "www", "192.0.2.10", null);
		waitForShown(a.getString(R.string.resolve_saved));
		assertTrue(ok.isFinishing());
		add(a, R.id.btn_add_cnname, "ftp", "www." + domain, null);
		waitForShown(a.getString(R.string.resolve_saved));
		// Only the MX add screen shows the priority field, so only this call fills it, with 10.
		add(a, R.id.btn_add_mx, "@", "mail." + domain, "10");
		waitForShown(a.getString(R.string.resolve_saved));
		add(a, R.id.btn_add_txt, "@", "v=spf1 -all", null);
		waitForShown(a.getString(R.string.resolve_saved));
		add(a, R.id.btn_add_ns, "sub", "ns1.example.org", null);
		waitForShown(a.getString(R.string.resolve_saved));
		String www = fmt(a, R.string.resolve_a_format, "www", "192.0.2.10");
		String ftp = fmt(a, R.string.resolve_cname_format, "ftp", "www." + domain);
		// Waits for the NS row, added last; the other rows are then checked directly.
		waitForRow(a, fmt(a, R.string.resolve_ns_format, "sub", "ns1.example.org"), true);
		assertNotNull(row(a, www));
		assertNotNull(row(a, ftp));
		assertNotNull(row(a, String.format(a.getString(R.string.resolve_mx_format), "@", a.getResources().getStringArray(R.array.net_name_array)[0], "10", "mail." + domain)));
		assertNotNull(row(a, fmt(a, R.string.resolve_txt_format, "@", "v=spf1 -all")));

		// edit the A record's destination
		((View) row(a, www).getParent()).findViewById(R.id.fl_edit).performClick();
		DomainAddResolveActivity edit = start(DomainAddResolveActivity.class, nextStarted(a));
		// The edit screen opens filled from the record, with the host shown but locked.
		assertEquals("www", text(edit, R.id.resolve_hostname));
		type(edit, R.id.resolve_dest, "192.0.2.20");
		ShadowToast.reset();
		edit.findViewById(R.id.resolve_submit).performClick();
		waitForShown(a.getString(R.string.resolve_saved));
		waitForRow(a, fmt(a, R.string.resolve_a_format, "www", "192.0.2.20"), true);
		// The old A row is gone, so the edit changed the record instead of adding a second one.
		assertNull(row(a, www));

		// delete the CNAME after confirming
		((View) row(a, ftp).getParent()).findViewById(R.id.fl_delete).performClick();
		// Delete asks for confirmation first, and only OK sends the request.
		waitForDialog(a.getString(R.string.sure_delete_resolve));
		ShadowToast.reset();
		clickOk();
		waitForShown(a.getString(R.string.delete_resolve_success));
		waitForRow(a, ftp, false);
		// Deleting the CNAME leaves the edited A record in place.
		assertNotNull(row(a, fmt(a, R.string.resolve_a_format, "www", "192.0.2.20")));
	}

	@Test
	public void panelEntriesOfTheSlidingMenuScreen() throws Exception {
		String domain = seedDomain();
		// A second domain, logged in to at the end once the first has been logged out.
		String other = seedDomain();
		MainActivity main = start(MainActivity.class, new Intent().putExtra("Domain_Search", "").putExtra("flag", false));
		show(main, 1, 2);
		// Entry 1,2 needs a panel login, so it shows this toast and puts the login form inside
		// MainActivity.
		assertEquals(main.getString(R.string.domain_need_login), ShadowToast.getTextOfLatestToast());
		loginForm(main, domain, "dompass1");
		waitForToast(main.getString(R.string.login_success));
		assertEquals(DesktopMenu.class.getName(), nextStarted(main).getComponent().getClassName());

		// DNS servers: the confirm and done dialogs open on MainActivity itself
		show(main, 1, 1);
		waitForToast(main.getString(R.string.domain_getDNS_ok));
		type(main, R.id.edit_dns3, "ns3.example.org");
		main.findViewById(R.id.commit_btn).performClick();
		waitForDialog(main.getString(R.string.domain_DNS_zc_tip));
		clickOk();
		waitForDialog(main.getString(R.string.domain_DNS_xg_tip_ok));

		// resolve records: add one, then delete it from the list
		show(main, 1, 2);
		waitForToast(main.getString(R.string.get_info_sucess));
		String www = fmt(main, R.string.resolve_a_format, "www", "192.0.2.10");
		add(main, R.id.btn_add_a, "www", "192.0.2.10", null);
		waitForRow(main, www, true);
		((View) row(main, www).getParent()).findViewById(R.id.fl_delete).performClick();
		// MainActivity's entry uses its own confirm and success strings, unlike the panel tab.
		waitForDialog(main.getString(R.string.confirm_delete_resolve));
		ShadowToast.reset();
		clickOk();
		waitForShown(main.getString(R.string.success_delete_resolve));
		waitForRow(main, www, false);

		// password: after the change the panel is logged out
		show(main, 1, 0);
		type(main, R.id.domain_pwd_input, "newpass22");
		type(main, R.id.domain_pwd_input_confirm, "newpass22");
		main.findViewById(R.id.commit_btn).performClick();
		waitForDialog(main.getString(R.string.domain_MOPwd_tip));
		clickOk();
		waitForDialog(main.getString(R.string.domain_MOPwd_ok));
		clickOk();
		// The password change logged the panel out and left the sliding menu open.
		assertFalse(NetworkJob.getInstance().isDomainLogin());
		assertTrue(main.getSlidingMenu().isMenuShowing());

		// the title-bar action logs the panel out, and another domain can be logged in to
		show(main, 0, 2);
		loginForm(main, domain, "newpass22");
		waitForToast(main.getString(R.string.login_success));
		show(main, 1, 1);
		// While the panel is logged in, the title-bar action reads btn_logout_domain; tapping it
		// logs out and switches the title to the login title.
		assertEquals(main.getString(R.string.btn_logout_domain), text(main, R.id.tvAction));
		main.findViewById(R.id.tvAction).performClick();
		assertFalse(NetworkJob.getInstance().isDomainLogin());
		assertEquals(main.getString(R.string.title_domain_login), text(main, R.id.tvTitle));
		// Lets the login form replace the DNS screen before typing into it.
		shadowOf(Looper.getMainLooper()).idle();
		loginForm(main, other, "dompass1");
		waitForToast(main.getString(R.string.login_success));
		// The panel now holds the second domain.
		assertEquals(other, NetworkJob.getInstance().getDomainName());
	}
}
