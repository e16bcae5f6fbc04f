package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import core.AppGlobals;

/**
 * The calculation history: one row per "expression = result", with an optional comment and a
 * lock that keeps the row out of "delete all" of the history tab.
 */
public class HistoryDb extends SQLiteOpenHelper {

	private static final String DB_NAME = "history.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "history";

	/**
	 * The columns the history lists read: "locked" is "lock" (four characters) on locked rows and
	 * '' on the others, "updated_local" the local time as "yyyy-MM-dd HH:mm:ss".
	 */
	private static final String[] LIST_COLUMNS = {
		"_id",
		"expression",
		"result",
		"comment",
		"CASE WHEN locked = 1 THEN 'lock' ELSE '' END AS locked",
		"datetime(updated, 'localtime') AS updated_local"
	};

	/** Newest first; rows of the same second by insertion order, the last one first. */
	private static final String ORDER = "updated DESC, _id DESC";

	/** What a click on a history row does: 0 ask, 1 context menu, 2 take expression, 3 take result. */
	public static int clickActionPref = 0;

	/** True while the expression starts with "time:"; the engine keeps it so. */
	public static boolean timeMode = false;

	public HistoryDb(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		clickActionPref = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("history_click_action", "0"));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "expression TEXT, "
				+ "result TEXT, "
				+ "comment TEXT, "
				+ "locked INTEGER NOT NULL DEFAULT 0, "
				+ "updated TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far: nothing to migrate.
	}

	/** Every row, locked ones too, newest first. */
	public Cursor queryAll() {
		return getWritableDatabase().query(TABLE, LIST_COLUMNS, null, null, null, null, ORDER);
	}

	/** The locked rows, newest first. */
	public Cursor queryLocked() {
		return getWritableDatabase().query(TABLE, LIST_COLUMNS, "locked = 1", null, null, null, ORDER);
	}

	public boolean isEmpty() {
		return DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE) == 0;
	}

	public void deleteRecord(int id) {
		getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(id) });
	}

	/** Stores a new unlocked row stamped now; returns its id. */
	public long add(String expression, String result) {
		ContentValues values = new ContentValues();
		values.put("expression", expression);
		values.put("result", result);
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** Replaces a row's expression and result (an edited locked entry) and stamps it now. */
	public void update(int id, String expression, String result) {
		getWritableDatabase().execSQL(
				"UPDATE " + TABLE + " SET expression = ?, result = ?, updated = CURRENT_TIMESTAMP WHERE _id = ?",
				new Object[] { expression, result, id });
	}

	/** Sets the row's comment (null or empty clears it); lock also locks the row. */
	public void setComment(int id, String comment, boolean lock) {
		ContentValues values = new ContentValues();
		if (comment == null || comment.length() == 0)
			values.putNull("comment");
		else
			values.put("comment", comment);
		if (lock)
			values.put("locked", 1);
		getWritableDatabase().update(TABLE, values, "_id = ?", new String[] { String.valueOf(id) });
	}

	/** Deletes every locked row (locked) or every unlocked row. */
	public void deleteAll(boolean locked) {
		getWritableDatabase().delete(TABLE, "locked = ?", new String[] { locked ? "1" : "0" });
	}

	public static boolean isHistoryEmpty() {
		return AppGlobals.historyDb.isEmpty();
	}

	/** value × percent / 100. */
	public static float scale(int percent, float value) {
		return value * percent / 100f;
	}
}
