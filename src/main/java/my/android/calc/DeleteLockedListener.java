package my.android.calc;

import android.content.DialogInterface;
import android.database.Cursor;

import core.AppGlobals;

/** Yes of the locked-entry delete confirmation: deletes the row at the list position. */
public class DeleteLockedListener implements DialogInterface.OnClickListener {

	private final HistoryActivity history;
	private final int position;

	public DeleteLockedListener(HistoryActivity h, int position) {
		this.history = h;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Cursor row = (Cursor) history.listView.getItemAtPosition(position);
		AppGlobals.historyDb.deleteRecord(row.getInt(0));
		history.reloadList();
		AppGlobals.showToast(R.string.record_deleted);
		HistoryActivity.finishIfEmpty(history);
	}
}
