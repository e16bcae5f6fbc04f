package app.calc.radix;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.dialogs.StartupHelper;
import core.AppGlobals;

/**
 * Buttons and lists of the keyboard's dialogs: 0 and 3 are the "I know" of dialogs 13 and 15, 1
 * and 4 record the checked item, 2 saves it as the percent method.
 */
final class KeyboardDialogListener implements DialogInterface.OnClickListener {

    private final int mode;

    KeyboardDialogListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0:
            StartupHelper.setBooleanPref("state_sqrt_info_disabled");
            break;
        case 2:
            SharedPreferences.Editor e = AppGlobals.prefs.edit();
            // Saves the index that mode 1 or 4 recorded, without the +1 that the customizable
            // buttons use.
            e.putString("percent_method", String.valueOf(KeyboardController.dialogChoice));
            e.commit();
            // Reloads all settings, so the evaluator uses the new method and the preview is
            // recalculated at once.
            AppGlobals.calcEngine.updateInputField(null);
            break;
        case 3:
            StartupHelper.setBooleanPref("state_deg_rad_info_disabled");
            break;
        default:
            // which is the index of the tapped list item.
            KeyboardController.dialogChoice = which;
            break;
        }
    }
}
