package my.android.calc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import core.AppGlobals;

/**
 * Market button of DonationActivity: opens this app's page in the market.
 */
final class MarketButtonListener implements View.OnClickListener {

	private final Activity activity;

	MarketButtonListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Any failure to start the view, not only a missing market app, ends in a toast rather
		// than a crash.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception ex) {
			// no market app to handle the address
			AppGlobals.showToast(R.string.market_problem);
		}
	}
}
