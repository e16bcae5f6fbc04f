/*
 * Drives the calculator engine through the main screen's keys and through direct calls. It checks
 * results, the priority and percent settings, parser rules, error handling and editing. Each test
 * starts the screen with chosen string preferences and works on the engine the activity leaves in
 * AppGlobals.calcEngine, and static modes are reset before every test.
 */
package core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import data.HistoryDb;
import my.android.calc.MainActivity;
import my.android.calc.R;
import settings.CalcSettings;

@RunWith(RobolectricTestRunner.class)
public class CalcEngineTest {
	private MainActivity a;
	private CalcEngine eng;

	@Before
	public void setUp() {
		// Null, so the next screen that starts provides the history database that history()
		// counts.
		AppGlobals.historyDb = null;
		CalcSettings.dmsMode = 0;
		HistoryDb.timeMode = false;
	}

	/**
	 * Sends a down touch and then an up touch at (0,0), which is how these tests press a key.
	 */
	static void press(Activity a, int id) {
		View v = a.findViewById(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Starts the main screen with the given pairs of string settings. */
	private void start(String... prefs) {
		// The preferences are written before the activity is built so it reads them at start.
		// Values come in key/value pairs, and an odd count fails on prefs[i + 1].
		for (int i = 0; i < prefs.length; i += 2)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString(prefs[i], prefs[i + 1]).commit();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		eng = AppGlobals.calcEngine;
	}

	private String keys(int... ids) {
		for (int id : ids)
			press(a, id);
		return eng.getText().toString();
	}

	/** Changes a setting while the screen is open. */
	private void set(String key, String value) {
		AppGlobals.prefs.edit().putString(key, value).commit();
		// Refreshes the field so the new setting applies without restarting the screen;
		// editingAndGrouping depends on this for the separator.
		eng.updateInputField(null);
	}

	private int history() {
		return AppGlobals.historyDb.queryAll().getCount();
	}

	/** Types text straight into the engine and presses =. */
	private String calc(String text) {
		eng.clear();
		eng.insert(text);
		eng.calculate();
		return eng.getText().toString();
	}

	private void assertError(String text, int message) {
		// Cleared first so a toast from an earlier calculation cannot pass the check.
		ShadowToast.reset();
		assertEquals(text, calc(text));
		assertFalse(eng.showingResult);
		assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void priorityFollowsTheSetting() {
		start();
		// The keys are 2+2×2, and with priority the product goes first, giving 6. The selection
		// covers the whole one-character result, and one history entry is stored.
		assertEquals("6", keys(R.id.b031, R.id.b043, R.id.b031, R.id.b023, R.id.b031, R.id.b044));
		assertTrue(eng.showingResult);
		assertEquals(0, eng.getSelection().start);
		assertEquals(1, eng.getSelection().end);
		assertEquals(1, history());
		// With the setting at 0 the same keys are worked from left to right: (2+2)×2 = 8.
		start("operations_priority", "0");
		assertEquals("8", keys(R.id.b031, R.id.b043, R.id.b031, R.id.b023, R.id.b031, R.id.b044));
	}

	@Test
	public void percentFollowsTheMethod() {
		start();
		int[] expr = {R.id.b031, R.id.b040, R.id.b040, R.id.b043, R.id.b030, R.id.b040, R.id.b042, R.id.b044};
		// 200+10% gives 220 by default and 200.1 with method 1.
		assertEquals("220", keys(expr));
		start("percent_method", "1");
		assertEquals("200.1", keys(expr));
	}

	@Test
	public void functionsOfTheSecondKeyboard() {
		start();
		assertEquals("4", keys(R.id.b113, R.id.b030, R.id.b022, R.id.b044));
		assertEquals("0.5", keys(R.id.b120, R.id.b032, R.id.b040, R.id.b044));
		assertEquals("120", keys(R.id.b021, R.id.b133, R.id.b044));
		assertEquals(3, history());
		// an operator continues from the result: 120^2
		assertEquals("14400", keys(R.id.b123, R.id.b031, R.id.b044).replace(",", ""));
	}

	@Test
	public void divisionByZeroKeepsTheExpression() {
		start();
		assertEquals("1÷0", keys(R.id.b030, R.id.b013, R.id.b040, R.id.b044));
		assertFalse(eng.showingResult);
		assertEquals(a.getString(R.string.calc_error_division_by_zero), ShadowToast.getTextOfLatestToast());
		assertEquals(0, history());
	}

	@Test
	public void parserRules() {
		start();
		set("digit_grouping_separator", "0");
		// Power is right-associative, so 2^(3^2) = 512 and not 64, and it binds tighter than a
		// leading minus: -(2^2) = -4.
		assertEquals("512", calc("2^3^2"));
		assertEquals("-4", calc("-2^2"));
		// A number before a bracket multiplies, and a bracket left open is closed at the end:
		// 2×(3+1) = 8.
		assertEquals("8", calc("2(3+1"));
		assertEquals("0.3", calc("0.1+0.2"));
		assertEquals("1", calc("7mod3"));
		// Angles are in degrees here: lb(8) = 3, hypsin(0) = 0 and sin(180) = 0.
		assertEquals("3", calc("lb(8)+hypsin(0)+sin(180)"));
		assertEquals("6.28318530717959", calc("2π"));
		assertEquals("1.5E20", calc("1.5E20×1"));
		assertEquals("2000", calc("2E3"));
		// 12 + 30/60 = 12.5.
		assertEquals("12.5", calc("12°30′"));
		CalcSettings.dmsMode = 1;
		// 12.50416… is shown as degrees, minutes and seconds.
		assertEquals("12°30′15″", calc("12+30÷60+15÷3600"));
		CalcSettings.dmsMode = 0;
		assertEquals("time:2:15:00", calc("time:1:30+0:45"));
		assertTrue(HistoryDb.timeMode);
		// The time: prefix turned HistoryDb.timeMode on; 1:31 is 91 minutes, and half of that is
		// 45:30.
		assertEquals("time:0:45:30", calc("time:1:31÷2"));
	}

	@Test
	public void errorsKeepTheExpression() {
		start();
		assertError("2+", R.string.calc_error_syntax);
		assertError("(2))", R.string.calc_error_syntax);
		assertError("√(0-4", R.string.calc_error_domain);
		assertError("time:1:30+2", R.string.calc_error_time);
		// An empty field leaves no value to read back.
		assertError("", R.string.calc_error_empty);
		assertNull(eng.currentValue());
	}

	@Test
	public void editingAndGrouping() {
		start();
		set("digit_grouping_separator", "1");
		// With separator 1, a space groups the thousands.
		eng.insert("1234.5");
		assertEquals("1 234.5", eng.getText().toString());
		// Three moves back from the end put the cursor before the 4, so the 0 lands there:
		// 12304.5, regrouped as 12 304.5.
		eng.moveCursor(true, false);
		eng.moveCursor(true, false);
		eng.moveCursor(true, false);
		eng.insert("0");
		assertEquals("12 304.5", eng.getText().toString());
		eng.clear();
		eng.insert("2+sin(");
		// deleteChar removes the whole sin( token and leaves 2+; prepend then wraps everything
		// after 1/ in brackets.
		eng.deleteChar();
		eng.insert("3");
		eng.prepend("1/");
		assertEquals("1/(2+3)", eng.getText().toString());
		eng.moveCursor(true, false);
		// The cursor sits before the 3, so changeSign flips the operator in front of it.
		eng.changeSign();
		assertEquals("1/(2-3)", eng.getText().toString());
		// Appending an operator wraps the whole expression in brackets, and a negative value is
		// inserted inside brackets.
		eng.insertExpOperator("×");
		assertEquals("(1/(2-3))×", eng.getText().toString());
		eng.insertValue("-2");
		assertEquals("(1/(2-3))×(-2)", eng.getText().toString());
		// (1/(2-3))×(-2) = 2, and changeSign on that result gives -2.
		eng.calculate();
		eng.changeSign();
		assertEquals("-2", eng.getText().toString());
		assertEquals(-2, eng.currentValue().intValue());
	}
}
