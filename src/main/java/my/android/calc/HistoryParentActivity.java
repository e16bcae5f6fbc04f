/*
 * Hosts the two history lists as tabs, the full history first and the locked entries second. Both
 * tabs run HistoryActivity and both get the same parameter map under the "hash" extra. The map is
 * seeded before the tabs are added and is also put in the result intent for the caller.
 * Options-menu calls are forwarded to the HistoryActivity instance whose slot matches the current
 * tab, so tab order must stay aligned with that instances array. The selected tab is saved on
 * pause and restored on creation, and a swipe moves between the two tabs.
 */
package my.android.calc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;

import core.AppGlobals;
import my.android.calc.view.helper.TabWithSwipeActivity;
import app.dialogs.StartupHelper;

public class HistoryParentActivity extends TabWithSwipeActivity {

	private TabHost tabHost;
	/**
	 * "refresh" must start as an Integer because HistoryActivity unboxes it; "res" starts empty
	 * and "edit" starts at 0.
	 */
	private HashMap sharedParams = new HashMap();
	
	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		setTitle(title);
	}
	
	private static void addHistoryTab(
			TabHost tabHost, String name, Intent intent) {
		
		View tabIndicator = LayoutInflater.from(tabHost.getContext())
				.inflate(R.layout.tab, null);
		TextView title = (TextView) tabIndicator.findViewById(R.id.tabText);
		title.setText(name);
		
		tabHost.addTab(tabHost.newTabSpec(name)
				.setIndicator(tabIndicator)
				.setContent(intent)
				);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the global app context the screen closes before any tab is built.
		if(AppGlobals.appContext == null) {
			finish();
			return;
		}
		
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        sharedParams.put("refresh", 0);
        sharedParams.put("res", "");
        sharedParams.put("edit", 0);

        tabHost = getTabHost();
        tabHost.setKeepScreenOn(MainActivity.keepScreenOn);
        tabHost.setBackgroundColor(getResources().getColor(R.color.theme_dark_tab_content_bg));
        
		Intent intent = new Intent(this, HistoryActivity.class);
		intent.setAction("history");
		intent.putExtra("hash", sharedParams);
		addHistoryTab(tabHost,
			AppGlobals.getString(R.string.history_tab_history),
			intent);

		intent = new Intent(this, HistoryActivity.class);
		intent.setAction("locked");
		intent.putExtra("hash", sharedParams);
		addHistoryTab(tabHost, 
				AppGlobals.getString(R.string.history_tab_locked),
				intent);

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    int curTab = prefs.getInt("current_history_tab", 0);
	    // A stored index outside the two tabs falls back to the first tab.
	    if(curTab < 0 || curTab > 1)
	    	curTab = 0;
		tabHost.setCurrentTab(curTab);
        
		// The result intent carries the same map object that the tabs were given.
		Intent i = new Intent();
		i.putExtra("hash", sharedParams);
		setResult(Activity.RESULT_OK, i);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int selectedTab = tabHost.getCurrentTab();
		return HistoryActivity.instances[selectedTab].onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
			// Home closes the screen and returns false; any other item goes to the current tab's
			// list.
			return false;
		}
		int selectedTab = tabHost.getCurrentTab();
		return HistoryActivity.instances[selectedTab].onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		int selectedTab = tabHost.getCurrentTab();
		return HistoryActivity.instances[selectedTab].onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSwipe(int delta) {
		// The delta is added to the current tab index, and the move is ignored when it would leave
		// the range 0 to 1.
		int next = delta + tabHost.getCurrentTab();
		if(next >= 0 && next <= 1)
			tabHost.setCurrentTab(next);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		StartupHelper.skipNextAutoClean();

		// save the current tab
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    // Saved with commit so that the next onCreate can restore this tab.
	    editor.putInt("current_history_tab", tabHost.getCurrentTab());
	    editor.commit();
	}
}
