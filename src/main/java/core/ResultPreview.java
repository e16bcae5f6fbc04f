package core;

import android.view.View;
import android.widget.TextView;

/**
 * The live result under the input field, while "realtime_result_panel" is "2" (the default).
 */
public final class ResultPreview {

	private final TextView view;

	public ResultPreview(TextView view) {
		this.view = view;
	}

	/** Shows the result of the current expression, or hides the panel when the setting is off. */
	public void update() {
		String mode = AppGlobals.prefs == null ? "2" : AppGlobals.prefs.getString("realtime_result_panel", "2");
		if (!"2".equals(mode)) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.setText(AppGlobals.calcEngine == null ? "" : AppGlobals.calcEngine.liveResult());
	}
}
