package my.android.calc;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Content of the Changes tab: the text of the changelog.txt asset, scrollable, in light colours
 * for the dark tab background.
 */
public final class ChangelogTabContentFactory implements TabHost.TabContentFactory {

	private static final int TEXT_COLOR = 0xFFE8E8E8;

	private final Activity activity;

	public ChangelogTabContentFactory(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View createTabContent(String tag) {
		TextView text = new TextView(activity);
		text.setTextColor(TEXT_COLOR);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setText(readChangelog());

		ScrollView scroll = new ScrollView(activity);
		scroll.addView(text);
		return scroll;
	}

	/** The asset's text, or the "unexpected problem" message when it cannot be read. */
	private String readChangelog() {
		InputStream in = null;
		try {
			in = activity.getAssets().open("changelog.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return activity.getString(R.string.unexpected_problem);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to read
				}
			}
		}
	}
}
