/*
 * Opens the market details page for the given component's package when a dialog button is tapped.
 * Both modes build the same intent: mode 0 serves the rating button and other values serve the
 * new-version prompt built in StartupHelper.
 */
package app.dialogs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import my.android.calc.R;

import core.AppGlobals;

final class MarketClickListener implements DialogInterface.OnClickListener {

	final Activity activity;
	final ComponentName component;
	public final int mode;

	@Override
	public  final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0: // оценить приложение в маркете
				try {
					// Any exception from startActivity, such as no installed app handling market:
					// links, becomes a toast instead of reaching the dialog.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + component.getPackageName())));
				} catch (Exception e_download) {
					AppGlobals.showToast(R.string.market_problem);
				}
			return;
			
		default: // открыть страницу приложения в маркете для обновления

			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + component.getPackageName())));
			} catch (Exception e_download) {
				AppGlobals.showToast(R.string.market_problem);
			}
			
			return; 
		}
		
	}
	
	public MarketClickListener(ComponentName component,Activity activity,int mode) { this.component = component; this.activity = activity; this.mode = mode; }
	
}
