/*
 * Handles taps on dialog buttons, choosing the work by the action code fixed at construction. The
 * codes cover opening the Pro market page, requesting dialog 12, opening InfoActivity (plain or
 * with a "changelog" data URI), saving the operation-priority choice, and restarting the activity.
 * Actions 0 to 4 cast target to the Activity. Any other code expects target to be another
 * ActionClickListener whose own target is that Activity.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import my.android.calc.InfoActivity;
import my.android.calc.MainActivity;
import my.android.calc.R;

import core.AppGlobals;

final class ActionClickListener implements DialogInterface.OnClickListener {
	
	// target - активити, а для перезапуска (default) - слушатель, создавший этот диалог
	final Object target;
	public final int action;

	@Override
	public final  void onClick(DialogInterface dialog, int which ) {
		switch (action) {
		case 0:
			// открыть страницу Pro версии в маркете
			try {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=my.android.procalc"));
				((Activity)target).startActivity(i);
			} catch (Exception e) {
				AppGlobals.showToast(R.string.market_problem);
			}
			return;
		case 1:
			//подробности
			((Activity)target).showDialog(12);
			return;
		case 2:
			// справка
			((Activity)target).startActivity(new Intent((Activity)target, InfoActivity.class));
			return;
		case 3:
			//Подробности о версии
			((Activity)target).startActivity(new Intent((Activity)target, InfoActivity.class).setData(Uri.parse("changelog")));
			return;
			
		case 4: //Сохранить приоритет операций
			SharedPreferences.Editor e=AppGlobals.prefs.edit();
			
			// The chosen list index is stored inverted: index 0 saves "1" and index 1 saves "0",
			// the value the StartupHelper migration writes when priority was off.
			e.putString("operations_priority", String.valueOf(StartupHelper.operationsPriority == 0 ? 1 : 0));
			e.commit();
			
			// Index 1 turned priority off, so an alert appears whose OK button is an action-5
			// listener wrapping this one, and its default branch restarts the activity.
			if(StartupHelper.operationsPriority == 1) {
				new AlertDialog.Builder((Activity)target).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.dialog_you_know_title)
				.setMessage(R.string.message_oper_priority_disabled)
				.setNegativeButton("OK", new ActionClickListener(5, this))
				.setCancelable(false)
				.show();
			} else {
				AppGlobals.settingsListener.onSettingsChanged();
			}
			
			
			return;
			
		default: {
			// перезапуск активити
			MainActivity.restarting = true;
			Activity a = (Activity)((ActionClickListener)this.target).target;
			// The intent is taken before finish so the new instance starts with the same one.
			Intent i = a.getIntent();
			a.finish();
			a.startActivity(i);
			
		}
			break;

		}
		
	}
	
	public ActionClickListener(int action,Object target) { this.action = action; this.target = target; }


	
}
