package app.calc.radix;

import java.util.HashMap;

import core.AppGlobals;

/*
 * A keyboard panel: the button specs of the active layout by view id.
 */

public abstract class PanelBase {

    /** View id → ButtonSpec of the layout in use; the panel assigns it. */
    protected HashMap activeButtons;

    public abstract void setOrientation(int index);

    public abstract ButtonSpec hotButtonSpec(int index);

    public abstract int hotButtonId();

    public abstract String layoutName();

    public ButtonSpec specForView(int id) {
        // Null for a view without a spec; activeButtons must be assigned first.
        return (ButtonSpec) activeButtons.get(id);
    }

    /** The active spec with the given feature, or null. */
    public ButtonSpec specForFeature(int feature) {
        // HashMap order is unspecified, so with two specs of one feature either may come back.
        for (Object spec : activeButtons.values()) {
            if (spec != null && ((ButtonSpec) spec).feature == feature)
                return (ButtonSpec) spec;
        }
        return null;
    }

    /** Features of a particular panel; this one has none. */
    public boolean handleFeature(int feature) {
        return false;
    }

    /** The text the feature types (item 1 of its array), or null when it types none. */
    public static String featureText(int feature) {
        if (feature == 0)
            return null;
        String[] items = AppGlobals.appContext.getResources().getStringArray(feature);
        // Item 1 is optional; a one-item array types nothing.
        return items.length > 1 ? ButtonSpec.signs(items[1]) : null;
    }
}
