/*
 * Runs start-up bookkeeping for the main activity: first-run setup, per-version settings
 * migration, timed reminder dialogs and clearing a stale expression. It also builds the dialogs
 * those steps request by id. handleStartup passes ids to showDialog, and createInfoDialog and
 * createProVersionDialog build AlertDialogs for the same ids, wired to the listener classes.
 * Version name and code live in the activity's private preferences, everything else in
 * AppGlobals.prefs. Static flags keep state between calls within one process.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.DecimalFormatSymbols;
import java.util.Calendar;

import my.android.calc.MainActivity;
import my.android.calc.MyButton;
import my.android.calc.R;

import core.CalcEngine;
import core.AppGlobals;

public final class StartupHelper {
	
	/**
	 * Set by skipNextAutoClean and cleared by the next autoCleanExpression call, so it suppresses
	 * one check only.
	 */
	private static boolean skipAutoClean = false;
	/**
	 * Once true it stays true for the process, so the reminder checks in handleStartup run once
	 * per process rather than on each activity creation.
	 */
	private static boolean startupChecked = false;
	/**
	 * Index chosen in the priority dialog: reset to 0 when that dialog is built, updated by
	 * PriorityClickListener, read by ActionClickListener action 4.
	 */
	static int operationsPriority;
	
	
	public static void setBooleanPref(String s) {
		SharedPreferences.Editor editor = AppGlobals.prefs.edit();
		editor.putBoolean(s, true);
		editor.commit();
	}
	
	
	/**
	 * Saves the running version name and code for handleStartup to compare on later starts; if the
	 * package lookup fails the code is saved as 0, so every migration threshold applies at the
	 * next version change.
	 */
	private static void saveVersionInfo(Activity activity) {
		int versionCode = 0;
		SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
		editor.putString("ver", getVersionName(activity));
		
		try {
			ComponentName component = new ComponentName(activity,MainActivity.class);
			PackageInfo info_pack=activity.getPackageManager().getPackageInfo(component.getPackageName(),0);
			versionCode = info_pack.versionCode;
		} catch(PackageManager.NameNotFoundException e1) { }
		
		
		editor.putInt("ver_code", versionCode);
		editor.commit();
	}
	
	public static void saveLastCreatedTime() {
		SharedPreferences.Editor editor = AppGlobals.prefs.edit();
		editor.putLong("time_last_created_main_activity", System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Clears the input when the app was last opened longer ago than the expression_auto_clean
	 * setting, and records the current time as the new last-opened time.
	 */
	public static void autoCleanExpression() {
		if(AppGlobals.prefs == null) return;
		
		final long old_time_last_created = AppGlobals.prefs.getLong("time_last_created_main_activity", 0);
		final long current_time = System.currentTimeMillis();
		
		// Проверяем время последнего создания главного экрана.
		// Если запускаем текущее приложение не в первый раз, то предыдущее время будет иметь ненулевое значение
		// В этот же момент новое время последнего запуска приложения сохраняем в настройках
		SharedPreferences.Editor editor = AppGlobals.prefs.edit();
		if(editor == null) return;
		// The new time is written before the comparison, which still uses the value read above, so
		// each call measures against the previous launch.
		editor.putLong("time_last_created_main_activity", current_time);
		editor.commit();
		
		// Очищаем поле ввода, если давно не пользовались приложением
		
		// настройка expression_auto_clean задаётся в минутах
		if(AppGlobals.prefs.contains("expression_auto_clean") && !skipAutoClean) {
			// The setting is minutes as a string: "30" gives 30 × 60 × 1000 = 1,800,000 ms.
			// Cleaning happens when now minus that interval is later than the previous launch.
			// With no stored launch (0), any positive interval triggers it, and 0 disables it.
			long auto_clean_expr_time = Integer.parseInt(AppGlobals.prefs.getString("expression_auto_clean", "30")) * 60 * 1000;
	
			// проверяем, не прошло ли с последнего запуска приложения больше времени, чем указано в настройках
			if(auto_clean_expr_time > 0 && current_time - auto_clean_expr_time > old_time_last_created) {
				// очищаем поле ввода
				if(AppGlobals.calcEngine != null) {
					AppGlobals.calcEngine.clearExpression(false);
					AppGlobals.calcEngine.refresh();
				}
			}
		}
		else {
			// Reached when the setting is absent or a skip was requested, so a pending skip is
			// consumed here.
			skipAutoClean = false;
		}
	}
	
	/**
	 * Показывает диалоги при запуске приложения и переносит настройки старых версий
	 * @param activity - текущая активити
	 */
	public static void handleStartup(Activity activity) {
		
		// Holds only "ver" and "ver_code"; the other keys used here are in AppGlobals.prefs.
		SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
		if(preferences == null) return;
		
		// First run needs both the saved version and the install time to be missing; if only one
		// is missing, the version check below runs instead.
		if(!preferences.contains("ver") && AppGlobals.prefs != null && !AppGlobals.prefs.contains("time_installation")) {
			// первый запуск приложения
			SharedPreferences.Editor editor = AppGlobals.prefs.edit();
			editor.putLong("time_installation", Calendar.getInstance().getTimeInMillis());
			
			// Separators follow the device locale: a comma decimal separator sets the fraction
			// separator to "," and separators[2] to "."; failing that, a comma grouping separator
			// selects grouping mode "2".
			DecimalFormatSymbols deSymbols = DecimalFormatSymbols.getInstance();
			
			if(deSymbols.getDecimalSeparator() == ',') {
				editor.putString("fraction_part_separator", ",");
				CalcEngine.decimalSeparator = ',';
				CalcEngine.separators[2] = ".";
				
			} else if(deSymbols.getGroupingSeparator() == ',') {
				editor.putString("digit_grouping_separator", "2");
				CalcEngine.groupingSeparatorMode = 2;
			}
			
			editor.commit();
			
			activity.showDialog(17);
			activity.showDialog(0);
			
			saveVersionInfo(activity);
		}
		else {
			// приложение уже запускалось
			// проверяем версию предыдущего запуска и выводим инфо - окна
			String s_current_ver = getVersionName(activity);
			
			// Если версии не совпадают
			if(!preferences.getString("ver", "").equals(s_current_ver)) {
				// A missing code reads as 0, so every migration runs. The checks are separate ifs
				// applied in ascending order: for example, old code 10310 runs only the 10313 and
				// 10322 steps.
				int old_ver_code = preferences.getInt("ver_code", 0);
				
				if(old_ver_code < 20) {
					SharedPreferences.Editor editor = AppGlobals.prefs.edit();
					editor.remove("search_button_usage");
					editor.remove("INFO_radix_info");
					editor.remove("show_info_panel");
					editor.commit();
				}
				
				if(old_ver_code < 10309) {
					
					// True, which is also the default when absent, becomes "5" lines; false
					// becomes "1".
					boolean allow_multiline = AppGlobals.prefs.getBoolean("allow_multiline", true);
					SharedPreferences.Editor editor = AppGlobals.prefs.edit();
					editor.remove("allow_multiline");
					editor.putString("allow_count_lines", allow_multiline ? "5" : "1");
					editor.putBoolean("percent_method_asked", true);
					editor.commit();
					// calcEngine must already exist here, since it is called without a check.
					AppGlobals.calcEngine.updateInputField(null);
				}
				
				if(old_ver_code < 10313) {
					
					boolean use_operations_priority = AppGlobals.prefs.getBoolean("use_operations_priority", true);
					SharedPreferences.Editor editor = AppGlobals.prefs.edit();
					editor.remove("use_operations_priority");
					// True, the default, becomes "1", the same value action 4 writes for list
					// index 0.
					editor.putString("operations_priority", use_operations_priority ? "1" : "0");
					editor.commit();
					AppGlobals.calcEngine.updateInputField(null);
				}
				
				if(old_ver_code < 10322) {
					// удалим устаревшее поле в preferences
					SharedPreferences.Editor editor = AppGlobals.prefs.edit();
					boolean show_longpress_marking = AppGlobals.prefs.getBoolean("show_longpress_marking", true);
					editor.remove("show_longpress_marking");
					editor.putString("show_buttons_upper_labels", show_longpress_marking ? "1" : "0");
					
					// Marks MyButton's upper labels as not initialized, so the new
					// show_buttons_upper_labels value is picked up.
					MyButton.upperLabelsInitialized = false;
					
					if("3".equals(AppGlobals.prefs.getString("allow_count_lines", "nothing")))
						editor.putString("allow_count_lines", "5");
					editor.commit();
					AppGlobals.calcEngine.updateInputField(null);
				}
				
				
				// показать диалог о покупке приложения
				// и диалог о новых возможностях в версии
				activity.showDialog(12);
				// Every version change requests the Pro offer (12) and then the what's-new dialog
				// (2).
				activity.showDialog(2);
				
				// следующая проверка новой версии через год
				putTimePref("time_to_check_new_version", System.currentTimeMillis() + 31104000000L);
				// через полгода покажим немного о покупке версии
				putTimePref("time_to_propose_pro_version",   System.currentTimeMillis() + 15552000000L);
				
				
				// сохраняем версию приложения
				saveVersionInfo(activity);
			}
			
		}
		
		// при первом запуске в очередном сеансе приложения
		// проверяем, не пора ли напомнить о новой версии и о Pro версии
		if(!startupChecked) {
			startupChecked = true;
			long l = getTimePref("time_to_check_new_version");
			// A reminder fires once its due time has passed. A stored 0, as right after first
			// install, shows nothing but schedules the next one. 31,104,000,000 ms is 360 days,
			// and the Pro reminder's 15,552,000,000 ms is 180 days.
			if(l <= System.currentTimeMillis()) {
				// показать информацию о появлении новой версии
				
				if(l > 0) {
					activity.showDialog(103);
				}
				
				// через год еще раз напомнить
				putTimePref("time_to_check_new_version", System.currentTimeMillis() + 31104000000L);
			}
			
			l = getTimePref("time_to_propose_pro_version");
			if(l <= System.currentTimeMillis()) {
				// показать информацию о покупке
				
				if(l > 0) {
					activity.showDialog(12);
				}
				// через полгода еще раз напомнить
				putTimePref("time_to_propose_pro_version", System.currentTimeMillis() + 15552000000L);
			}
			
		}
		
	}
	
	/**
	 * Times are epoch milliseconds kept in AppGlobals.prefs.
	 */
	public static void putTimePref(String name, long value) {
		SharedPreferences.Editor e = AppGlobals.prefs.edit();
		e.putLong(name, value);
		e.commit();
	}
	
	/**
	 * Builds non-cancelable Pro dialogs: 12 has a buy button opening the market page, and 14 has a
	 * details button requesting dialog 12. Any other id returns null.
	 */
	public static android.app.AlertDialog createProVersionDialog(Activity activity, int whichToCreate) {
		
		AlertDialog.Builder adb;
		
		switch (whichToCreate) {
		case 12: {
			
			adb = new AlertDialog.Builder(activity);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setTitle(R.string.dialog_pro_version_title);
			adb.setMessage(R.string.message_news_pro);
			adb.setNegativeButton(R.string.menuitem_buy, new ActionClickListener(0, activity));
			adb.setPositiveButton(R.string.close, null);
			
			break;
		}
		case 14: {
			adb = new AlertDialog.Builder(activity);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setTitle(R.string.dialog_pro_version_title);
			adb.setMessage(R.string.message_pro_version_only);
			
			adb.setNegativeButton(R.string.close, null);
			
			adb.setPositiveButton(R.string.button_details, new ActionClickListener(1, activity));
			
			break;
		}
		default:
			return null;
		}
		
		return adb.setCancelable(false).create();
	}
	
	/**
	 * Builds informational dialogs for ids 0, 2, 17 and 103 and returns null for any other id.
	 */
	public static android.app.AlertDialog createInfoDialog(Activity activity, int whichToCreate) { // Диалоги c информацией
		
		AlertDialog.Builder adb;
		
		switch (whichToCreate) {
			case 0:
				// приветствие при первом запуске приложения
				adb = new AlertDialog.Builder(activity);
				adb.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dialog_welcome_title)
				.setMessage(R.string.text_dialog_welcome)
				.setPositiveButton("OK", null)
				
				.setNegativeButton(R.string.menuitem_help, new ActionClickListener(2, activity))
				;
				break;

			case 2:
				// сообщение о том, что изменился номер версии
				ComponentName cn = new ComponentName(activity, MainActivity.class);
				adb = new AlertDialog.Builder(activity);
				adb.setIcon(android.R.drawable.ic_dialog_info);
				adb.setTitle(activity.getResources().getString(R.string.version_label) + " " + StartupHelper.getVersionName(activity));
				adb.setMessage(R.string.text_news_when_just_updated);
				adb.setPositiveButton("OK", null);
				
				adb.setNeutralButton(R.string.button_rate, new MarketClickListener(cn, activity, 0));
				
				adb.setNegativeButton(R.string.button_details, new ActionClickListener( 3, activity));
				
				break;

			case 17: {
				
				// Resetting here keeps the shared value equal to the preselected item, so pressing
				// Save without a tap stores the index-0 choice.
				operationsPriority = 0;
				
				// Not cancelable, so the dialog closes only through Save, which runs action 4.
				adb = new AlertDialog.Builder(activity)
				.setTitle(R.string.title_operations_priority)
				
				.setCancelable(false)
				
				.setPositiveButton(R.string.save, new ActionClickListener(4, activity))
				
				.setSingleChoiceItems(R.array.entries_operations_priority, operationsPriority, new PriorityClickListener())
				
				.setCancelable(false);
				
				break;
			}
			case 103:
				// предложить проверить новую версию приложения в маркете
				ComponentName cn_ = new ComponentName(activity, MainActivity.class);
				adb = new AlertDialog.Builder(activity);
				adb.setIcon(android.R.drawable.ic_dialog_alert);
				adb.setTitle(R.string.dialog_check_new_version_title);
				adb.setMessage(R.string.dialog_check_new_version_body);
				adb.setPositiveButton(R.string.button_market, new MarketClickListener(cn_, activity, 1));
				adb.setNegativeButton(R.string.close, null);
				
				break;
				
			default:
				return null;
		}
		
		return adb.create();
	}
	
	public static long getTimePref(String name) {
		// A missing key reads as 0, which handleStartup treats as never scheduled.
		return AppGlobals.prefs.getLong(name, 0);
	}
	
	
	/**
	 * Возвращает версию приложения
	 * @param context
	 * @return имя версии или "-", если пакет не найден
	 */
	public static String getVersionName(Context context) {
		// The ComponentName for MainActivity supplies this app's own package name.
		try {
			ComponentName component = new ComponentName(context,MainActivity.class);
			PackageInfo info_pack=context.getPackageManager().getPackageInfo(component.getPackageName(),0);
			return info_pack.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "-";
		}
	}


	/**
	 * Only the next autoCleanExpression call is affected.
	 */
	public static void skipNextAutoClean() {
		skipAutoClean = true;
		
	}
	
}
