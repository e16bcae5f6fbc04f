package my.android.calc;

import android.app.Activity;
import android.view.View;

/**
 * Pro button of DonationActivity: shows the Pro version dialog (12), whose Buy button opens the
 * Pro page.
 */
final class ProVersionButtonListener implements View.OnClickListener {

	private final Activity activity;

	ProVersionButtonListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// A managed dialog: the activity builds it for id 12 on the first show and reuses it after
		// that.
		activity.showDialog(12);
	}
}
