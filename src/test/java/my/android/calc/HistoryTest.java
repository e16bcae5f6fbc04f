/*
 * Tests the history screen against a database that setUp fills with an ordinary entry and a time
 * entry. A map handed over under the "hash" extra goes to each history screen, and the test reads
 * back what the screen stores there, such as the row to edit. Context-menu actions go through
 * onContextItemSelected with a fake row position. Dialogs are answered through their buttons, with
 * the main looper idled so the posted work runs.
 */
package my.android.calc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import core.AppGlobals;
import data.HistoryDb;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private HashMap map;
	private MainActivity main;

	@Before
	public void setUp() {
		AppGlobals.historyDb = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HistoryDb.clickActionPref = 0;
		// refresh, res and edit start out neutral; lockedExpressionIsTakenForEditing later reads
		// edit and data from this map.
		map = new HashMap();
		map.put("refresh", 0);
		map.put("res", "");
		map.put("edit", 0);
		// Added in this order, so the time entry is the newer one and sits at position 0 of the
		// history tab.
		AppGlobals.historyDb.add("1+2", "3");
		AppGlobals.historyDb.add("time:1:30+0:45", "time:2:15");
	}

	private HistoryActivity open(String tab) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)
				.setAction(tab).putExtra("hash", map);
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, i).setup().get();
		shadowOf(h.getListView()).populateItems();
		return h;
	}

	private boolean menu(HistoryActivity h, int id, int pos) {
		// Carries only the row position, as if that row had been long-pressed.
		final AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, pos, 0);
		return h.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	private AlertDialog dialog() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void yes(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String clip() {
		return AppGlobals.clipboard().getText().toString();
	}

	/** "=" keeps the pair; the history asks what a click does, the saved choice takes the expression back. */
	@Test
	public void clickAsksThenTakesExpressionBack() {
		// Hardware keys: 1+2= calculates and stores a third entry, and space then opens the
		// history parent screen.
		for (int k : new int[] {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_PLUS, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_EQUALS, KeyEvent.KEYCODE_SPACE})
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(HistoryParentActivity.class.getName(), started.getComponent().getClassName());
		Activity parent = Robolectric.buildActivity(HistoryParentActivity.class, started).setup().get();
		Intent back = shadowOf(parent).getResultIntent();
		map = (HashMap) back.getSerializableExtra("hash");
		HistoryActivity h = open("history");
		assertEquals("History (3)", h.getTitle().toString());
		shadowOf(h.getListView()).performItemClick(0);
		AlertDialog d = dialog();
		// Item 1 is saved as click action 2, and it takes the expression back to main.
		shadowOf(d).clickOnItem(1);
		yes(d);
		assertTrue(h.isFinishing());
		assertEquals("2", AppGlobals.prefs.getString("history_click_action", ""));
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, back);
		assertEquals("1+2", ((TextView) main.findViewById(R.id.input)).getText().toString());
	}

	@Test
	public void contextMenuCopiesLocksAndDeletes() {
		HistoryActivity h = open("history");
		// Id 14 copies the result of row 1, which is 3; id 11 copies row 0 as expression = result.
		menu(h, 14, 1);
		assertEquals("3", clip());
		menu(h, 11, 0);
		assertEquals("time:1:30+0:45 = time:2:15", clip());
		// Id 3 opens the comment dialog for row 1. Its neutral button empties the text and leaves
		// the dialog open, and the saved comment is trimmed, so " bill " is copied back as bill.
		menu(h, 3, 1);
		AlertDialog d = dialog();
		EditText text = (EditText) shadowOf(d).getView();
		text.setText("sum");
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals("", text.getText().toString());
		assertTrue(d.isShowing());
		text.setText(" bill ");
		yes(d);
		ListView lv = h.getListView();
		shadowOf(lv).populateItems();
		View locked = lv.getChildAt(1), plain = lv.getChildAt(0);
		assertEquals(View.VISIBLE, locked.findViewById(R.id.locked).getVisibility());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.comment).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.locked).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.comment).getVisibility());

		HistoryActivity lh = open("locked");
		assertEquals("History (1)", lh.getTitle().toString());
		menu(lh, 15, 0);
		assertEquals("bill", clip());
		// Id 4 deletes an ordinary row at once and shows a toast. On the locked tab it asks first,
		// and once the last entry is gone the locked screen finishes.
		menu(h, 4, 0);
		assertEquals("Entry deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(h.isFinishing());
		menu(lh, 4, 0);
		d = dialog();
		assertEquals(1, lh.getListAdapter().getCount());
		yes(d);
		assertTrue(AppGlobals.historyDb.isEmpty());
		assertTrue(lh.isFinishing());
	}

	@Test
	public void lockedExpressionIsTakenForEditing() {
		Cursor c = AppGlobals.historyDb.queryAll();
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		// Locks the first row of queryAll, the time entry, with an empty comment.
		AppGlobals.historyDb.setComment(id, "", true);
		HistoryActivity h = open("locked");
		// Id 5 on the locked tab puts the row id under edit and its expression under data.
		menu(h, 5, 0);
		assertEquals(id, map.get("edit"));
		assertEquals("time:1:30+0:45", map.get("data"));
		AppGlobals.historyDb.update(id, "2+2", "4");
		c = AppGlobals.historyDb.queryLocked();
		assertTrue(c.moveToFirst());
		// The update keeps the lock. The empty comment reads back as null, and column 5 holds a
		// yyyy-MM-dd HH:mm:ss time.
		assertEquals("2+2=4 lock", c.getString(1) + "=" + c.getString(2) + " " + c.getString(4));
		assertTrue(c.isNull(3));
		assertTrue(c.getString(5).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		c.close();
	}

	@Test
	public void optionsCopyListAndDeleteAllKeepLocked() {
		Cursor c = AppGlobals.historyDb.queryAll();
		c.moveToLast();
		AppGlobals.historyDb.setComment(c.getInt(0), "first", true);
		assertEquals("", c.getString(4));
		c.close();
		HistoryActivity h = open("history");
		h.onOptionsItemSelected(new RoboMenuItem(1));
		// Each entry starts after a newline, then comes its comment line if it has one, then
		// expression = result, newest first.
		assertEquals("\ntime:1:30+0:45 = time:2:15\n\nfirst\n1+2 = 3\n", clip());
		h.onOptionsItemSelected(new RoboMenuItem(3));
		yes(dialog());
		// Once confirmed, delete all keeps the locked entry, so one row remains and the screen
		// stays open.
		assertEquals(1, h.getListAdapter().getCount());
		assertFalse(h.isFinishing());
	}
}
