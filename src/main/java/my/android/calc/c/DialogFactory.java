/*
 * Builds a dialog for an id by asking three helpers in turn and returning the first non-null one;
 * only then are its own ids 1 and 8 tried, and any other id gives null. An id that one of the
 * helpers answers never reaches the switch below.
 */
package my.android.calc.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import app.calc.radix.KeyboardController;
import app.dialogs.StartupHelper;
import core.AppGlobals;
import my.android.calc.R;

/**
 * Builds every dialog the screens show by id.
 */
public final class DialogFactory {

	public static Dialog createDialog(Activity activity, int id) {
		Dialog d = StartupHelper.createInfoDialog(activity, id);
		if (d == null)
			d = StartupHelper.createProVersionDialog(activity, id);
		if (d == null)
			d = KeyboardController.createDialog(activity, id);
		if (d != null)
			return d;

		switch (id) {
		case 1:
			// what the hot button does
			return new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.dialog_you_know_title)
					.setMessage(R.string.dialog_hot_button_message)
					.setPositiveButton("OK", null)
					.create();
		case 8: {
			// use the volume keys to move the cursor? The answer is asked once.
			DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both buttons share this listener and only the positive one means yes; the
					// answer is saved with the ASK_ key set and is copied into
					// KeyboardController.useVolumeButtons so it takes effect at once.
					boolean use = which == DialogInterface.BUTTON_POSITIVE;
					AppGlobals.prefs.edit().putBoolean("use_volume_buttons", use)
							.putBoolean("ASK_use_volume_buttons", true).commit();
					KeyboardController.useVolumeButtons = use;
				}
			};
			// Not cancelable, so the dialog closes only through Yes or No and an answer is always
			// stored.
			return new AlertDialog.Builder(activity).setTitle(R.string.title_volume_buttons)
					.setMessage(R.string.dialog_volume_buttons_message)
					.setPositiveButton(R.string.yes, answer)
					.setNegativeButton(R.string.no, answer)
					.setCancelable(false)
					.create();
		}
		default:
			return null;
		}
	}
}
