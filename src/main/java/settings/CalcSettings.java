package settings;

/**
 * Calculation settings that the keyboard switches while the app runs.
 */
public final class CalcSettings {

	/** How results are shown: 0 decimal, 1 degrees, minutes and seconds (12°30′15″). */
	public static int dmsMode = 0;
}
