package core;

import android.widget.TextView;

import java.math.BigDecimal;

import my.android.calc.R;

/**
 * The calculator's memory (MS, MR, M+, M−, MC). The value is kept in the preferences, so it
 * outlives a restart of the screen.
 */
public final class Memory {

	private final TextView mark;
	private BigDecimal value;

	public Memory(TextView mark) {
		this.mark = mark;
		String saved = AppGlobals.prefs.getString("memory_value", null);
		value = saved == null ? null : new BigDecimal(saved);
	}

	public boolean isEmpty() {
		return value == null;
	}

	/** The value as the engine writes it; grouped for messages, plain for typing. */
	public String format(boolean grouped) {
		return CalcEngine.formatValue(value, grouped);
	}

	public void add(BigDecimal v) {
		if (v == null)
			return;
		store(value == null ? v : value.add(v));
	}

	public void store(BigDecimal v) {
		value = v;
		AppGlobals.prefs.edit().putString("memory_value", v.toString()).commit();
	}

	public void clearValue() {
		value = null;
		AppGlobals.prefs.edit().remove("memory_value").commit();
		refreshDisplay();
	}

	/** The M mark shows while the memory holds a value. */
	public void refreshDisplay() {
		mark.setText(isEmpty() ? "" : AppGlobals.getString(R.string.memory_mark));
	}
}
