/*
 * Exercises the domain screens against the shared hosting API. Each test makes its own user and
 * names through unique or chineseLabel, so names from earlier runs on the same service do not
 * collide, and it seeds state with api calls before opening a screen. Screens are started by hand
 * from the intents the previous screen recorded. Every wait goes through waitFor, results or
 * confirm, which idle the main looper so that background replies and dialog handlers run. Balances
 * and expiry years are read back from the service after each purchase or renewal.
 */
package com.fenlevo.client.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlevo.client.MainActivity;
import com.fenlevo.client.R;
import com.fenlevo.client.basicView.RenewActivity;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.client.network.ParseXml2Json;
import com.fenlevo.client.testing.AppTest;
import com.fenlevo.client.ui.DesktopMenu;
import com.fenlevo.client.ui.DomainMain;
import com.fenlevo.client.user.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Domain jobs: search one name, batch search with chosen suffixes, buy, renew. */
public class DomainJobsTest extends AppTest {
	/**
	 * Shared by unique and chineseLabel and never reset between tests, so two names made in the
	 * same clock tick still differ.
	 */
	private static int counter;

	private static String unique(String prefix) {
		// Appends the clock's last eight decimal digits and then the counter, with no separator.
		// For example, prefix "dom", a nanoTime ending 12345678 and counter 3 give "dom123456783".
		return prefix + System.nanoTime() % 100000000L + (counter++);
	}

	/** Common simplified characters (all in GBK, the service's encoding). */
	private static final String HAN = "的一是在不了有和人这中大为上个国我以要他时来用们生到作地于出就分对成会可主发年动同工也能下过子说产种面而方后多定行学法所民得经十三之进着等部度家电力里如水化高自二理起小物现实加量都两体制机当使点从业本去把性好应开它合还因由其些然前外天政四日那社义事平形相全表间样与关各重新线内数正心反你明看原又么利比或但质气第向道命此变条只没结解问意建月公无系军很情者最立代想已通并提直题党程展五果料象员革位入常文总次品式活设及管特件长求老头基资边流路级少图山统接知较将组见计别她手角期根论运农指几九区强放决西被干做必战先回则任取据处队南给色光门即保治北造百规热领七海口东导器压志世金增争济阶油思术极交受联什认六共权收证改清己美再采转更单风切打白教速花带安场身车例真务具万每目至达走积示议声报斗完类八离华名确才科张信马节话米整空元况今集温传土许步群广石";

	/** A Chinese label unique to this run. */
	private static String chineseLabel() {
		// Microseconds plus the counter form the seed whose digits pick the characters.
		long n = System.nanoTime() / 1000 + (counter++);
		StringBuilder b = new StringBuilder();
		// Writes n as four digits in base HAN.length(), lowest digit first: each digit indexes
		// HAN, and the division moves on to the next digit. With L characters, n = 2L + 1 picks
		// HAN[1], HAN[2], HAN[0], HAN[0].
		for (int i = 0; i < 4; i++, n /= HAN.length()) {
			b.append(HAN.charAt((int) (n % HAN.length())));
		}
		return b.toString();
	}

	/** A user with the balance credited, logged in (the balance thread has filled in). */
	private static String loggedInUser(double balance) throws Exception {
		final String user = unique("dom");
		api.addUser(user, "pass123", null, null);
		if (balance > 0) {
			api.credit(user, balance);
		}
		// Logging in through NetworkJob rather than api puts the app itself in the logged-in state
		// that the screens read.
		assertEquals("true", NetworkJob.getInstance().Login(user, "pass123"));
		// An empty balance string means the balance has not been fetched yet; screens opened
		// before it arrives would see no balance.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(NetworkJob.getInstance().getUserBalance());
			}
		});
		return user;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits until the result list shows rows, then returns them as "name:status". */
	private static List<String> results(final ListView list) throws Exception {
		// Polls because the adapter is set only once the service reply is posted; a search that
		// yields no rows never passes and fails at waitFor's limit.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		List<String> rows = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row item is a Pair of name and status, so ("x.com", "no") becomes "x.com:no".
			Pair<?, ?> p = (Pair<?, ?>) adapter.getItem(i);
			rows.add(p.first + ":" + p.second);
		}
		return rows;
	}

	private static void clickRow(ListView list, int position) {
		// A null view is passed, so the list handler gets only the position; idling then runs
		// whatever the click posted.
		list.performItemClick(null, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static AlertDialog waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the newest dialog is checked, so an older dialog with the same message does
				// not count.
				Dialog d = ShadowDialog.getLatestDialog();
				// String.valueOf turns a missing message into "null", which is not equal to any
				// message the tests pass in.
				return d instanceof AlertDialog && d.isShowing()
						&& message.equals(String.valueOf(((ShadowAlertDialog) shadowOf((AlertDialog) d)).getMessage()));
			}
		});
		return (AlertDialog) latestDialog();
	}

	/** Presses the positive button of the dialog showing the message (its handler runs on the looper). */
	private static void confirm(String message) throws Exception {
		waitForDialog(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void homeSearchChecksOneNameWithEachSuffixFreeFirstAndOpensSiteLoginOrBuy() throws Exception {
		// Logging straight out again leaves the user in place and the app logged out for the first
		// clicks.
		String user = loggedInUser(0);
		NetworkJob.getInstance().setLogOut();
		String name = unique("one");
		// Registering the .net name makes exactly one suffix come back taken.
		api.addDomain(user, name + ".net", "dompass1");

		DesktopMenu desktop = start(DesktopMenu.class, new Intent());
		type(desktop, R.id.desktop_search_input, name);
		desktop.findViewById(R.id.desktop_search_btn).performClick();
		DomainMain main = start(DomainMain.class, nextStarted(desktop));
		ListView list = (ListView) main.findViewById(R.id.domain_result);
		// Free names are listed first with status "no", and the taken .net comes last with "reg".
		assertEquals(Arrays.asList(name + ".com:no", name + ".org:no", name + ".cn:no", name + ".cc:no", name + ".net:reg"),
				results(list));

		// a taken name opens its site
		clickRow(list, 4);
		Intent browser = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://" + name + ".net", browser.getDataString());
		// a free one asks a logged-out user to log in first
		clickRow(list, 0);
		// A logged-out user gets the login prompt, and confirming it opens LoginActivity.
		confirm(main.getString(R.string.dialog_login));
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// and opens the buy screen for a logged-in one
		assertEquals("true", NetworkJob.getInstance().Login(user, "pass123"));
		// After login, the same free row opens the buy screen and passes the full name in the
		// "domain" extra.
		clickRow(list, 0);
		Intent buy = nextStarted(main);
		assertEquals(DomainBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(name + ".com", buy.getStringExtra("domain"));

		// a name with its suffix is checked alone
		list.setAdapter(null);
		// Clearing the adapter first makes results wait for the new reply instead of reading the
		// old rows.
		type(main, R.id.domain_name, name + ".net");
		main.findViewById(R.id.domain_search).performClick();
		assertEquals(Arrays.asList(name + ".net:reg"), results(list));
	}

	@Test
	public void searchScreensCheckTheirInput() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent().putExtra("Domain_Search", "").putExtra("flag", false));
		// The checks go from empty input, to a Chinese name under the default English option, to a
		// Latin name after rb_ch is chosen.
		main.findViewById(R.id.domain_search).performClick();
		assertEquals(main.getString(R.string.domain_inputdomain), ShadowToast.getTextOfLatestToast());
		type(main, R.id.domain_name, "例子");
		main.findViewById(R.id.domain_search).performClick();
		assertEquals(main.getString(R.string.domain_invalid_en), ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.rb_ch).performClick();
		type(main, R.id.domain_name, "abc");
		main.findViewById(R.id.domain_search).performClick();
		assertEquals(main.getString(R.string.domain_invalid_ch), ShadowToast.getTextOfLatestToast());
		// a Chinese name is checked with the Chinese default suffixes
		String zh = chineseLabel();
		type(main, R.id.domain_name, zh);
		main.findViewById(R.id.domain_search).performClick();
		// A Chinese name gets the three Chinese default suffixes, each reported free.
		assertEquals(Arrays.asList(zh + ".中国:no", zh + ".公司:no", zh + ".网络:no"),
				results((ListView) main.findViewById(R.id.domain_result)));

		// the batch screen from the menu
		main.showChildView(0, 1, "Batch search");
		// Idling lets the screen change made by showChildView finish before its buttons are looked
		// up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.domain_search_btn).performClick();
		assertEquals(main.getString(R.string.domain_not_empty), ShadowToast.getTextOfLatestToast());
		// One line that fails the English pattern rejects the whole batch.
		type(main, R.id.domain_name, "ab\n例子");
		main.findViewById(R.id.domain_search_btn).performClick();
		assertEquals(main.getString(R.string.lang_pattern_not_match_en), ShadowToast.getTextOfLatestToast());
		// Eleven names bring up the too-many-input hint.
		type(main, R.id.domain_name, "a1\na2\na3\na4\na5\na6\na7\na8\na9\na10\na11");
		main.findViewById(R.id.domain_search_btn).performClick();
		assertEquals(main.getString(R.string.search_TooManyInput_hint), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batchSearchUsesTheSuffixesChosen() throws Exception {
		String a = unique("ba"), b = unique("bb");
		DomainMain main = start(DomainMain.class, new Intent().putExtra("Domain_Search", ""));
		// Once tv_action has been clicked and the looper idled, the screen offers
		// domain_choosee_suffix_btn and domain_search_result_list, both used below.
		main.findViewById(R.id.tv_action).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// One bare name and one name with its suffix; the suffixed one is checked only as typed.
		type(main, R.id.domain_name, a + "\n" + b + ".org");
		main.findViewById(R.id.domain_choosee_suffix_btn).performClick();
		Intent choose = nextStarted(main);
		// The chooser is asked for language 0, which goes with the English suffix array read
		// below.
		assertEquals(0, choose.getIntExtra(DomainSuffixActivity.SUFFIX_LANGUAGE, -1));
		DomainSuffixActivity suffixes = start(DomainSuffixActivity.class, choose);
		ListView list = suffixes.fragment.mList;
		String[] all = suffixes.getResources().getStringArray(R.array.domain_suffix_en);
		List<String> ticked = new ArrayList<String>();
		for (int i = 0; i < all.length; i++) {
			if (list.isItemChecked(i)) {
				ticked.add(all[i]);
			}
		}
		// Before any change, the ticked entries equal the default English set,
		// yu_ming_hou_zhui_en.
		assertEquals(Arrays.asList(suffixes.getResources().getStringArray(R.array.yu_ming_hou_zhui_en)), ticked);
		// keep .cc, add .com.cn, drop the others
		for (String s : new String[] { ".com", ".net", ".org", ".cn", ".com.cn" }) {
			int i = Arrays.asList(all).indexOf(s);
			// Each click passes a real row view from the adapter and flips that entry's check.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		assertEquals("Done", text(suffixes, R.id.tvActionName));
		suffixes.findViewById(R.id.tvActionName).performClick();
		// Done closes the chooser, and the next search in DomainMain uses the new choice.
		assertTrue(suffixes.isFinishing());

		main.findViewById(R.id.domain_search_btn).performClick();
		// The suffixed name comes first, then the bare name with each suffix left ticked.
		assertEquals(Arrays.asList(b + ".org:no", a + ".cc:no", a + ".com.cn:no"),
				results((ListView) main.findViewById(R.id.domain_search_result_list)));
	}

	private static DomainBuyActivity openBuy(String domain) throws Exception {
		final DomainBuyActivity buy = start(DomainBuyActivity.class, new Intent().putExtra("domain", domain));
		// The price line is filled only after the service replies, so the form is not touched
		// before it appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(buy, R.id.d_price).length() > 0;
			}
		});
		return buy;
	}

	/** Fills the owner form as a user would; the Chinese name fills the rest on leaving it. */
	private static void fillOwnerForm(DomainBuyActivity buy) {
		type(buy, R.id.d_password, "dompass1");
		type(buy, R.id.d_password_confirm, "dompass1");
		type(buy, R.id.d_dns1, "ns1.example.net");
		type(buy, R.id.d_dns2, "ns2.example.net");
		int[][] zhEn = { { R.id.d_owner_zh, R.id.d_owner }, { R.id.d_owner_province_zh, R.id.d_owner_province },
				{ R.id.d_owner_city_zh, R.id.d_owner_city }, { R.id.d_owner_street_zh, R.id.d_owner_street } };
		View name = buy.findViewById(R.id.d_owner_zh);
		type(buy, R.id.d_owner_zh, " "); // spaces alone have no pinyin
		// Focus loss is fired by hand because setText alone does not move focus.
		name.getOnFocusChangeListener().onFocusChange(name, false);
		String[] zh = { "张三", "广东", "深圳", "南山" };
		for (int i = 0; i < zhEn.length; i++) {
			View field = buy.findViewById(zhEn[i][0]);
			type(buy, zhEn[i][0], zh[i]);
			// Losing focus on each Chinese field fills its English partner; on the owner name it
			// also splits the surname from the given name, as the checks after fillOwnerForm show.
			field.getOnFocusChangeListener().onFocusChange(field, false);
		}
		type(buy, R.id.d_owner_zip, "518000");
		type(buy, R.id.d_owner_telC, "86");
		type(buy, R.id.d_owner_telA, "0755");
		// Losing focus on the country and area codes is what fills the fax area code, checked
		// later as "0755".
		for (int id : new int[] { R.id.d_owner_telC, R.id.d_owner_telA }) {
			buy.findViewById(id).getOnFocusChangeListener().onFocusChange(buy.findViewById(id), false);
		}
		type(buy, R.id.d_owner_telN, "12345678");
		type(buy, R.id.d_owner_faxN, "12345679");
		type(buy, R.id.d_owner_email, "owner@example.net");
	}

	@Test
	public void buyRegistersTheDomainAndDeductsThePriceOfThePeriod() throws Exception {
		String user = loggedInUser(1000);
		String domain = unique("buy") + ".com";
		DomainBuyActivity buy = openBuy(domain);
		assertEquals(domain, text(buy, R.id.d_name));
		// The price line must contain fmt_1year_price formatted with "120" and "2".
		assertTrue(text(buy, R.id.d_price).contains(String.format(buy.getString(R.string.fmt_1year_price), "120", "2")));
		Spinner years = (Spinner) buy.findViewById(R.id.buy_registration_years);
		// Five periods are offered; index 1 is chosen, and the expiry check below shows that it
		// means two years.
		assertEquals(5, years.getAdapter().getCount());
		years.setSelection(1);
		Spinner country = (Spinner) buy.findViewById(R.id.buy_domain_country);
		assertTrue(country.getAdapter().getCount() > 1);

		fillOwnerForm(buy);
		assertEquals("张", text(buy, R.id.d_owner_ln_zh));
		assertEquals("三", text(buy, R.id.d_owner_fn_zh));
		assertTrue(text(buy, R.id.d_owner_ln).toLowerCase().startsWith("zhang"));
		assertTrue(text(buy, R.id.d_owner_fn).toLowerCase().startsWith("san"));
		assertEquals("0755", text(buy, R.id.d_owner_faxA));

		buy.findViewById(R.id.domain_buy_submit).performClick();
		// The first dialog asks for confirmation and the second reports success; confirm waits for
		// each message in turn, so the order matters.
		confirm(buy.getString(R.string.domain_buy_confirm));
		confirm(buy.getString(R.string.domain_reg_success));
		assertTrue(buy.isFinishing());
		// The 1000 credited minus the 120 charged leaves 880.
		assertEquals(880.0, api.balance(user), 0.001);
		assertTrue(productInfo(domain).contains("\"dname\":\"" + domain + "\""));
		// The expiry year is the current year plus the two years bought.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 2, expiryYear(domain));
	}

	@Test
	public void buyChecksThePasswordAndOffersRechargeWhenTheBalanceIsShort() throws Exception {
		// With a zero balance nothing is credited, so the purchase cannot be paid.
		loggedInUser(0);
		DomainBuyActivity buy = openBuy(unique("poor") + ".com");
		fillOwnerForm(buy);
		// A blank password is caught by the form check before any dialog opens.
		type(buy, R.id.d_password, "");
		buy.findViewById(R.id.domain_buy_submit).performClick();
		assertEquals(buy.getString(R.string.domain_owner_pass) + " must be " + buy.getString(R.string.check_input_k064s),
				ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

		type(buy, R.id.d_password, "dompass1");
		buy.findViewById(R.id.domain_buy_submit).performClick();
		confirm(buy.getString(R.string.domain_buy_confirm));
		// With no funds, the refusal comes back as a recharge offer built from "credit-fail";
		// confirming it also finishes the screen.
		confirm(String.format(buy.getString(R.string.domain_buy_recharge), "credit-fail"));
		assertTrue(buy.isFinishing());
	}

	/** The domain's record as "My products" lists it (what DomainMineActivity hands to the renew screen). */
	private static String productInfo(String domain) throws Exception {
		// The XML product list is turned into JSON, and its "domain" array is searched for the
		// name.
		JSONArray list = ParseXml2Json.parseXml(NetworkJob.getInputStream(NetworkJob.getInstance().queryMyProductList("")))
				.getJSONArray("domain");
		for (int i = 0; i < list.length(); i++) {
			if (domain.equals(list.getJSONObject(i).getString("dname"))) {
				return list.getJSONObject(i).toString();
			}
		}
		// The domain is not in the user's list.
		return null;
	}

	private static int expiryYear(String domain) throws Exception {
		// The first four characters of dexpiredate are parsed as the year.
		return Integer.parseInt(new org.json.JSONObject(productInfo(domain)).getString("dexpiredate").substring(0, 4));
	}

	private static RenewActivity openRenew(String domain) throws Exception {
		// product_info carries the record as a JSON string, in the shape the product list gives
		// it.
		final RenewActivity renew = start(RenewActivity.class, new Intent().putExtra("fragment_type", "domain")
				.putExtra("title", "Domain").putExtra("product_info", productInfo(domain)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// txt_date_bought is filled only once the screen has loaded the record's details.
				return text(renew, R.id.txt_date_bought).length() > 0;
			}
		});
		assertEquals(domain, text(renew, R.id.detailDomainName));
		return renew;
	}

	@Test
	public void renewOffersPeriodsWithinTenYearsExtendsTheExpiryAndDeducts() throws Exception {
		String user = loggedInUser(500);
		String domain = unique("ren") + ".com";
		api.addDomain(user, domain, "dompass1");
		int year = expiryYear(domain);
		RenewActivity renew = openRenew(domain);
		Spinner years = (Spinner) renew.findViewById(R.id.sp_years);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < years.getAdapter().getCount(); i++) {
			offered.add((String) years.getAdapter().getItem(i));
		}
		// A freshly added domain is offered exactly these four periods.
		assertEquals(Arrays.asList("1", "2", "3", "5"), offered);
		// Index 2 is the "3" entry.
		years.setSelection(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		View button = renew.findViewById(R.id.btnRenew);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		confirm(renew.getString(R.string.renew_confirm));
		confirm(renew.getString(R.string.tips_renew_success));
		assertTrue(renew.isFinishing());
		// 500 minus the 180 charged for three years leaves 320.
		assertEquals(320.0, api.balance(user), 0.001);
		assertEquals(year + 3, expiryYear(domain));
	}

	@Test
	public void aDomainMarkedNotRenewableOffersNoRenewal() throws Exception {
		String user = loggedInUser(500);
		// The service adds a Chinese name under .网络 with renewstatus "0", as asserted next.
		String domain = chineseLabel() + ".网络";
		api.addDomain(user, domain, "dompass1");
		assertTrue(productInfo(domain).contains("\"renewstatus\":\"0\""));
		RenewActivity renew = openRenew(domain);
		// Both renew buttons are hidden, and only the no-renew one is shown.
		assertEquals(View.GONE, renew.findViewById(R.id.btnRenew).getVisibility());
		assertEquals(View.GONE, renew.findViewById(R.id.btn_renew).getVisibility());
		assertEquals(View.VISIBLE, renew.findViewById(R.id.btnNoRenew).getVisibility());
	}
}
