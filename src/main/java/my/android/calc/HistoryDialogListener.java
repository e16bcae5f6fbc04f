package my.android.calc;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import core.AppGlobals;
import data.HistoryDb;

/**
 * The history's dialog buttons. Mode 0: an item of the click-action list was checked; 1: Save of
 * that list (stores the choice and runs it); 2: Yes of "delete all" for the tab's rows.
 */
public class HistoryDialogListener implements DialogInterface.OnClickListener {

	private final int mode;
	private final HistoryActivity history;

	public HistoryDialogListener(int mode, HistoryActivity h) {
		this.mode = mode;
		this.history = h;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:
			history.clickAction = which + 1;
			break;
		case 1:
			PreferenceManager.getDefaultSharedPreferences(history).edit()
					.putString("history_click_action", String.valueOf(history.clickAction))
					.commit();
			HistoryDb.clickActionPref = history.clickAction;
			history.performClickAction();
			break;
		case 2:
			AppGlobals.historyDb.deleteAll(history.lockedMode);
			history.reloadList();
			HistoryActivity.finishIfEmpty(history);
			break;
		}
	}
}
