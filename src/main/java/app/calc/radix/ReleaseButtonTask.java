package app.calc.radix;

import my.android.calc.MyButton;

/**
 * Releases the hot button that applyHotButton showed pressed.
 */
final class ReleaseButtonTask implements Runnable {

    private final MyButton button;

    ReleaseButtonTask(MyButton button, int delay) {
        this.button = button;
    }

    @Override
    public void run() {
        // Only the pressed look changes; no click is sent.
        button.setPressed(false);
    }
}
