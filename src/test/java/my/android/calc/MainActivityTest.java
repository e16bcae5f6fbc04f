/*
 * Exercises the main screen the way a user meets it: the start-up and new-version dialogs,
 * automatic clearing, memory and editing keys, the volume-key question, the keyboard panels, the
 * menu, landscape, second-keyboard modes and the history key. Each test starts a fresh screen with
 * the start-up checks re-armed, lets the first-run tutorial play out and gives the window focus.
 * Keys get raw down and up touches at (0,0), and a long press puts performLongClick between them.
 */
package my.android.calc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.dialogs.StartupHelper;
import core.AppGlobals;

/** Start-up, memory, editing, the keyboard panels and the menu, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity a;

	@Before
	public void start() {
		// Reset by reflection, together with restarting, so the start-up checks and their dialogs
		// run again for this screen.
		ReflectionHelpers.setStaticField(StartupHelper.class, "startupChecked", false);
		MainActivity.restarting = false;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
		// the first run's tutorial presses the hot button
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		controller.windowFocusChanged(true);
	}

	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private void press(int... ids) {
		for (int id : ids) {
			View v = a.findViewById(id);
			touch(v, MotionEvent.ACTION_DOWN);
			touch(v, MotionEvent.ACTION_UP);
		}
	}

	private void longPress(int id) {
		View v = a.findViewById(id);
		touch(v, MotionEvent.ACTION_DOWN);
		// The long click comes while the key is down, as it would during a real hold.
		v.performLongClick();
		touch(v, MotionEvent.ACTION_UP);
	}

	private String input() {
		return ((EditText) a.findViewById(R.id.input)).getText().toString();
	}

	/** The keys below v whose spec has no label. */
	static int unlabelled(View v) {
		int n = v instanceof MyButton && ((MyButton) v).spec.getTitle() == null ? 1 : 0;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				n += unlabelled(((ViewGroup) v).getChildAt(i));
		return n;
	}

	private AlertDialog dialog(int id) {
		return (AlertDialog) shadowOf(a).getDialogById(id);
	}

	@Test
	public void firstStartAsksPriorityThenWelcomesAndShowsTheSecondKeyboard() {
		// On first start the priority question 17 and the welcome 0 both show, and the welcome's
		// negative button opens the info screen.
		assertTrue(dialog(17).isShowing());
		assertTrue(dialog(0).isShowing());
		dialog(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(InfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// the tutorial pressed the hot button f(x), which slides to the second keyboard
		assertTrue(a.findViewById(R.id.keyboard_scroller).getScrollX() > 0);
		// The tutorial's press of the hot button never builds hint dialog 1.
		assertNull(dialog(1));
	}

	@Test
	public void newVersionAndDueReminderShowTheirDialogs() {
		// An older version stored in the activity's private preferences makes the next screen
		// create dialogs 12 and 2.
		a.getPreferences(Context.MODE_PRIVATE).edit().putString("ver", "1.0").putInt("ver_code", 10322).commit();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(dialog(12));
		assertNotNull(dialog(2));
		assertNull(dialog(103));
		// A check time of 1 ms after the epoch is long past, so once the checks are re-armed,
		// reminder 103 is created and 2 is not.
		AppGlobals.prefs.edit().putLong("time_to_check_new_version", 1).commit();
		ReflectionHelpers.setStaticField(StartupHelper.class, "startupChecked", false);
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(dialog(103));
		assertNull(dialog(2));
	}

	@Test
	public void expressionIsClearedAfterBeingAway() {
		AppGlobals.prefs.edit().putString("expression_auto_clean", "1").commit();
		press(R.id.b030);
		controller.pause();
		// Moves the last start back by 120000 ms, two minutes, so resuming with auto-clean 1
		// empties the field.
		AppGlobals.prefs.edit().putLong("time_last_created_main_activity", System.currentTimeMillis() - 120000).commit();
		controller.resume();
		assertEquals("", input());
	}

	@Test
	public void memoryKeys() {
		// MS stores 6, and after a clear, recall gives 6. M+ adds 6 to make 12, M- takes it back
		// to 6, MC empties the memory, and recall then only shows a toast.
		press(R.id.b022);
		longPress(R.id.b101);
		assertEquals("MS (6)", ShadowToast.getTextOfLatestToast());
		press(R.id.b000, R.id.b101);
		assertEquals("6", input());
		press(R.id.b102);
		assertEquals("M+ (12)", ShadowToast.getTextOfLatestToast());
		longPress(R.id.b102);
		assertEquals("M- (6)", ShadowToast.getTextOfLatestToast());
		longPress(R.id.b000);
		assertEquals("MC", ShadowToast.getTextOfLatestToast());
		press(R.id.b101);
		assertEquals(a.getString(R.string.memoryisempty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editingKeys() {
		press(R.id.b030, R.id.b043, R.id.b031);
		longPress(R.id.b001);
		// A long press of b001 puts a bracket before 1+2, and long presses of b002 and b013 add
		// the closing bracket and ÷.
		assertEquals("(1+2", input());
		longPress(R.id.b002);
		longPress(R.id.b013);
		assertEquals("(1+2)\u00F7", input());
		press(R.id.b004);
		longPress(R.id.b033);
		press(R.id.b000);
		assertEquals("", input());
		// held delete repeats until the key is let go
		press(R.id.b030, R.id.b031, R.id.b032, R.id.b030);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The field holds 1231. A held delete removes two characters within 650 ms, leaving 12,
		// and stops once the key is no longer pressed.
		View del = a.findViewById(R.id.b004);
		del.setPressed(true);
		del.performLongClick();
		ShadowLooper.idleMainLooper(650, TimeUnit.MILLISECONDS);
		assertEquals("12", input());
		del.setPressed(false);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("12", input());
	}

	@Test
	public void cursorKeysAskForTheVolumeKeysOnceThenMove() {
		press(R.id.b030, R.id.b031);
		// The first cursor press asks dialog 8. After yes, the cursor key and volume-up have left
		// the cursor at the start by the time 7 is typed, so the field reads 712.
		press(R.id.b103);
		assertNotNull(dialog(8));
		dialog(8).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		press(R.id.b103);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
		assertEquals("712", input());
		assertTrue(AppGlobals.prefs.getBoolean("use_volume_buttons", false));
	}

	@Test
	public void hotButtonSlidesToTheSecondKeyboardAndBack() {
		View scroller = a.findViewById(R.id.keyboard_scroller);
		// Every key on both panels has a label.
		assertEquals(0, unlabelled(a.findViewById(R.id.keyboard_container)));
		assertEquals("f(x)", ((MyButton) a.findViewById(R.id.b034)).spec.getTitle());
		press(R.id.b034);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The hot button slides one full display width to the second panel, and b134 slides it
		// back to 0.
		assertEquals(a.getWindowManager().getDefaultDisplay().getWidth(), scroller.getScrollX());
		assertNull(dialog(1));
		press(R.id.b134);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, scroller.getScrollX());
		// a second-keyboard function scrolls back after typing
		press(R.id.b034);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		press(R.id.b120);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, scroller.getScrollX());
		assertEquals("sin(", input());
	}

	/** Records that the options menu was asked for. */
	public static class MenuSpy extends MainActivity {
		boolean menuOpened;

		@Override
		public void openOptionsMenu() {
			menuOpened = true;
		}
	}

	@Test
	public void longPressOnTheSwitchOpensTheMenuWhoseItemsStartTheirScreens() {
		a = Robolectric.buildActivity(MenuSpy.class).setup().get();
		longPress(R.id.b034);
		assertTrue(((MenuSpy) a).menuOpened);
		((MenuSpy) a).menuOpened = false;
		longPress(R.id.b134);
		assertTrue(((MenuSpy) a).menuOpened);
		// An entry, so the history item has something to show.
		AppGlobals.historyDb.add("1+1", "2");
		String[] screens = {HistoryParentActivity.class.getName(), InfoActivity.class.getName(),
				InfoActivity.class.getName(), DonationActivity.class.getName()};
		for (int item = 1; item <= 4; item++) {
			shadowOf(a).clickMenuItem(item);
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[item - 1], started.getComponent().getClassName());
			// Items 1 to 4 start the history parent, info, info with email data and donation
			// screens, and only item 3 carries data.
			assertEquals(item == 3 ? "email" : null, started.getDataString());
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeHasAnEightColumnKeyboardThatCalculates() {
		// The first row of the landscape keyboard has 8 keys, and the digits, operators and hot
		// button sit under other ids than in portrait.
		assertEquals(8, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.keyboard_primary)).getChildAt(0)).getChildCount());
		assertEquals(0, unlabelled(a.findViewById(R.id.keyboard_container)));
		press(R.id.b001, R.id.b024, R.id.b013, R.id.b027);
		assertEquals("42", input());
		assertEquals("f(x)", ((MyButton) a.findViewById(R.id.b017)).spec.getTitle());
		press(R.id.b017);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(a.findViewById(R.id.keyboard_scroller).getScrollX() > 0);
	}

	@Test
	public void secondKeyboardModesAndInfoDialogs() {
		// The first √ press shows info dialog 13, and confirming it stores
		// state_sqrt_info_disabled.
		press(R.id.b113);
		assertTrue(dialog(13).isShowing());
		dialog(13).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AppGlobals.prefs.contains("state_sqrt_info_disabled"));
		press(R.id.b000);
		longPress(R.id.b112);
		// A long press of b112 switches the angle unit to RAD, and π = then gives
		// 3.14159265358979.
		assertEquals("RAD", ((android.widget.TextView) a.findViewById(R.id.angle_unit)).getText().toString());
		press(R.id.b131, R.id.b044);
		assertEquals("3.14159265358979", input());
		longPress(R.id.b111);
		longPress(R.id.b114);
		// π shown in degrees, minutes and seconds: 0.14159265… × 60 = 8.4956′, and 0.4956 × 60 ≈
		// 29.73″.
		assertEquals("3\u00B08\u203229.73\u2033", input());
		longPress(R.id.b114);
		// These keys build a time: expression, = gives time:1:30:00, and clear cuts that back to
		// the time: prefix.
		press(R.id.b124, R.id.b030, R.id.b124, R.id.b032, R.id.b040, R.id.b044);
		assertEquals("time:1:30:00", input());
		press(R.id.b000);
		assertEquals("time:", input());
	}

	@Test
	public void historyKeyOpensTheHistoryOrPutsTheLastEntryIn() {
		// With an empty history the key only shows a toast and starts nothing. Later, a long press
		// puts the last result, 42, after 1+.
		press(R.id.b003);
		assertEquals(a.getString(R.string.historyisempty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		AppGlobals.historyDb.add("6\u00D77", "42");
		press(R.id.b030, R.id.b043);
		longPress(R.id.b003);
		assertEquals("1+42", input());
	}

	@Test
	public void valueTakenFromTheHistoryIsInserted() {
		AppGlobals.historyDb.add("6*7", "42");
		press(R.id.b030, R.id.b043, R.id.b003);
		HashMap map = new HashMap();
		map.put("res", "res");
		map.put("data", "42");
		// Result code -1 is RESULT_OK, and res set to res with data 42 makes main insert 42 after
		// 1+.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), -1, new Intent().putExtra("hash", map));
		assertEquals("1+42", input());
	}
}
