package my.android.calc;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Binds a history row: the time in the short local form, the lock mark only on locked rows and
 * the comment only when there is one. The other columns are plain text bound by the adapter.
 */
public class HistoryViewBinder implements SimpleCursorAdapter.ViewBinder {

	/** The arguments are the list's context and activity; the binding needs neither. */
	public HistoryViewBinder(Context context, HistoryActivity h) {
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		switch (view.getId()) {
		case R.id.updated:
			((TextView) view).setText(HistoryActivity.formatTimestamp(cursor.getString(columnIndex), true));
			return true;
		case R.id.locked:
		{
			String locked = cursor.getString(columnIndex);
			view.setVisibility(locked != null && locked.length() == 4 ? View.VISIBLE : View.GONE);
			return true;
		}
		case R.id.comment:
			if (cursor.isNull(columnIndex)) {
				view.setVisibility(View.GONE);
				return true;
			}
			view.setVisibility(View.VISIBLE);
			return false;
		default:
			return false;
		}
	}
}
