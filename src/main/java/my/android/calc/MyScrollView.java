package my.android.calc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The scroller of the two keyboard panels. A slide ends on the nearer panel; with sliding off
 * the user cannot scroll it, only the keyboard's own switch keys do.
 */
public class MyScrollView extends HorizontalScrollView {

	public boolean slidingEnabled = true;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With sliding off, the scroller never takes a touch away from the keys.
		return slidingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return false;
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int w = getWidth();
			// Past half the width the slide settles on the second panel at x = width, else on the
			// first; width 480 and scrollX 250 end at 480.
			smoothScrollTo(getScrollX() > w / 2 ? w : 0, 0);
		}
		return handled;
	}

	/** A key's touch that the slide took over: the key lets go and the scroller gets the event. */
	public void forwardTouch(View v, MotionEvent event) {
		v.setPressed(false);
		onTouchEvent(event);
	}
}
