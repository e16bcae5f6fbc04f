package my.android.calc;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

/**
 * Content of the Help (which 0) and FAQ (which 1) tabs: the localized HTML asset in a WebView.
 */
public final class HtmlTabContentFactory implements TabHost.TabContentFactory {

	private final Activity activity;
	private final int color;
	private final int which;

	public HtmlTabContentFactory(Activity activity, int color, int which) {
		this.activity = activity;
		this.color = color;
		this.which = which;
	}

	@Override
	public View createTabContent(String tag) {
		WebView webView = new WebView(activity);
		webView.setBackgroundColor(color);
		webView.loadUrl(InfoActivity.buildHelpUrl(which == 0 ? "help.html" : "faq.html"));
		return webView;
	}
}
