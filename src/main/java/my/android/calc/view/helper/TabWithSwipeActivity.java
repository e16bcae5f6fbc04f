package my.android.calc.view.helper;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A TabActivity that turns a horizontal fling anywhere on the screen into a tab change. The
 * touch events still reach the views below, so the tab contents scroll as usual.
 */
public abstract class TabWithSwipeActivity extends TabActivity {

	/** Shortest horizontal path of a swipe, in dp. */
	private static final int SWIPE_MIN_DISTANCE_DP = 80;

	private GestureDetector gestureDetector;

	/**
	 * Called after a horizontal swipe.
	 * @param delta +1 for a swipe to the left (next tab), -1 for a swipe to the right
	 */
	public abstract void onSwipe(int delta);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, new SwipeListener());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only watches. Every event still goes on to the normal dispatch. The null
		// check covers touches that arrive before onCreate.
		if (gestureDetector != null)
			gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** Accepts a fling that is mostly horizontal, long enough and fast enough. */
	private final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Either event can be null when the detector did not see the gesture's down event.
			if (e1 == null || e2 == null)
				return false;
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// On a density-2 screen, 80 dp is 160 px.
			float minDistance = SWIPE_MIN_DISTANCE_DP * getResources().getDisplayMetrics().density;
			// Twice the system's minimum fling speed, so slow drags do not change the tab.
			int minVelocity = 2 * ViewConfiguration.get(TabWithSwipeActivity.this).getScaledMinimumFlingVelocity();
			// Twice as wide as high, so a vertical scroll of the content never changes the tab.
			if (Math.abs(dx) < minDistance || Math.abs(dx) < 2 * Math.abs(dy)
					|| Math.abs(velocityX) < minVelocity)
				return false;
			// A fling to the left gives a negative dx and asks for the next tab.
			onSwipe(dx < 0 ? 1 : -1);
			return true;
		}
	}
}
