/*
 * Drives the launcher flow and captures each screen it reaches. run moves through the screens in
 * order and calls show only once a screen has settled, so its text dump and its picture agree.
 * show prints the visible texts through the recursive printTexts walk, then renders the same decor
 * view into a PNG.
 */
package com.fenlevo.client;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlevo.client.testing.AppTest;
import com.fenlevo.client.ui.DesktopMenu;
import com.fenlevo.client.ui.GuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app on Robolectric against the service stand-in, taps
 * through the launcher's guide to the home screen and, for each screen, prints its texts and
 * writes target/screens/<n>.png. Left out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void run() throws Exception {
		GuideActivity guide = start(GuideActivity.class, new Intent(Intent.ACTION_MAIN));
		show("1-guide", guide);
		((ViewPager) guide.findViewById(R.id.guideViewPager)).setCurrentItem(2);
		findByText(guide.getWindow().getDecorView(), "Start").performClick();

		// Robolectric records the intent the click started rather than launching it, so the home
		// activity is started here by hand.
		final DesktopMenu desktop = start(DesktopMenu.class, nextStarted(guide));
		// The news text arrives through the main looper, which waitFor keeps idling; capturing
		// earlier would show an empty news field.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) desktop.findViewById(R.id.desktop_news)).getText().length() > 0;
			}
		});
		show("2-home", desktop);
	}

	private static void show(String name, Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + activity.getClass().getName());
		printTexts(decor);
		// The bitmap takes the decor's laid-out size, and NATIVE graphics mode makes draw fill it
		// with real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + name + ".png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// compress returns false on failure, so the assertion stops the run rather than leave an
		// empty file.
		assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		out.close();
		System.out.println("   picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// An invisible view hides its whole subtree, so returning here also skips every child.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
