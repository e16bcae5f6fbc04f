package my.android.calc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import app.calc.radix.ButtonSpec;
import core.AppGlobals;

/**
 * A keyboard button: draws its spec's label, and the long-press feature's label small above it
 * when upper labels show.
 */
public class MyButton extends Button {

	public ButtonSpec spec;

	public static int altTextColor;
	/** Label size in percent of the text size. */
	public static int textSizeShift = 100;
	public static boolean showUpperLabels = true;
	public static boolean showAllUpperLabels = true;
	/** Cleared when the upper-label setting changed under the keyboard; the next draw reads it. */
	public static boolean upperLabelsInitialized = true;

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (spec == null) {
			super.onDraw(canvas);
			return;
		}
		// The setting is read on the next draw: "0" hides upper labels, "2" shows them on every
		// key, any other value only on keys with longLabel.
		if (!upperLabelsInitialized) {
			String str = AppGlobals.prefs.getString("show_buttons_upper_labels", "2");
			showUpperLabels = !"0".equals(str);
			showAllUpperLabels = "2".equals(str);
			upperLabelsInitialized = true;
		}
		Paint paint = getPaint();
		paint.setTextAlign(Paint.Align.CENTER);
		// Example: text size 40 and textSizeShift 80 give a label size of 32, and the upper label
		// then gets 45% of that, 14.4.
		float size = getTextSize() * textSizeShift / 100;
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;

		String upper = showUpperLabels && (showAllUpperLabels || spec.longLabel) ? ButtonSpec.label(spec.longFeature) : null;
		if (upper != null) {
			paint.setTextSize(size * 0.45f);
			paint.setColor(altTextColor != 0 ? altTextColor : getCurrentTextColor());
			canvas.drawText(upper, x, getHeight() * 0.3f, paint);
			// With an upper label at 30% of the height, the main label moves down to 55% so the
			// two do not overlap.
			y = getHeight() * 0.55f;
		}
		paint.setTextSize(size);
		paint.setColor(getCurrentTextColor());
		String title = spec.getTitle();
		// Ascent is negative, so subtracting half of ascent plus descent centres the glyphs
		// vertically on y.
		canvas.drawText(title, x, y - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
