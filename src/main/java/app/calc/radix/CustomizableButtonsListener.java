package app.calc.radix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import core.AppGlobals;
import my.android.calc.MainActivity;

/**
 * Save of dialog 16: stores the chosen pair of customizable buttons and restarts the screen, so
 * the buttons take the new specs.
 */
final class CustomizableButtonsListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    CustomizableButtonsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1: nothing was checked, so nothing changes.
        if (KeyboardController.dialogChoice < 0)
            return;
        SharedPreferences.Editor e = AppGlobals.prefs.edit();
        // The stored value counts from 1, so the checked item 0 is saved as "1".
        e.putString("customizable_buttons", String.valueOf(KeyboardController.dialogChoice + 1));
        // commit() writes before returning, so the restarted screen reads the new pair.
        e.commit();
        MainActivity.restarting = true;
        // The same intent starts the screen again after finish().
        Intent i = activity.getIntent();
        activity.finish();
        activity.startActivity(i);
    }
}
