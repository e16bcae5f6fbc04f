package my.android.calc;

import android.view.View;
import android.widget.EditText;

/** Clear of the comment dialog: empties the field and leaves the dialog open. */
public class ClearCommentListener implements View.OnClickListener {

	private final EditText editText;

	public ClearCommentListener(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		editText.setText("");
	}
}
