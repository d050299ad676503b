package com.fenlevo.client.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevo.client.Util.SharedPreferencesHelper;
import com.fenlevo.client.network.NetworkJob;

import hostingapi.HostingApi;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the screen tests: the service stand-in runs and the app points at it; each test starts
 * logged out with empty preferences.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = OneTabHostShadow.class)
public abstract class AppTest {
	protected static HostingApi api;

	static {
		// Set in the static block so it is in place before any test code asks
		// SAXParserFactory.newInstance for a parser.
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
		try {
			api = HostingApi.shared();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Before
	public void startLoggedOut() throws Exception {
		NetworkJob.getInstance().setLogOut();
		// Nulls the static mInstance so the helper isn't carried over from the previous test.
		// Renaming that field makes this throw NoSuchFieldException.
		Field prefs = SharedPreferencesHelper.class.getDeclaredField("mInstance");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Starts an activity as a tab or group of parent would hold it (Robolectric does not run the
	 * activities a TabHost or ActivityGroup starts), so its getParent() is parent.
	 */
	protected static <T extends Activity> T startChild(Class<T> type, Intent intent, Activity parent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The parent is set before setup so onCreate already sees it.
		shadowOf(controller.get()).setParent(parent);
		return controller.setup().get();
	}

	/** Runs the main looper until the condition holds; background tasks post their results there. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1500 rounds of 20 ms, about 30 seconds plus idle time, before failing.
		for (int i = 0; i < 1500; i++) {
			// Idles before each check so results already posted to the looper count.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static Intent nextStarted(Activity activity) {
		// Each call takes the next started intent off the queue and returns null when none is
		// left.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The first view under root showing the text, or null. */
	protected static View findByText(View root, String text) {
		// Needs an exact match of the whole text. The search is depth-first in child order and
		// does not skip hidden views.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findByText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
