/*
 * Builds two static tables that map button view ids to ButtonSpec entries for a keypad with digits
 * 0–9 and a–f, the and/or/xor/not operators, memory keys and base and result-mode controls, and
 * handles the features specific to it. The static initializer fills primaryMap first and then
 * builds secondaryMap almost entirely by looking up primaryMap, so both layouts hold the same
 * ButtonSpec objects and a flag changed on one spec shows in both. setMode picks which table is
 * active, and getDefaultFocusId reads that choice. handleFeature opens dialogs, swaps the base,
 * flips 0/1 digits in the editor or inserts a ~ operator, and returns false for anything else.
 */
package app.calc.radix;

import java.util.HashMap;

import my.android.calc.R;
import my.android.calc.CalcUi;

import core.AppGlobals;
import core.EditorSelection;

/**
 * Both maps are static and shared by all instances; the only per-instance state set here is
 * activeMap, which starts on primaryMap.
 */
public final class RadixKeypad extends PanelBase {
    /**
     * Layout for mode 0, keyed by boxed R.id values; entries are read back with casts because the
     * map is raw, and several ids share one spec object, for example b000 and b100 both hold the
     * clear spec.
     */
    private static final HashMap primaryMap = new HashMap();
    /**
     * Layout for any nonzero mode; every entry except b115 is fetched from primaryMap, so it can
     * only be filled after primaryMap is complete.
     */
    private static final HashMap secondaryMap = new HashMap();
    /**
     * Fallback that getButtonConfig returns for every id other than 1, 3, 4 and 5.
     */
    private static final ButtonSpec defaultConfig = new ButtonSpec(R.array.feat_hotbut_info, 0);
    private static final ButtonSpec secondConfig = new ButtonSpec(R.array.feat_second_kbd, R.array.feat_menu);
    private static final ButtonSpec storeConfig = new ButtonSpec(R.array.feat_ms, 0);
    private static final ButtonSpec memorySubtractConfig = new ButtonSpec(R.array.feat_mm, 0);
    private static final ButtonSpec clearMemoryConfig = new ButtonSpec(R.array.feat_mc, 0);

    static {
        secondConfig.longLabel = true;
        Integer keyB000 = Integer.valueOf(R.id.b000);
        ButtonSpec clearSpec = new ButtonSpec(R.array.feat_clear, R.array.feat_mc);
        clearSpec.longLabel = true;
        primaryMap.put(keyB000, clearSpec);
        Integer keyB001 = Integer.valueOf(R.id.b001);
        // Each putSpec call receives the two features, the map, the key to store under and the id
        // of the next button, and its result is used as the key for the following entry; here the
        // base features go under key b001 and the call yields the key used for b002.
        Integer keyB002 = KeypadMaps.putSpec(R.array.feat_base, R.array.feat_base_swap, primaryMap, keyB001, R.id.b002);
        Integer keyB003 = KeypadMaps.putSpec(R.array.feat_res, R.array.feat_resauto, primaryMap, keyB002, R.id.b003);
        ButtonSpec historySpec = new ButtonSpec(R.array.feat_open_his, R.array.feat_get_last_his);
        historySpec.longLabel = true;
        primaryMap.put(keyB003, historySpec);
        Integer keyB004 = Integer.valueOf(R.id.b004);
        Integer keyB010 = KeypadMaps.putSpec(R.array.feat_del, R.array.feat_del_many, primaryMap, keyB004, R.id.b010);
        Integer keyB011 = KeypadMaps.putSpec(R.array.feat_7, 0, primaryMap, keyB010, R.id.b011);
        ButtonSpec eightSpec = new ButtonSpec(R.array.feat_8, R.array.feat_left_br);
        eightSpec.longLabel = true;
        primaryMap.put(keyB011, eightSpec);
        Integer keyB012 = Integer.valueOf(R.id.b012);
        ButtonSpec nineSpec = new ButtonSpec(R.array.feat_9, R.array.feat_right_br);
        nineSpec.longLabel = true;
        primaryMap.put(keyB012, nineSpec);
        Integer keyB013 = Integer.valueOf(R.id.b013);
        Integer keyB014 = KeypadMaps.putSpec(R.array.feat_f, 0, primaryMap, keyB013, R.id.b014);
        ButtonSpec minusSpec = new ButtonSpec(R.array.feat_minus, R.array.feat_div);
        minusSpec.operator = true;
        primaryMap.put(keyB014, minusSpec);
        Integer keyB020 = Integer.valueOf(R.id.b020);
        Integer keyB021 = KeypadMaps.putSpec(R.array.feat_4, R.array.feat_and, primaryMap, keyB020, R.id.b021);
        Integer keyB022 = KeypadMaps.putSpec(R.array.feat_5, R.array.feat_or, primaryMap, keyB021, R.id.b022);
        Integer keyB023 = KeypadMaps.putSpec(R.array.feat_6, R.array.feat_xor, primaryMap, keyB022, R.id.b023);
        Integer keyB024 = KeypadMaps.putSpec(R.array.feat_e, 0, primaryMap, keyB023, R.id.b024);
        ButtonSpec plusSpec = new ButtonSpec(R.array.feat_plus, R.array.feat_mul);
        plusSpec.operator = true;
        primaryMap.put(keyB024, plusSpec);
        // Read this chain from the innermost call outward: feat_1 is placed at b030, feat_2 at
        // b031, feat_3 at b032, d at b033, hotbut_info at b034, 0 at b040, a at b041, b at b042, c
        // at b043 and result at b044, and the final returned key b100 receives the same clear spec
        // stored at b000.
        primaryMap.put(KeypadMaps.putSpec(R.array.feat_result, 0, primaryMap,
                KeypadMaps.putSpec(R.array.feat_c, 0, primaryMap,
                KeypadMaps.putSpec(R.array.feat_b, 0, primaryMap,
                KeypadMaps.putSpec(R.array.feat_a, 0, primaryMap,
                KeypadMaps.putSpec(R.array.feat_0, R.array.feat_0000, primaryMap,
                KeypadMaps.putSpec(R.array.feat_hotbut_info, 0, primaryMap,
                KeypadMaps.putSpec(R.array.feat_d, 0, primaryMap,
                KeypadMaps.putSpec(R.array.feat_3, R.array.feat_not, primaryMap,
                KeypadMaps.putSpec(R.array.feat_2, 0, primaryMap,
                KeypadMaps.putSpec(R.array.feat_1, R.array.feat_1111, primaryMap, Integer.valueOf(R.id.b030), R.id.b031),
                R.id.b032), R.id.b033), R.id.b034), R.id.b040), R.id.b041), R.id.b042), R.id.b043), R.id.b044),
                R.id.b100), (ButtonSpec) primaryMap.get(keyB000));
        // b101 and b102 reuse the base and result-mode spec objects already stored at b001 and
        // b002 rather than new copies.
        primaryMap.put(Integer.valueOf(R.id.b101), (ButtonSpec) primaryMap.get(keyB001));
        Integer keyB102 = Integer.valueOf(R.id.b102);
        primaryMap.put(keyB102, (ButtonSpec) primaryMap.get(keyB002));
        // to_left is placed at b103 and to_right at b104, and the returned key b110 then takes the
        // inv spec.
        Integer keyB110 = KeypadMaps.putSpec(R.array.feat_to_right, R.array.feat_to_end, primaryMap,
                KeypadMaps.putSpec(R.array.feat_to_left, R.array.feat_to_begin, primaryMap, Integer.valueOf(R.id.b103), R.id.b104), R.id.b110);
        ButtonSpec invSpec = new ButtonSpec(R.array.feat_inv, 0);
        invSpec.accent = true;
        primaryMap.put(keyB110, invSpec);
        ButtonSpec leftBracketSpec = new ButtonSpec(R.array.feat_left_br, R.array.feat_open_br);
        leftBracketSpec.longLabel = true;
        primaryMap.put(Integer.valueOf(R.id.b111), leftBracketSpec);
        ButtonSpec rightBracketSpec = new ButtonSpec(R.array.feat_right_br, R.array.feat_close_all_br);
        rightBracketSpec.longLabel = true;
        primaryMap.put(Integer.valueOf(R.id.b112), rightBracketSpec);
        ButtonSpec divSpec = new ButtonSpec(R.array.feat_div, R.array.feat_exp_div);
        divSpec.operator = true;
        divSpec.accent = true;
        divSpec.longLabel = true;
        primaryMap.put(Integer.valueOf(R.id.b113), divSpec);
        ButtonSpec memoryRecallSpec = new ButtonSpec(R.array.feat_mr, R.array.feat_ms);
        memoryRecallSpec.accent = true;
        primaryMap.put(Integer.valueOf(R.id.b114), memoryRecallSpec);
        ButtonSpec andSpec = new ButtonSpec(R.array.feat_and, 0);
        andSpec.operator = true;
        andSpec.accent = true;
        primaryMap.put(Integer.valueOf(R.id.b120), andSpec);
        ButtonSpec orSpec = new ButtonSpec(R.array.feat_or, 0);
        orSpec.operator = true;
        orSpec.accent = true;
        primaryMap.put(Integer.valueOf(R.id.b121), orSpec);
        ButtonSpec xorSpec = new ButtonSpec(R.array.feat_xor, 0);
        xorSpec.operator = true;
        xorSpec.accent = true;
        primaryMap.put(Integer.valueOf(R.id.b122), xorSpec);
        ButtonSpec mulSpec = new ButtonSpec(R.array.feat_mul, R.array.feat_exp_mul);
        mulSpec.operator = true;
        mulSpec.accent = true;
        mulSpec.longLabel = true;
        primaryMap.put(Integer.valueOf(R.id.b123), mulSpec);
        ButtonSpec memoryPlusSpec = new ButtonSpec(R.array.feat_mp, R.array.feat_mm);
        memoryPlusSpec.accent = true;
        primaryMap.put(Integer.valueOf(R.id.b124), memoryPlusSpec);
        // feat_1 is placed at b130 and a spec with both features 0 goes at b131, leaving key b132
        // for the not spec.
        Integer keyB132 = KeypadMaps.putSpec(0, 0, primaryMap,
                KeypadMaps.putSpec(R.array.feat_1, R.array.feat_1111, primaryMap, Integer.valueOf(R.id.b130), R.id.b131), R.id.b132);
        ButtonSpec notSpec = new ButtonSpec(R.array.feat_not, R.array.feat_not_exp);
        notSpec.operator = true;
        notSpec.accent = true;
        primaryMap.put(keyB132, notSpec);
        ButtonSpec changeSignSpec = new ButtonSpec(R.array.feat_minus, R.array.feat_change_sign);
        changeSignSpec.operator = true;
        changeSignSpec.longLabel = true;
        primaryMap.put(Integer.valueOf(R.id.b133), changeSignSpec);
        // prim_kbd goes at b134, 0 at b140 and a spec with both features 0 at b141; the returned
        // key b142 takes powSpec.
        Integer keyB142 = KeypadMaps.putSpec(0, 0, primaryMap,
                KeypadMaps.putSpec(R.array.feat_0, R.array.feat_0000, primaryMap,
                KeypadMaps.putSpec(R.array.feat_prim_kbd, R.array.feat_menu, primaryMap, Integer.valueOf(R.id.b134), R.id.b140), R.id.b141), R.id.b142);
        ButtonSpec powSpec = new ButtonSpec(R.array.feat_pow, 0);
        powSpec.operator = true;
        powSpec.accent = true;
        // keyboard is set only on this spec in this keypad.
        powSpec.keyboard = 1;
        primaryMap.put(keyB142, powSpec);
        ButtonSpec addSpec = new ButtonSpec(R.array.feat_plus, 0);
        addSpec.operator = true;
        primaryMap.put(Integer.valueOf(R.id.b143), addSpec);
        primaryMap.put(Integer.valueOf(R.id.b144), new ButtonSpec(R.array.feat_result, 0));
        // second layout, mostly reusing the specs of the primary layout
        secondaryMap.put(keyB000, (ButtonSpec) primaryMap.get(keyB000));
        secondaryMap.put(keyB001, (ButtonSpec) primaryMap.get(keyB010));
        secondaryMap.put(keyB002, (ButtonSpec) primaryMap.get(keyB011));
        secondaryMap.put(keyB003, (ButtonSpec) primaryMap.get(keyB012));
        secondaryMap.put(keyB004, (ButtonSpec) primaryMap.get(keyB001));
        secondaryMap.put(Integer.valueOf(R.id.b005), (ButtonSpec) primaryMap.get(keyB002));
        secondaryMap.put(Integer.valueOf(R.id.b006), (ButtonSpec) primaryMap.get(keyB003));
        secondaryMap.put(Integer.valueOf(R.id.b007), (ButtonSpec) primaryMap.get(keyB004));
        secondaryMap.put(keyB010, (ButtonSpec) primaryMap.get(keyB024));
        secondaryMap.put(keyB011, (ButtonSpec) primaryMap.get(keyB020));
        secondaryMap.put(keyB012, (ButtonSpec) primaryMap.get(keyB021));
        secondaryMap.put(keyB013, (ButtonSpec) primaryMap.get(keyB022));
        secondaryMap.put(Integer.valueOf(R.id.b014), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b033)));
        secondaryMap.put(Integer.valueOf(R.id.b015), (ButtonSpec) primaryMap.get(keyB023));
        secondaryMap.put(Integer.valueOf(R.id.b016), (ButtonSpec) primaryMap.get(keyB013));
        secondaryMap.put(Integer.valueOf(R.id.b017), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b034)));
        secondaryMap.put(keyB020, (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b040)));
        secondaryMap.put(keyB021, (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b030)));
        secondaryMap.put(keyB022, (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b031)));
        secondaryMap.put(keyB023, (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b032)));
        secondaryMap.put(keyB024, (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b041)));
        secondaryMap.put(Integer.valueOf(R.id.b025), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b042)));
        secondaryMap.put(Integer.valueOf(R.id.b026), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b043)));
        secondaryMap.put(Integer.valueOf(R.id.b027), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b044)));
        secondaryMap.put(Integer.valueOf(R.id.b100), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b100)));
        secondaryMap.put(Integer.valueOf(R.id.b101), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b111)));
        secondaryMap.put(keyB102, (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b112)));
        secondaryMap.put(Integer.valueOf(R.id.b103), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b110)));
        secondaryMap.put(Integer.valueOf(R.id.b104), (ButtonSpec) primaryMap.get(keyB001));
        secondaryMap.put(Integer.valueOf(R.id.b105), (ButtonSpec) primaryMap.get(keyB102));
        secondaryMap.put(Integer.valueOf(R.id.b106), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b103)));
        secondaryMap.put(Integer.valueOf(R.id.b107), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b104)));
        secondaryMap.put(Integer.valueOf(R.id.b110), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b120)));
        secondaryMap.put(Integer.valueOf(R.id.b111), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b121)));
        secondaryMap.put(Integer.valueOf(R.id.b112), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b122)));
        secondaryMap.put(Integer.valueOf(R.id.b113), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b132)));
        secondaryMap.put(Integer.valueOf(R.id.b114), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b113)));
        // A fresh spec instead of the one at primary b133: it carries accent but not longLabel, so
        // it must stay separate so that b133 keeps its own flags.
        ButtonSpec negateSpec = new ButtonSpec(R.array.feat_minus, R.array.feat_change_sign);
        negateSpec.accent = true;
        negateSpec.operator = true;
        secondaryMap.put(Integer.valueOf(R.id.b115), negateSpec);
        secondaryMap.put(Integer.valueOf(R.id.b116), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b114)));
        secondaryMap.put(Integer.valueOf(R.id.b117), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b134)));
        secondaryMap.put(Integer.valueOf(R.id.b120), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b140)));
        secondaryMap.put(Integer.valueOf(R.id.b121), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b130)));
        secondaryMap.put(Integer.valueOf(R.id.b122), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b141)));
        secondaryMap.put(Integer.valueOf(R.id.b123), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b142)));
        secondaryMap.put(Integer.valueOf(R.id.b124), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b123)));
        secondaryMap.put(Integer.valueOf(R.id.b125), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b143)));
        secondaryMap.put(Integer.valueOf(R.id.b126), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b124)));
        secondaryMap.put(Integer.valueOf(R.id.b127), (ButtonSpec) primaryMap.get(Integer.valueOf(R.id.b144)));
    }

    /**
     * A new keypad always starts on the primary layout until setMode is called.
     */
    public RadixKeypad() {
        this.activeMap = primaryMap;
    }

    @Override
    public final ButtonSpec getButtonConfig(int id) {
        // Ids 1, 3, 4 and 5 select the second-keyboard, store, memory-subtract and clear-memory
        // specs; 0, 2 and any other value, negatives included, fall back to defaultConfig.
        if (id != 1) {
            if (id != 3) {
                if (id != 4) {
                    return id != 5 ? defaultConfig : clearMemoryConfig;
                }
                return memorySubtractConfig;
            }
            return storeConfig;
        }
        return secondConfig;
    }

    @Override
    public final int getDefaultFocusId() {
        // Both answers point at the same spec: primary b034 holds the hotbut_info spec, and
        // secondary b017 was filled with primaryMap's b034 entry, so focus lands on that key in
        // either layout.
        return this.activeMap == primaryMap ? R.id.b034 : R.id.b017;
    }

    @Override
    public final String getKeypadName() {
        return "radix";
    }

    @Override
    public final boolean handleFeature(int feature) {
        // Only the inv case uses this flag; it records whether any digit was flipped so the
        // rejection message can be shown.
        boolean replaced = false;
        switch (feature) {
            case R.array.feat_base:
                // The numbers passed to showDialog select which dialog the activity opens; base
                // uses 3 and result mode uses 4.
                AppGlobals.activity.showDialog(3);
                return true;
            case R.array.feat_base_swap:
                CalcUi.swapBase();
                return true;
            case R.array.feat_inv:
                EditorSelection selection = AppGlobals.editor.getSelection();
                // With no selection, the range is widened one character to the left so the
                // character just before the caret is the one flipped; at position 0 nothing is
                // widened, the loop below does not run, and the message is shown.
                if (selection.start == selection.end) {
                    int start = selection.start;
                    if (start > 0) {
                        selection.start = start - 1;
                    }
                }
                // Worked case: text "1010" with the caret at 4 widens to 3..4, the '0' at index 3
                // becomes '1' and the text reads "1011"; characters other than '0' and '1' in the
                // range are left as they are.
                for (int pos = selection.start; pos < selection.end; pos++) {
                    char charAt = AppGlobals.editor.getText().charAt(pos);
                    if (charAt == '0') {
                        // Each replacement swaps one character for one character, so the text
                        // length stays the same and pos and selection.end remain valid for the
                        // rest of the loop.
                        AppGlobals.editor.getText().replace(pos, pos + 1, String.valueOf('1'));
                        replaced = true;
                    } else if (charAt == '1') {
                        AppGlobals.editor.getText().replace(pos, pos + 1, String.valueOf('0'));
                        replaced = true;
                    }
                }
                // Reached when the range held no '0' or '1' at all, for example a selection of
                // "A7".
                if (!replaced) {
                    AppGlobals.showMessage(R.string.inv_not_accepted);
                }
                // Returns true even after showing the message, so the feature counts as handled
                // either way.
                return true;
            case R.array.feat_not_exp:
                // prepareInsert runs before the ~ is inserted, keeping the same order as any other
                // insertion through the editor.
                AppGlobals.editor.prepareInsert();
                AppGlobals.editor.insert("~");
                return true;
            case R.array.feat_res:
                AppGlobals.activity.showDialog(4);
                return true;
            case R.array.feat_resauto:
                // Switches result mode to 0 with the second argument set to true.
                CalcUi.setResultMode(0, true);
                return true;
            // Any feature not listed here returns false, leaving it unhandled by this keypad.
            default:
                return false;
        }
    }

    @Override
    public final void setMode(int mode) {
        // Only mode 0 selects the primary layout; any other value, including negatives, selects
        // the secondary one.
        this.activeMap = mode == 0 ? primaryMap : secondaryMap;
    }
}
