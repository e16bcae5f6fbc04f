package core;

import android.database.Cursor;

/**
 * Reads a row's column by name.
 */
public final class CursorColumns {

	/** The column's text in the cursor's current row, or null for SQL NULL. */
	public static String columnValue(Object cursor, String column) {
		Cursor c = (Cursor) cursor;
		int pos = c.getColumnIndex(column);
		return c.isNull(pos) ? null : c.getString(pos);
	}
}
