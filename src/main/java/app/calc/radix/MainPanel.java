package app.calc.radix;

import java.util.HashMap;

import my.android.calc.R;

/*
 * Keyboard panel instance.
 */

public final class MainPanel extends PanelBase {

    /**
     * Maps a view id to its ButtonSpec. Several ids share one instance (b100 and b000, and every
     * landscape entry), so setting a flag on a spec affects each id that refers to it.
     */
    private static final HashMap portraitButtons = new HashMap();
    private static final HashMap landscapeButtons = new HashMap();

    private static final ButtonSpec
            secondKeyboard,
            hotButtonInfo,
            memoryStore,
            memoryAdd,
            memoryClear;

    static {
        hotButtonInfo = new ButtonSpec(R.array.feat_hotbut_info, 0);

        secondKeyboard = new ButtonSpec(R.array.feat_second_kbd, R.array.feat_menu);
        secondKeyboard.longLabel = true;

        memoryStore = new ButtonSpec(R.array.feat_ms, 0);
        memoryAdd = new ButtonSpec(R.array.feat_mm, 0);
        memoryClear = new ButtonSpec(R.array.feat_mc, 0);

        ButtonSpec spec = new ButtonSpec(R.array.feat_clear, R.array.feat_mc);
        spec.longLabel = true;
        // The spec objects from here on are built once per class load; each new ButtonSpec is
        // stored before the variable is reused, so the next assignment does not disturb the entry
        // just put.
        portraitButtons.put(R.id.b000, spec);

        spec = new ButtonSpec(R.array.feat_left_br, R.array.feat_open_br);
        spec.longLabel = true;
        spec.keyboard = 1;
        portraitButtons.put(R.id.b001, spec);

        spec = new ButtonSpec(R.array.feat_right_br, R.array.feat_close_all_br);
        spec.longLabel = true;
        spec.keyboard = 1;
        portraitButtons.put(R.id.b002, spec);

        spec = new ButtonSpec(R.array.feat_open_his, R.array.feat_get_last_his);
        spec.longLabel = true;
        portraitButtons.put(R.id.b003, spec);

        // each link() stores a button under the given id and returns the next id
        Integer id = KeyLinker.link(R.array.feat_8, 0, portraitButtons,
                KeyLinker.link(R.array.feat_7, 0, portraitButtons,
                        KeyLinker.link(R.array.feat_del, R.array.feat_del_many, portraitButtons, R.id.b004, R.id.b010),
                        R.id.b011), R.id.b012);
        // KeyLinker.link returns the id after the last one it filled, so this spec lands on that
        // returned id and not a hard-coded one; reordering or dropping a link call moves it.
        spec = new ButtonSpec(R.array.feat_9, R.array.feat_000000000);
        spec.longLabel = true;
        portraitButtons.put(id, spec);

        spec = new ButtonSpec(R.array.feat_div, R.array.feat_exp_div);
        spec.appendsToResult = true;
        spec.longLabel = true;
        portraitButtons.put(R.id.b013, spec);

        id = KeyLinker.link(R.array.feat_5, 0, portraitButtons,
                KeyLinker.link(R.array.feat_4, 0, portraitButtons,
                        KeyLinker.link(R.array.feat_custbut_info, 0, portraitButtons, R.id.b014, R.id.b020),
                        R.id.b021), R.id.b022);
        spec = new ButtonSpec(R.array.feat_6, R.array.feat_000000);
        spec.longLabel = true;
        portraitButtons.put(id, spec);

        spec = new ButtonSpec(R.array.feat_mul, R.array.feat_exp_mul);
        spec.appendsToResult = true;
        spec.longLabel = true;
        portraitButtons.put(R.id.b023, spec);

        id = KeyLinker.link(R.array.feat_1, 0, portraitButtons,
                KeyLinker.link(R.array.feat_custbut_info, 0, portraitButtons, R.id.b024, R.id.b030),
                R.id.b031);
        spec = new ButtonSpec(R.array.feat_2, R.array.feat_00);
        spec.longLabel = true;
        portraitButtons.put(id, spec);

        spec = new ButtonSpec(R.array.feat_3, R.array.feat_000);
        spec.longLabel = true;
        portraitButtons.put(R.id.b032, spec);

        spec = new ButtonSpec(R.array.feat_minus, R.array.feat_change_sign);
        spec.appendsToResult = true;
        spec.longLabel = true;
        portraitButtons.put(R.id.b033, spec);

        id = KeyLinker.link(R.array.feat_0, 0, portraitButtons,
                KeyLinker.link(R.array.feat_hotbut_info, 0, portraitButtons, R.id.b034, R.id.b040),
                R.id.b041);
        spec = new ButtonSpec(R.array.feat_dot, R.array.feat_pow10);
        spec.longLabel = true;
        portraitButtons.put(id, spec);

        spec = new ButtonSpec(R.array.feat_percent, 0);
        spec.keyboard = 1;
        portraitButtons.put(R.id.b042, spec);

        spec = new ButtonSpec(R.array.feat_plus, 0);
        spec.appendsToResult = true;
        portraitButtons.put(R.id.b043, spec);

        spec = new ButtonSpec(R.array.feat_result, 0);
        spec.longLabel = true;
        portraitButtons.put(R.id.b044, spec);

        // The clear key is shared by both top rows, so b100 is the same object as b000, not a
        // copy.
        portraitButtons.put(R.id.b100, portraitButtons.get(R.id.b000));

        spec = new ButtonSpec(R.array.feat_mr, R.array.feat_ms);
        spec.keyboard = 1;
        portraitButtons.put(R.id.b101, spec);

        id = KeyLinker.link(R.array.feat_hyp, R.array.feat_cot, portraitButtons,
                KeyLinker.link(R.array.feat_to_right, R.array.feat_to_end, portraitButtons,
                        KeyLinker.link(R.array.feat_to_left, R.array.feat_to_begin, portraitButtons,
                                KeyLinker.link(R.array.feat_mp, R.array.feat_mm, portraitButtons, R.id.b102, R.id.b103),
                                R.id.b104), R.id.b110), R.id.b111);
        spec = new ButtonSpec(R.array.feat_deg, R.array.feat_to_deg);
        spec.hotAssignable = true;
        portraitButtons.put(id, spec);

        spec = new ButtonSpec(R.array.feat_rad, R.array.feat_to_rad);
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b112, spec);

        spec = new ButtonSpec(R.array.feat_sqrt, R.array.feat_cbrt);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b113, spec);

        spec = new ButtonSpec(R.array.feat_dms, R.array.feat_dms_mode);
        spec.appendsToResult = true;
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b114, spec);

        spec = new ButtonSpec(R.array.feat_sin, R.array.feat_asin);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b120, spec);

        spec = new ButtonSpec(R.array.feat_cos, R.array.feat_acos);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b121, spec);

        spec = new ButtonSpec(R.array.feat_tan, R.array.feat_atan);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b122, spec);

        spec = new ButtonSpec(R.array.feat_pow, R.array.feat_1_x);
        spec.appendsToResult = true;
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b123, spec);

        spec = new ButtonSpec(R.array.feat_time, 0);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b124, spec);

        spec = new ButtonSpec(R.array.feat_const_e, R.array.feat_exp);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b130, spec);

        spec = new ButtonSpec(R.array.feat_const_pi, R.array.feat_acot);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b131, spec);

        spec = new ButtonSpec(R.array.feat_int, R.array.feat_round);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b132, spec);

        spec = new ButtonSpec(R.array.feat_factorial, 0);
        spec.appendsToResult = true;
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b133, spec);

        id = KeyLinker.link(R.array.feat_prim_kbd, R.array.feat_menu, portraitButtons, R.id.b134, R.id.b140);
        spec = new ButtonSpec(R.array.feat_ln, 0);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(id, spec);

        spec = new ButtonSpec(R.array.feat_lg, R.array.feat_lb);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b141, spec);

        spec = new ButtonSpec(R.array.feat_abs, R.array.feat_mod);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        portraitButtons.put(R.id.b142, spec);

        // A second percent and result spec, separate from b042 and b044, so their flags can differ
        // per row.
        spec = new ButtonSpec(R.array.feat_percent, 0);
        spec.keyboard = 1;
        portraitButtons.put(R.id.b143, spec);

        spec = new ButtonSpec(R.array.feat_result, 0);
        spec.longLabel = true;
        portraitButtons.put(R.id.b144, spec);

        // The landscape layout is a remap of portrait specs onto a denser grid. Every portrait id
        // read here must already be filled above, or HashMap.get returns null and the slot is left
        // empty.
        landscapeButtons.put(R.id.b000, portraitButtons.get(R.id.b000));
        landscapeButtons.put(R.id.b001, portraitButtons.get(R.id.b010));
        landscapeButtons.put(R.id.b002, portraitButtons.get(R.id.b011));
        landscapeButtons.put(R.id.b003, portraitButtons.get(R.id.b012));
        landscapeButtons.put(R.id.b004, portraitButtons.get(R.id.b001));
        landscapeButtons.put(R.id.b005, portraitButtons.get(R.id.b002));
        landscapeButtons.put(R.id.b006, portraitButtons.get(R.id.b003));
        landscapeButtons.put(R.id.b007, portraitButtons.get(R.id.b004));

        landscapeButtons.put(R.id.b010, portraitButtons.get(R.id.b041));
        landscapeButtons.put(R.id.b011, portraitButtons.get(R.id.b020));
        landscapeButtons.put(R.id.b012, portraitButtons.get(R.id.b021));
        landscapeButtons.put(R.id.b013, portraitButtons.get(R.id.b022));
        landscapeButtons.put(R.id.b014, portraitButtons.get(R.id.b013));
        landscapeButtons.put(R.id.b015, portraitButtons.get(R.id.b033));
        landscapeButtons.put(R.id.b016, portraitButtons.get(R.id.b014));
        landscapeButtons.put(R.id.b017, portraitButtons.get(R.id.b034));

        landscapeButtons.put(R.id.b020, portraitButtons.get(R.id.b040));
        landscapeButtons.put(R.id.b021, portraitButtons.get(R.id.b030));
        landscapeButtons.put(R.id.b022, portraitButtons.get(R.id.b031));
        landscapeButtons.put(R.id.b023, portraitButtons.get(R.id.b032));
        landscapeButtons.put(R.id.b024, portraitButtons.get(R.id.b023));
        landscapeButtons.put(R.id.b025, portraitButtons.get(R.id.b043));
        landscapeButtons.put(R.id.b026, portraitButtons.get(R.id.b024));
        landscapeButtons.put(R.id.b027, portraitButtons.get(R.id.b044));

        landscapeButtons.put(R.id.b100, portraitButtons.get(R.id.b132));
        landscapeButtons.put(R.id.b101, portraitButtons.get(R.id.b110));
        landscapeButtons.put(R.id.b102, portraitButtons.get(R.id.b111));
        landscapeButtons.put(R.id.b103, portraitButtons.get(R.id.b112));
        landscapeButtons.put(R.id.b104, portraitButtons.get(R.id.b101));
        landscapeButtons.put(R.id.b105, portraitButtons.get(R.id.b102));
        landscapeButtons.put(R.id.b106, portraitButtons.get(R.id.b103));
        landscapeButtons.put(R.id.b107, portraitButtons.get(R.id.b104));

        landscapeButtons.put(R.id.b110, portraitButtons.get(R.id.b131));
        landscapeButtons.put(R.id.b111, portraitButtons.get(R.id.b120));
        landscapeButtons.put(R.id.b112, portraitButtons.get(R.id.b121));
        landscapeButtons.put(R.id.b113, portraitButtons.get(R.id.b122));
        landscapeButtons.put(R.id.b114, portraitButtons.get(R.id.b113));
        landscapeButtons.put(R.id.b115, portraitButtons.get(R.id.b133));
        landscapeButtons.put(R.id.b116, portraitButtons.get(R.id.b114));
        landscapeButtons.put(R.id.b117, portraitButtons.get(R.id.b134));

        landscapeButtons.put(R.id.b120, portraitButtons.get(R.id.b130));
        landscapeButtons.put(R.id.b121, portraitButtons.get(R.id.b140));
        landscapeButtons.put(R.id.b122, portraitButtons.get(R.id.b141));
        landscapeButtons.put(R.id.b123, portraitButtons.get(R.id.b142));
        landscapeButtons.put(R.id.b124, portraitButtons.get(R.id.b123));

        // The landscape percent key gets its own spec because it is marked hotAssignable, while the
        // portrait percent specs are not.
        spec = new ButtonSpec(R.array.feat_percent, 0);
        spec.keyboard = 1;
        spec.hotAssignable = true;
        landscapeButtons.put(R.id.b125, spec);

        landscapeButtons.put(R.id.b126, portraitButtons.get(R.id.b124));
        landscapeButtons.put(R.id.b127, portraitButtons.get(R.id.b144));
    }

    /*
     * Buttons placed into the customizable slots
     */

    private static final int[][] customizableButtonIds = {
            {R.id.b101, R.id.b102},
            {R.id.b103, R.id.b104},
            {R.id.b113, R.id.b123},
            {R.id.b143, R.id.b123},
            {R.id.b120, R.id.b121},
            {R.id.b120, R.id.b131},
            {R.id.b140, R.id.b130},
            {R.id.b111, R.id.b112},
            {R.id.b114, R.id.b131},
            {R.id.b124, R.id.b123}};

    /**
     * Row currently placed, or -1 before any placement. Static, so every MainPanel shares it.
     */
    private static int lastSlot = -1;
    /**
     * The hotAssignable flags of the two placed specs as they were before rotateSlot cleared them,
     * index 0 for the first of the pair and 1 for the second.
     */
    private static boolean[] savedFlags = new boolean[2];

    // Puts the buttons of the selected slot pair into the two customizable positions.
    public static void rotateSlot() {
        int slot = KeyboardController.customizableButtons;
        // customizableButtons is treated as 1-based: value 1 selects row 0 of customizableButtonIds,
        // so a value equal to lastSlot + 1 means the pair is already placed and nothing is touched.
        if (slot - 1 != lastSlot) {
            int[][] buttonIds = customizableButtonIds;
            // lastSlot is -1 only before the first placement, when no flags have been saved yet;
            // restoring then would write the initial false values of savedFlags over real specs.
            if (lastSlot != -1) {
                // restore the flags of the previously placed buttons
                ((ButtonSpec) portraitButtons.get(buttonIds[lastSlot][0])).hotAssignable = savedFlags[0];
                ((ButtonSpec) portraitButtons.get(buttonIds[lastSlot][1])).hotAssignable = savedFlags[1];
            }
            lastSlot = slot - 1;
            // A slot number past the table, e.g. 11 with ten rows, falls back to row 0 instead of
            // indexing out of bounds. A value of 0 or below would give a negative index, so
            // callers must pass at least 1.
            if (lastSlot >= buttonIds.length) {
                lastSlot = 0;
            }
            // The specs are shared objects, not copies: the same ButtonSpec stays under its own id
            // and is also placed in the custom positions, so clearing hotAssignable below changes it
            // in both places until the next rotation restores it.
            ButtonSpec spec0 = (ButtonSpec) portraitButtons.get(buttonIds[lastSlot][0]);
            ButtonSpec spec1 = (ButtonSpec) portraitButtons.get(buttonIds[lastSlot][1]);
            // The flags must be saved before they are cleared, because the restore step on the
            // next rotation writes these values back.
            savedFlags[0] = spec0.hotAssignable;
            savedFlags[1] = spec1.hotAssignable;
            spec0.hotAssignable = false;
            spec1.hotAssignable = false;
            // b014 and b024 in the portrait layout and b016 and b026 in the landscape layout are
            // the two customizable positions; the static block seeds them with custbut_info links,
            // which stay there until the first rotation.
            portraitButtons.put(R.id.b014, spec0);
            portraitButtons.put(R.id.b024, spec1);
            landscapeButtons.put(R.id.b016, spec0);
            landscapeButtons.put(R.id.b026, spec1);
        }
    }

    /*
     * Panel interface implementation
     */

    public MainPanel() {
        // A new panel always starts on the portrait layout, whatever mode an earlier instance had.
        activeButtons = portraitButtons;
    }

    @Override
    public final ButtonSpec hotButtonSpec(int index) {
        // Indexes 1, 3, 4 and 5 have their own specs; 0, 2 and every other value fall back to
        // hotButtonInfo, so this never returns null.
        switch (index) {
        case 1:
            return secondKeyboard;
        case 3:
            return memoryStore;
        case 4:
            return memoryAdd;
        case 5:
            return memoryClear;
        default:
            return hotButtonInfo;
        }
    }

    @Override
    public final int hotButtonId() {
        // The toggle lives at b034 in the portrait layout and at b017 in the landscape one,
        // matching where the static block put the same spec in each map.
        return activeButtons == portraitButtons? R.id.b034: R.id.b017;
    }

    @Override
    public final String layoutName() {
        return "main";
    }

    @Override
    public final void setOrientation(int index) {
        // Only 0 selects the portrait layout; any other index selects the landscape one.
        activeButtons = index == 0? portraitButtons: landscapeButtons;
    }
}
