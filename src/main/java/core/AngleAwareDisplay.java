package core;

import android.widget.TextView;

import app.calc.radix.PanelBase;
import my.android.calc.R;

/**
 * The main screen's display: the keyboard panel it shows and the angle unit mark.
 */
public final class AngleAwareDisplay {

	private final TextView angleUnit;
	private final PanelBase panel;

	public AngleAwareDisplay(TextView angleUnit, PanelBase panel) {
		this.angleUnit = angleUnit;
		this.panel = panel;
	}

	public PanelBase getPanel() {
		return panel;
	}

	/** Shows DEG or RAD as "trigonometric_unit" says ("1" degrees, "0" radians). */
	public void refreshAngleUnit() {
		// A missing setting counts as degrees; any value other than "1" shows RAD.
		boolean degrees = "1".equals(AppGlobals.prefs.getString("trigonometric_unit", "1"));
		angleUnit.setText(degrees ? R.string.angle_deg : R.string.angle_rad);
	}
}
