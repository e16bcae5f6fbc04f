/*
 * Drives the calculator screen from a key list: the activity is built through its full lifecycle,
 * each label is matched to a keyboard button by a depth-first search, the button gets a touch
 * press, and the main looper is drained before the next key. After the last key it reads the input
 * field and renders the whole window into a PNG.
 */
package my.android.calc;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README, not a test: MainActivity under Robolectric presses the keys
 * whose labels -Dkeys names, prints the input field and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Trimming first keeps leading spaces from producing an empty label; a missing or blank
		// property still yields one empty string, skipped below.
		for (String label : System.getProperty("keys", "").trim().split("\\s+")) {
			if (label.isEmpty())
				continue;
			View key = find(a.findViewById(R.id.keyboard_container), label);
			if (key == null)
				throw new IllegalArgumentException("no key labelled " + label);
			// A press needs both down and up at the same spot; coordinates and times are all zero.
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// Runs queued main-thread work so each press takes effect before the next key and
			// before the field is read.
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("input: " + ((EditText) a.findViewById(R.id.input)).getText());
		View screen = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/**
	 * Walks children in index order and returns the first MyButton whose spec title equals label,
	 * skipping buttons without a spec; returns null when nothing matches.
	 */
	private static View find(View v, String label) {
		if (v instanceof MyButton && ((MyButton) v).spec != null && label.equals(((MyButton) v).spec.getTitle()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}
}
