package my.android.calc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import my.android.calc.c.DialogFactory;

public class DonationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donation);
		// Orientation comes from MainActivity.screenOrientation, so this screen always follows the
		// same orientation setting as the main screen.
		setRequestedOrientation(MainActivity.screenOrientation);
		findViewById(R.id.btn_market).setOnClickListener(new MarketButtonListener(this));
		findViewById(R.id.btn_pro_version).setOnClickListener(new ProVersionButtonListener(this));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog creation for every id is handed to DialogFactory.createDialog with this activity.
		return DialogFactory.createDialog(this, id);
	}
}
