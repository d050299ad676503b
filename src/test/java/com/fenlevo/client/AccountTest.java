/*
 * Drives the account screens under Robolectric against the api object. Each test seeds accounts
 * with api.addUser and api.credit, starts activities, types into fields and clicks, then waits for
 * the expected toast, dialog or started intent. Small helpers wrap the view lookups, while
 * positive and autoLogin chain the common steps of confirming a dialog and finishing a login that
 * another screen started. Names, phones and emails come from a counter seeded from the clock, so
 * each test uses accounts no other test has made. Assertions on the NetworkJob singleton check the
 * login state the screens leave behind.
 */
package com.fenlevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlevo.client.domain.DomainBuyActivity;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.testing.AppTest;
import com.fenlevo.client.user.ForgotPwdActivity;
import com.fenlevo.client.user.ForgotPwdNewPwdActivity;
import com.fenlevo.client.user.LoginActivity;
import com.fenlevo.client.user.ModifyPasswordFragment;
import com.fenlevo.client.user.RegisterActivity;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: log in, register three ways, recover, change the password, log out. */
public class AccountTest extends AppTest {
	/**
	 * nanoTime modulo 100000000 gives at most eight digits, so runs rarely reuse an id; fresh
	 * pre-increments, so the first id is seq plus one.
	 */
	private static long seq = System.nanoTime() % 100000000L;

	private static String fresh() {
		return String.valueOf(++seq);
	}

	/**
	 * Makes an 11-digit mobile number: 15 followed by the last nine digits of n, zero-padded. For
	 * example, n = 1234 gives 15000001234. n must be numeric.
	 */
	private static String mobile(String n) {
		return "15" + String.format("%09d", Long.parseLong(n) % 1000000000L);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Formats the string resource with args and waits until a toast with that text appears.
	 */
	private static void toast(Activity a, int res, Object... args) throws Exception {
		waitForToast(a.getString(res, args));
	}

	/** Waits for the dialog showing message, then taps its positive button. */
	private static void positive(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the newest dialog until it is showing and holds a view with the message;
				// only then is its positive button pressed.
				Dialog d = latestDialog();
				return d != null && d.isShowing() && findByText(d.getWindow().getDecorView(), message) != null;
			}
		});
		((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main-looper tasks queued by the click, such as starting an activity or
		// dismissing the dialog, before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the LoginActivity that intent names (it logs in with its extras) and waits for success. */
	private static void autoLogin(Intent intent, String user) throws Exception {
		// Fails at once if the previous screen started anything other than LoginActivity, or named
		// another user.
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(user, intent.getStringExtra("username"));
		LoginActivity login = start(LoginActivity.class, intent);
		toast(login, R.string.toast_login_success);
		assertTrue(login.isFinishing());
		assertTrue(NetworkJob.getInstance().isLogin());
	}

	private static void waitForBalance() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The balance string stays empty until the user-info fetch that follows the login
				// has stored it.
				return !NetworkJob.getInstance().getUserBalance().isEmpty();
			}
		});
	}

	private static MainActivity startMain() {
		// The same extras the home screen's menu button sends.
		Intent intent = new Intent().putExtra("Domain_Search", "").putExtra("flag", false);
		return start(MainActivity.class, intent);
	}

	@Test
	public void loginRemembersAndShowsNameAndBalance() throws Exception {
		String name = "u" + fresh();
		api.addUser(name, "secret1", "", "");
		api.credit(name, 12.5);
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_username, name);
		type(login, R.id.et_password, "secret1");
		// Ticks the remember option, so the login stores the name and password in preferences.
		click(login, R.id.ll_remember);
		click(login, R.id.btn_login);
		toast(login, R.string.toast_login_success);
		assertTrue(login.isFinishing());
		assertEquals(name, NetworkJob.getInstance().getUserShowName());
		waitForBalance();
		DomainBuyActivity buy = start(DomainBuyActivity.class, new Intent().putExtra("domain", name + ".com"));
		// The credit of 12.5 shows with two decimals, as 12.50, on the domain buy screen.
		assertEquals(buy.getString(R.string.user_balance_fmt, "12.50"), text(buy, R.id.user_balance));

		// The remembered password must be stored, but not as the plain text; a new login screen
		// still refills the field with secret1.
		String stored = login.getSharedPreferences("share_preference", Context.MODE_PRIVATE).getString("password", "");
		assertFalse(stored.isEmpty());
		assertNotEquals("secret1", stored);
		LoginActivity again = start(LoginActivity.class, new Intent());
		assertEquals(name, text(again, R.id.et_username));
		assertEquals("secret1", text(again, R.id.et_password));
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersReason() throws Exception {
		String name = "u" + fresh();
		api.addUser(name, "secret1", "", "");
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Empty fields are rejected in order before any request: first the name, then the
		// password.
		click(login, R.id.btn_login);
		toast(login, R.string.username_empty_tips);
		type(login, R.id.et_username, name);
		click(login, R.id.btn_login);
		toast(login, R.string.str_password_empty);
		type(login, R.id.et_password, "wrong12");
		click(login, R.id.btn_login);
		// The server's reason, password-error, is placed in the failure toast, and the screen
		// stays open.
		toast(login, R.string.toast_login_fail, "password-error");
		assertFalse(login.isFinishing());
		assertFalse(NetworkJob.getInstance().isLogin());
	}

	@Test
	public void registerWithPhoneAndSmsCodeThenLogsIn() throws Exception {
		String phone = mobile(fresh());
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		EditText mobile = (EditText) reg.findViewById(R.id.register_mobile);
		// Moving focus from the mobile field to the password field runs the check whose result is
		// the info_phone_not_bind toast.
		mobile.requestFocus();
		mobile.setText(phone);
		reg.findViewById(R.id.register_pwd).requestFocus();
		toast(reg, R.string.info_phone_not_bind);
		click(reg, R.id.Btn_get_security_code);
		toast(reg, R.string.info_send_security_code);
		// A second tap during the countdown is refused with a toast naming the seconds left.
		click(reg, R.id.Btn_get_security_code);
		String wait = ShadowToast.getTextOfLatestToast();
		// The message is formatted with 99, and that 99 is swapped for an alternation, so a
		// countdown shown as 60, 59 or 58 matches whichever second the toast caught.
		assertTrue(wait, wait.matches(reg.getString(R.string.info_wait_timeout, 99).replace("99", "(60|59|58)")));
		// Picks a code that surely differs from the one sent: 000001 when the real code is 000000,
		// otherwise 000000.
		type(reg, R.id.password_secruity_code, "000000".equals(api.lastCode(phone)) ? "000001" : "000000");
		type(reg, R.id.register_pwd, "phone12");
		type(reg, R.id.register_comfirm_pwd, "phone12");
		type(reg, R.id.register_contact, "Ann Lee");
		click(reg, R.id.register_confirm);
		toast(reg, R.string.info_error_security_code);
		// api.lastCode returns the code most recently sent to that number, so this attempt carries
		// the right one.
		type(reg, R.id.password_secruity_code, api.lastCode(phone));
		click(reg, R.id.register_confirm);
		toast(reg, R.string.info_register_success);
		// Registration hands over to LoginActivity, and the show name afterwards is the phone
		// number.
		autoLogin(nextStarted(reg), phone);
		assertEquals(phone, NetworkJob.getInstance().getUserShowName());
	}

	@Test
	public void registerWithUserNameThenLogsIn() throws Exception {
		String name = "n" + fresh();
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		click(reg, R.id.Btn_register_normal);
		// Switching the register mode replaces the form, so the test waits until the user-name
		// field exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reg.findViewById(R.id.register_user_name_text) != null;
			}
		});
		type(reg, R.id.register_user_name_text, name);
		type(reg, R.id.register_pwd, "normal12");
		// The confirm field differs on purpose, to get the mismatch toast; retyping it as normal12
		// later lets the registration through.
		type(reg, R.id.register_comfirm_pwd, "normal13");
		type(reg, R.id.register_contact, "Bo Chen");
		// a mobile number starting 17 and an address with a dot and a plus sign are valid
		type(reg, R.id.register_mobile, "17" + mobile(fresh()).substring(2));
		type(reg, R.id.register_email, "first.last+" + name + "@example.org");
		click(reg, R.id.register_confirm);
		toast(reg, R.string.register_choose_pwd_password_again_alert);
		type(reg, R.id.register_comfirm_pwd, "normal12");
		click(reg, R.id.register_confirm);
		toast(reg, R.string.register_suc);
		autoLogin(nextStarted(reg), name);
	}

	@Test
	public void registerWithEmailAndCodeThenLogsIn() throws Exception {
		String email = "e" + fresh() + "@example.org";
		String used = "e" + fresh() + "@example.org";
		// This address already belongs to another account, so requesting a code for it is refused
		// with email_is_not_bind.
		api.addUser("x" + fresh(), "taken12", "", used);
		RegisterActivity reg = start(RegisterActivity.class, new Intent());
		click(reg, R.id.Btn_register_email);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reg.findViewById(R.id.get_security_code) != null;
			}
		});
		type(reg, R.id.register_email, used);
		click(reg, R.id.get_security_code);
		toast(reg, R.string.email_is_not_bind);
		type(reg, R.id.register_email, email);
		click(reg, R.id.get_security_code);
		toast(reg, R.string.get_security_code_ok);
		type(reg, R.id.security_code, api.lastCode(email));
		type(reg, R.id.register_pwd, "email123");
		type(reg, R.id.register_comfirm_pwd, "email123");
		type(reg, R.id.register_mobile, mobile(fresh()));
		type(reg, R.id.register_contact, "Cy Wu");
		click(reg, R.id.register_confirm);
		toast(reg, R.string.register_ok);
		autoLogin(nextStarted(reg), email);
	}

	/** From the login screen's "forgot" link: code by SMS, a wrong code, a new password, then log in with it. */
	@Test
	public void recoverByPhoneSetsANewPasswordThatLogsIn() throws Exception {
		String name = "r" + fresh(), phone = mobile(fresh());
		api.addUser(name, "old1234", phone, "");
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.tv_forgot);
		// The forgot link only issues an intent; Robolectric does not run started activities by
		// itself, so the test starts ForgotPwdActivity from that intent.
		ForgotPwdActivity forgot = start(ForgotPwdActivity.class, nextStarted(login));
		type(forgot, R.id.et_fp_phone, phone);
		click(forgot, R.id.btn_reg_security_code);
		toast(forgot, R.string.forgot_phone_sucess);
		type(forgot, R.id.reg_security_code, "000000".equals(api.lastCode(phone)) ? "000001" : "000000");
		click(forgot, R.id.btn_forgot_submit);
		toast(forgot, R.string.register_security_error);
		type(forgot, R.id.reg_security_code, api.lastCode(phone));
		click(forgot, R.id.btn_forgot_submit);

		ForgotPwdNewPwdActivity newPwd = start(ForgotPwdNewPwdActivity.class, nextStarted(forgot));
		type(newPwd, R.id.et_password, "new1234");
		type(newPwd, R.id.et_password_confirm, "new1235");
		click(newPwd, R.id.btn_submit);
		toast(newPwd, R.string.register_choose_pwd_password_again_alert);
		type(newPwd, R.id.et_password_confirm, "new1234");
		click(newPwd, R.id.btn_submit);
		// Success shows a dialog whose OK button starts LoginActivity with the new password in its
		// extras.
		positive(newPwd.getString(R.string.msg_modify_success));
		Intent next = nextStarted(newPwd);
		assertEquals("new1234", next.getStringExtra("password"));
		autoLogin(next, phone);
		// The login was made with the phone number, yet the show name is the account's user name.
		assertEquals(name, NetworkJob.getInstance().getUserShowName());
	}

	/**
	 * Runs one recovery on a tab of ForgotPwdActivity. The email tab takes only the address, and
	 * the other tab takes a user name plus a phone or email. The new password is renew plus the
	 * length of authstr, so an 11-digit phone gives renew11. The login that follows is checked for
	 * loginName.
	 */
	private static void recoverOnTab(int tab, String user, String authstr, String loginName) throws Exception {
		ForgotPwdActivity forgot = start(ForgotPwdActivity.class, new Intent());
		click(forgot, tab);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each tab inflates its own fields, so the test waits for the field the chosen tab
				// adds.
				return forgot.findViewById(tab == R.id.reg_email ? R.id.reg_phone_or_email : R.id.et_fp_email_or_phone) != null;
			}
		});
		if (tab == R.id.reg_email) {
			type(forgot, R.id.reg_phone_or_email, authstr);
		} else {
			type(forgot, R.id.et_username, user);
			type(forgot, R.id.et_fp_email_or_phone, authstr);
		}
		click(forgot, R.id.btn_reg_security_code);
		toast(forgot, tab == R.id.reg_email ? R.string.forgot_email_sucess : R.string.forgot_normal_sucess);
		type(forgot, R.id.reg_security_code, api.lastCode(authstr));
		click(forgot, R.id.btn_forgot_submit);
		ForgotPwdNewPwdActivity newPwd = start(ForgotPwdNewPwdActivity.class, nextStarted(forgot));
		type(newPwd, R.id.et_password, "renew" + authstr.length());
		type(newPwd, R.id.et_password_confirm, "renew" + authstr.length());
		click(newPwd, R.id.btn_submit);
		positive(newPwd.getString(R.string.msg_modify_success));
		autoLogin(nextStarted(newPwd), loginName);
	}

	@Test
	public void recoverByEmailAndByUserNameWithPhoneOrEmail() throws Exception {
		String name = "r" + fresh(), phone = mobile(fresh()), email = name + "@example.net";
		api.addUser(name, "old1234", phone, email);
		recoverOnTab(R.id.reg_email, "", email, email);
		// Logs out between recoveries so each login starts from a logged-out state.
		NetworkJob.getInstance().setLogOut();
		recoverOnTab(R.id.reg_normal, name, phone, name);
		NetworkJob.getInstance().setLogOut();
		recoverOnTab(R.id.reg_normal, name, email, name);
		// The last recovery set renew plus the email's length, and that password now logs in
		// directly.
		assertEquals("true", NetworkJob.getInstance().Login(name, "renew" + email.length()));
	}

	@Test
	public void changePasswordFromTheMenu() throws Exception {
		String name = "c" + fresh();
		api.addUser(name, "first12", "", "");
		assertEquals("true", NetworkJob.getInstance().Login(name, "first12"));
		MainActivity main = startMain();
		// Menu group 7, child 1 opens the change-password screen in content_frame; idling lets the
		// fragment attach.
		main.showChildView(7, 1, main.getString(R.string.dialog_title_modify_password));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ModifyPasswordFragment);
		type(main, R.id.et_password, "short");
		type(main, R.id.et_password_confirm, "short");
		click(main, R.id.btn_submit);
		// A five-letter password is refused before any request is sent.
		toast(main, R.string.register_pwd_alert);
		type(main, R.id.et_password, "second12");
		type(main, R.id.et_password_confirm, "second12");
		click(main, R.id.btn_submit);
		positive(main.getString(R.string.dialog_message_modify_password_suc));
		// After the success dialog the sliding menu is open, the old password fails and the new
		// one logs in.
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertNotEquals("true", NetworkJob.getInstance().Login(name, "first12"));
		assertEquals("true", NetworkJob.getInstance().Login(name, "second12"));
	}

	@Test
	public void logOutFromTheMenuAndByQuitting() throws Exception {
		String name = "o" + fresh();
		api.addUser(name, "logout1", "", "");
		api.credit(name, 37.5);
		assertEquals("true", NetworkJob.getInstance().Login(name, "logout1"));
		waitForBalance();
		MainActivity main = startMain();
		// Group 7, child 2 asks for confirmation; confirming clears the login.
		main.showChildView(7, 2, "");
		positive(main.getString(R.string.confirm_logout));
		assertFalse(NetworkJob.getInstance().isLogin());
		main.showChildView(0, 3, "");
		shadowOf(Looper.getMainLooper()).idle();
		// With no login, the balance line shows the format with an empty amount, the menu lists
		// the no-account groups, and the user-info answer is not-login.
		assertEquals(main.getString(R.string.user_balance_fmt, ""), text(main, R.id.user_balance));
		assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.group_first_list_noaccount)), main.mMenuFrag.group);
		assertEquals("not-login", NetworkJob.getInstance().getUserInfo().getString("returninfo"));

		assertEquals("true", NetworkJob.getInstance().Login(name, "logout1"));
		MainActivity again = startMain();
		// With the menu open, Back asks whether to quit; confirming both logs out and finishes the
		// activity.
		again.showMenu();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		positive(again.getString(R.string.txt_quit));
		assertFalse(NetworkJob.getInstance().isLogin());
		assertTrue(again.isFinishing());
	}

	@Test
	public void aScreenRefreshesTheBalanceWhileTheLoginStillFetchesIt() throws Exception {
		String name = "f" + fresh();
		api.addUser(name, "fetch12", "", "");
		api.credit(name, 12);
		assertEquals("true", NetworkJob.getInstance().Login(name, "fetch12"));
		// the stand-in answers one request at a time: while it is held, the login's fetch is running
		synchronized (api) {
			// The fetch started here can only proceed once the lock on api is released; the
			// balance must still settle at 12.00, the credit of 12 shown with two decimals.
			NetworkJob.getInstance().startGetUserInfoTask();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "12.00".equals(NetworkJob.getInstance().getUserBalance());
			}
		});
	}
}
