/*
 * Keeps the objects that the screens share for the life of the process: the application context,
 * the default preferences, the calculation engine, the history database, memory, preview, settings
 * listener and display. init must run first, because every helper here reads appContext, and
 * buttonStyle reads prefs. The helpers wrap toasts, string lookup, the clipboard, sharing, e-mail,
 * a main-thread handler and key vibration, so other classes need no context of their own.
 */
package core;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import app.dialogs.StartupHelper;
import data.HistoryDb;
import my.android.calc.R;

/**
 * The objects that the screens share while the process lives. MainActivity fills them.
 */
public final class AppGlobals {

	/** Reloads the engine's and the keyboard's settings after a setting changed. */
	public interface SettingsListener {
		void onSettingsChanged();
	}

	public static Context appContext;
	public static SharedPreferences prefs;
	public static CalcEngine calcEngine;
	public static HistoryDb historyDb;
	public static Memory memory;
	public static ResultPreview preview;
	public static SettingsListener settingsListener;
	static AngleAwareDisplay display;
	private static Handler handler;

	public static void init(Context context, AngleAwareDisplay angleDisplay) {
		Context app = context.getApplicationContext();
		// The history helper is rebuilt only when there is none or the application context differs
		// from the stored one, so repeated init calls reuse one database helper. The comparison
		// has to run before appContext is overwritten below.
		if (historyDb == null || app != appContext)
			historyDb = new HistoryDb(app);
		appContext = app;
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		display = angleDisplay;
	}

	public static void showToast(int resId) {
		showText(getString(resId));
	}

	public static void showError(int resId) {
		// Errors stay up longer (LENGTH_LONG) than the short toasts of showToast, showMessage and
		// showText.
		Toast.makeText(appContext, getString(resId), Toast.LENGTH_LONG).show();
	}

	public static void showMessage(int resId) {
		showText(getString(resId));
	}

	public static void showText(String text) {
		Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
	}

	public static String getString(int resId) {
		return appContext.getString(resId);
	}

	public static ClipboardManager clipboard() {
		return (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public static void shareText(String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		// FLAG_ACTIVITY_NEW_TASK is required because the chooser is started from the application
		// context, not from an activity.
		appContext.startActivity(Intent.createChooser(send, getString(R.string.menuitem_send))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Starts an e-mail to the developer whose subject names the app and its version. */
	public static void sendEmail(Activity activity) {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
				.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mainactivity_label) + " " + StartupHelper.getVersionName(activity));
		// With no app for mailto, startActivity throws, and the user sees a toast instead of a
		// crash.
		try {
			activity.startActivity(mail);
		} catch (Exception e) {
			showToast(R.string.unexpected_problem);
		}
	}

	public static Handler handler() {
		// Created on first use and bound to the main looper, so posted tasks run on the UI thread.
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	public static SQLiteDatabase database() {
		return historyDb.getWritableDatabase();
	}

	public static AngleAwareDisplay currentDisplay() {
		return display;
	}

	/** 0 is the theme that colours the arithmetic keys; "button_style" chooses another. */
	public static int buttonStyle() {
		return Integer.parseInt(prefs.getString("button_style", "0"));
	}

	public static DisplayMetrics displayMetrics() {
		return appContext.getResources().getDisplayMetrics();
	}

	/** A short buzz for a pressed key; a key without a feature gives none. */
	public static void vibrate(int feature) {
		if (feature == 0)
			return;
		Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
		// getSystemService can return null, so the 20 ms buzz is skipped when no vibrator is
		// available.
		if (v != null)
			v.vibrate(20);
	}
}
