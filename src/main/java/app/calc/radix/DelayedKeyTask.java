package app.calc.radix;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import core.AppGlobals;

/**
 * A key action run later: 0 repeats the held delete, 1 and 2 put the cursor at the beginning or
 * the end, 3 presses the hot button for the tutorial.
 */
final class DelayedKeyTask implements Runnable {

    private final KeyboardController keyboard;
    private final View view;
    private final int task;

    DelayedKeyTask(KeyboardController keyboard, View view, int task) {
        this.keyboard = keyboard;
        this.view = view;
        this.task = task;
    }

    @Override
    public void run() {
        switch (task) {
        case 0:
            // Repeats while the delete key stays held.
            if (view != null && view.isPressed()) {
                keyboard.eng.deleteBackward();
                // Posts itself again for one delete per 100 ms; the chain stops at the first run
                // after the key is released.
                AppGlobals.handler().postDelayed(this, 100L);
            }
            break;
        case 1:
            keyboard.eng.moveCursorToEdge(true);
            break;
        case 2:
            keyboard.eng.moveCursorToEdge(false);
            break;
        default:
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same instant at 0,0 act as a tap through onTouch; view must
            // not be null here, unlike in task 0.
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
            MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0);
            keyboard.onTouch(view, down);
            keyboard.onTouch(view, up);
            view.setPressed(false);
            // Obtained events go back to the pool once onTouch has had them.
            down.recycle();
            up.recycle();
            break;
        }
    }
}
