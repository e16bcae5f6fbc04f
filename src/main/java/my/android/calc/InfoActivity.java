/*
 * Shows the help, FAQ and change-log pages as three swipeable tabs, or just sends an email and
 * closes when started with the data string "email". The two HTML tabs use HtmlTabContentFactory
 * with indexes 0 and 1, and buildHelpUrl picks the asset folder for a page from the current
 * locale. The last selected tab is kept in a static field across instances, and a "changelog" data
 * string opens the third tab instead.
 */
package my.android.calc;

import android.app.ActionBar;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

import core.AppGlobals;
import my.android.calc.view.helper.TabWithSwipeActivity;
import app.dialogs.StartupHelper;

public class InfoActivity extends TabWithSwipeActivity {
	/**
	 * Returns an asset address for a page. It tries the folder for language and country, then the
	 * language alone, then the default html folder, probing each candidate by opening and closing
	 * it. For language de and country AT it checks html-de-rAT first, then html-de. An empty
	 * country still gives a first folder ending in "-r". AppGlobals.appContext must be set.
	 */
	static String buildHelpUrl(String localizedFile) {
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		String dir = "html-" + lang;
		dir += "-r" + (country == null ? "" : country);
		dir += "/" + localizedFile;
		//test if exists
	    AssetManager assetManager = AppGlobals.appContext.getResources().getAssets();
		try {
			assetManager.open(dir).close();
		} catch (IOException e) {
			//in case language-country doesn't exist
			dir = "html-" + lang + "/" + localizedFile;
			try {
				assetManager.open(dir).close();
			} catch (IOException e1) {
				//in case language doesn't exist, fallback to default
				return "file:///android_asset/html/" + localizedFile;
			}
		}
		return "file:///android_asset/" + dir;
	}
	
	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.mainactivity_label);

		if(getIntent().getDataString() != null && 
				getIntent().getDataString().equals("email")) {
			AppGlobals.sendEmail(this);
			finish();
			return;
	    }

        tabHost = getTabHost();
		int brandColor = getResources().getColor(R.color.theme_dark_tab_content_bg);
		tabHost.setBackgroundColor(brandColor);
		
		addInfoTab(tabHost, AppGlobals.getString(R.string.info_help), new HtmlTabContentFactory(this, brandColor, 0));
		addInfoTab(tabHost, AppGlobals.getString(R.string.info_faq), new HtmlTabContentFactory(this, brandColor, 1));
        addInfoTab(tabHost, AppGlobals.getString(R.string.info_changes), new ChangelogTabContentFactory(this));
		
        // initialTab is 0 in a fresh process; otherwise it holds the tab that was showing at the
        // last pause.
        tabHost.setCurrentTab(initialTab);
        
		if(getIntent().getDataString() != null && 
				getIntent().getDataString().equals("changelog")) {
			tabHost.setCurrentTab(2);
	    }
	}

	private static void addInfoTab(TabHost tabHost, String name, 
			TabHost.TabContentFactory contentFactory) {
		
		View tabIndicator = LayoutInflater.from(tabHost.getContext())
				.inflate(R.layout.tab, null);
		TextView title = (TextView) tabIndicator.findViewById(R.id.tabText);
		title.setText(name);
		
		tabHost.addTab(tabHost.newTabSpec(name)
				.setIndicator(tabIndicator)
				.setContent(contentFactory)
				);
	}

	/**
	 * Static, so it outlives this activity and sets the starting tab of the next one.
	 */
	private static int initialTab;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for every item; home also finishes the screen.
		if(item.getItemId() == android.R.id.home)
			finish();
		return false;
	}
	
	@Override
	protected void onPause() {
		// Saved before super.onPause so that the next InfoActivity opens on this tab.
		initialTab = tabHost.getCurrentTab();
		
		StartupHelper.skipNextAutoClean();
		
		super.onPause();
	}

	@Override
	public void onSwipe(int delta) {
		int next = delta + tabHost.getCurrentTab();
		// Swipes that would go past the three tabs are ignored.
		if(next >= 0 && next <= 2)
			tabHost.setCurrentTab(next);
	}
}
