package my.android.calc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import my.android.calc.c.b;

public class DonationActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donation);
		// Orientation comes from MainActivity.a_3, so this screen always follows the same
		// orientation setting as the main screen.
		setRequestedOrientation(MainActivity.a_3);
		findViewById(R.id.btn_market).setOnClickListener(new e(this));
		findViewById(R.id.btn_pro_version).setOnClickListener(new f(this));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog creation for every id is handed to b.a with this activity.
		return b.a(this, id);
	}
}
