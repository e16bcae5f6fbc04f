package my.android.calc;

import android.content.DialogInterface;
import android.widget.EditText;

import core.AppGlobals;

/** OK of the comment dialog: stores the typed comment (and the lock when asked) and reloads. */
public class CommentDialogListener implements DialogInterface.OnClickListener {

	private final HistoryActivity history;
	private final EditText editText;
	private final boolean lock;
	private final int id;

	public CommentDialogListener(HistoryActivity h, EditText editText, boolean lock, int id) {
		this.history = h;
		this.editText = editText;
		this.lock = lock;
		this.id = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppGlobals.historyDb.setComment(id, editText.getText().toString().trim(), lock);
		history.reloadList();
	}
}
