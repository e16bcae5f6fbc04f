/*
 * Tests the info screen's three tabs, its swipe handling and the data values that pick a tab or
 * send mail. It also tests the two buttons of the donation screen. The main screen is built before
 * each test.
 */
package my.android.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Before
	public void startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Builds the info screen with an optional data URI, which picks the tab or the action.
	 */
	private static InfoActivity info(String data) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class);
		if (data != null)
			i.setData(Uri.parse(data));
		return Robolectric.buildActivity(InfoActivity.class, i).setup().get();
	}

	@Test
	public void threeTabsShowHelpFaqAndChangelog() {
		TabHost host = info(null).getTabHost();
		String[] names = {"Help", "FAQ", "Changes"};
		for (int t = 0; t < 3; t++) {
			host.setCurrentTab(t);
			View label = shadowOf(shadowOf(host).getCurrentTabSpec()).getIndicatorAsView().findViewById(R.id.tabText);
			assertEquals(names[t], ((TextView) label).getText().toString());
		}
		host.setCurrentTab(0);
		// Help and FAQ are web views that load bundled HTML assets, while the changes tab is text
		// inside a ScrollView.
		assertEquals("file:///android_asset/html/help.html", shadowOf((WebView) host.getCurrentView()).getLastLoadedUrl());
		host.setCurrentTab(1);
		assertEquals("file:///android_asset/html/faq.html", shadowOf((WebView) host.getCurrentView()).getLastLoadedUrl());
		host.setCurrentTab(2);
		TextView log = (TextView) ((ScrollView) host.getCurrentView()).getChildAt(0);
		assertTrue(log.getText().toString().startsWith("Version 1.3.22"));
	}

	@Test
	public void flingChangesTabButNotPastTheEnds() {
		InfoActivity a = info(null);
		TabHost host = a.getTabHost();
		host.setCurrentTab(0);
		// From 300 to 20 is 280 px to the left in 40 ms, about 7000 px/s with no vertical travel,
		// so it moves to the next tab; from 20 to 300 moves back.
		fling(a, 300, 20);
		assertEquals(1, host.getCurrentTab());
		fling(a, 20, 300);
		assertEquals(0, host.getCurrentTab());
		// onSwipe stops at both ends: -1 on the first tab stays at 0, and a third +1 from the
		// first tab stays at 2.
		a.onSwipe(-1);
		assertEquals(0, host.getCurrentTab());
		a.onSwipe(1);
		a.onSwipe(1);
		a.onSwipe(1);
		assertEquals(2, host.getCurrentTab());
	}

	private static void fling(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up at a fixed height of 200 px, 20 ms apart, so the gesture is purely
		// horizontal.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void changelogDataOpensChangesTab() {
		assertEquals(2, info("changelog").getTabHost().getCurrentTab());
	}

	@Test
	public void emailDataSendsMailAndFinishes() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).setData(Uri.parse("email"));
		// Only created, not resumed: the email data sends a SENDTO intent and finishes the screen
		// during creation.
		InfoActivity a = Robolectric.buildActivity(InfoActivity.class, i).create().get();
		assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void donationOpensMarketAndProDialog() {
		DonationActivity d = Robolectric.buildActivity(DonationActivity.class).setup().get();
		d.findViewById(R.id.btn_market).performClick();
		Intent market = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market address is built from the app's own package name.
		assertEquals("market://details?id=my.android.calc", market.getDataString());

		d.findViewById(R.id.btn_pro_version).performClick();
		AlertDialog pro = (AlertDialog) shadowOf(d).getDialogById(12);
		assertTrue(pro.isShowing());
		// The negative button of dialog 12 opens the Pro page once the looper has handled the
		// click.
		pro.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=my.android.procalc", shadowOf(d).getNextStartedActivity().getDataString());
	}
}
