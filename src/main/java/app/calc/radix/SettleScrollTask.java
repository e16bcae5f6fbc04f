package app.calc.radix;

import android.widget.HorizontalScrollView;

/**
 * Settles the keyboard scroller on a panel once the smooth scroll has had its time.
 */
final class SettleScrollTask implements Runnable {

    private final HorizontalScrollView scroller;
    private final int x;

    SettleScrollTask(HorizontalScrollView scroller, int x) {
        this.scroller = scroller;
        this.x = x;
    }

    @Override
    public void run() {
        // Jumps only if the scroller is not already at x; y stays 0.
        if (scroller.getScrollX() != x)
            scroller.scrollTo(x, 0);
    }
}
