package app.calc.radix;

import core.AppGlobals;

/*
 * What a keyboard button does: its feature, the feature of its long press and the flags the
 * keyboard reads.
 */

public final class ButtonSpec {

    /** Setting "use_divmult_labels": true shows and types ÷ and ×, false / and *. */
    public static boolean mathSigns = true;

    /**
     * 0 means no feature: label() gives null and AppGlobals.vibrate() gives no buzz.
     */
    public final int feature;
    public final int longFeature;
    /** The upper label shows even when only some upper labels show. */
    public boolean longLabel;
    /** 1 scrolls back to the primary keyboard after the press, 0 stays. */
    public int keyboard;
    /** An operator that continues from a shown result. */
    public boolean appendsToResult;
    /** A second-keyboard function that moves into the hot-button slot. */
    public boolean hotAssignable;

    public ButtonSpec(int feature, int longFeature) {
        this.feature = feature;
        this.longFeature = longFeature;
    }

    public String getTitle() {
        return label(feature);
    }

    /** The label of a feature (item 0 of its array), or null for no feature. */
    public static String label(int feature) {
        if (feature == 0)
            return null;
        // The feature is a string-array resource id; item 0 is the label, item 1 the typed text
        // that PanelBase.featureText reads.
        return signs(AppGlobals.appContext.getResources().getStringArray(feature)[0]);
    }

    static String signs(String text) {
        // Only ÷ and × are swapped; every other sign shows as stored.
        return mathSigns ? text : text.replace('\u00F7', '/').replace('\u00D7', '*');
    }
}
