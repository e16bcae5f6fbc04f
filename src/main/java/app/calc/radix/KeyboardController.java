package app.calc.radix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.LightingColorFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;

import app.dialogs.StartupHelper;
import core.AngleAwareDisplay;
import core.AppGlobals;
import core.CalcEngine;
import core.CursorColumns;
import core.EditorSelection;
import data.HistoryDb;
import my.android.calc.HistoryActivity;
import my.android.calc.HistoryParentActivity;
import my.android.calc.MainActivity;
import my.android.calc.MyButton;
import my.android.calc.MyScrollView;
import my.android.calc.R;
import settings.CalcSettings;

/**
 * Wires the calculator keyboard buttons to their features and scrolls
 * between the primary and secondary keyboard panels.
 */
public final class KeyboardController implements View.OnLongClickListener, View.OnTouchListener {

  // Hot-button mode (setting "hotbut_usage").
  private static int hotButtonMode;

  // Default for moveUsedToHotButton; true in hot-button mode 0.
  private static boolean hotButtonFollowsUsage;

  // Whether a used button is moved into the hot-button slot.
  private static boolean moveUsedToHotButton = true;

  // Setting "customizable_buttons".
  public static int customizableButtons = 1;

  // Setting "swap_c_hist".
  public static boolean swapHistoryButton;

  // Setting "bottom_buttons_layout".
  public static String bottomButtonsLayout = "zdc";

  // Setting "use_volume_buttons".
  public static boolean useVolumeButtons = true;

  // Mirrors setting allow_keyboard_sliding.
  private static boolean keyboardSliding = true;

  // Checked item of the single-choice dialogs.
  static int dialogChoice;

  // Set to true if the long click has already performed a feature.
  private boolean keyLongClick = false;
  private Runnable deleteRunnable = null;

  // Keyboard character → button spec.
  private HashMap<Character, ButtonSpec> keyMap = new HashMap<Character, ButtonSpec>();

  // Reference to the Activity hosting this keyboard.
  private final Activity activity;

  // Handle to the calculation engine.
  final CalcEngine eng;

  // Current button-feature mapping source.
  private PanelBase panel;

  // Display width in pixels; the width of one keyboard panel.
  private final int screenWidth;

  // true if the display is in landscape mode.
  private boolean landscape;

  // Cached resource IDs and colours for themed keyboard buttons.
  private int     clearBackgroundRes;
  private int     arithmeticBackgroundRes;
  private int     clearTextColor;
  private int     arithmeticTextColor;
  private int     equalTextColor;
  private int     equalBackgroundRes;
  private boolean aboveArithmeticInclude;


  public KeyboardController(Activity activity, CalcEngine engine, View v) {
    this.activity = activity;
    eng = engine;

    panel = AppGlobals.currentDisplay().getPanel();

    // Define current layout orientation (0=portrait, 1=landscape).
    screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    // A width smaller than the height counts as portrait; a square display counts as landscape.
    int orientation = screenWidth < activity.getWindowManager().getDefaultDisplay().getHeight() ? 0 : 1;
    panel.setOrientation(orientation);

    landscape = orientation == 1;

    loadSettings(null);

    // If the inflated layout belongs to the other orientation, switch the panel to it.
    // b005 is looked for only in portrait and b030 only in landscape. Finding one means the
    // inflated layout belongs to the other orientation, so the panel follows the layout, not the
    // display.
    if ((!landscape && activity.findViewById(R.id.b005) != null) ||
        (landscape && activity.findViewById(R.id.b030) != null)) {
      panel.setOrientation(landscape ? 0 : 1);
    }

    // Define current theme colors
    clearBackgroundRes = 0;
    arithmeticBackgroundRes = 0;

    TypedValue tv = new TypedValue();
    if (activity.getTheme().resolveAttribute(R.attr.calcButtonAltTextColor, tv, true))
      MyButton.altTextColor = activity.getResources().getColor(tv.resourceId);

    if (activity.getTheme().resolveAttribute(R.attr.calcButtonClearTextColor, tv, true))
      clearTextColor = activity.getResources().getColor(tv.resourceId);

    if (activity.getTheme().resolveAttribute(R.attr.calcButtonArithmeticTextColor, tv, true))
      arithmeticTextColor = activity.getResources().getColor(tv.resourceId);

    if (activity.getTheme().resolveAttribute(R.attr.calcButtonClearBackground, tv, true))
      clearBackgroundRes = tv.resourceId;

    if (activity.getTheme().resolveAttribute(R.attr.calcButtonArithmeticBackground, tv, true))
      arithmeticBackgroundRes = tv.resourceId;


    if (activity.getTheme().resolveAttribute(R.attr.calcButtonEqualTextColor, tv, true))
      equalTextColor = activity.getResources().getColor(tv.resourceId);

    if (activity.getTheme().resolveAttribute(R.attr.calcButtonEqualBackground, tv, true))
      equalBackgroundRes = tv.resourceId;

    if (activity.getTheme().resolveAttribute(R.attr.calcButtonAboveArithmeticInclude, tv, false))
      aboveArithmeticInclude = (tv.data != 0);

    // A missing attribute gives 100. The delete-icon padding below adjusts by 100 minus this
    // value.
    MyButton.textSizeShift = activity.getTheme().resolveAttribute(R.attr.calcButtonTextSizeShift, tv, true) ? tv.data : 100;

    View cont = activity.findViewById(R.id.keyboard_container);
    ViewGroup.LayoutParams p = cont.getLayoutParams();
    // Allocate space for 2 screens: primary and secondary.
    p.width = (screenWidth * 2);
    cont.setLayoutParams(p);

    // Mark viewport for single screen (primary).
    View x = activity.findViewById(R.id.keyboard_primary);
    p = x.getLayoutParams();
    p.width = screenWidth;
    x.setLayoutParams(p);

    // Mark viewport for single screen (secondary).
    x = activity.findViewById(R.id.keyboard_secondary);
    x.setVisibility(View.VISIBLE);
    p = x.getLayoutParams();
    p.width = screenWidth;
    x.setLayoutParams(p);

    // Rebuild the keyboard character mapping while styling the buttons.
    keyMap.clear();


    styleButtons(v);


    // Map ',' to the same spec as '.', so either separator key on a hardware keyboard types the
    // decimal separator.
    if (keyMap.containsKey('.'))
      keyMap.put(',', keyMap.get('.'));

    // Character 8 (backspace) deletes and character 32 (space) opens history. These are put after
    // styling, so they replace any button that mapped these characters.
    keyMap.put((char) 8, panel.specForFeature(R.array.feat_del)); // Add Del button.
    keyMap.put((char) 32, panel.specForFeature(R.array.feat_open_his)); // Add History button.

    // '?' never stays bound, whichever button's text began with it.
    keyMap.remove('?');
  }


  private void applyHotButton(ButtonSpec spec, boolean animate) {
    // Reset on every call to the mode's default. Only the info spec below can force it on again.
    moveUsedToHotButton = hotButtonFollowsUsage;
    // In modes other than 0 and 2 the usage spec is ignored and the slot always shows the mode's
    // fixed spec. A null spec falls back the same way.
    if (spec == null || (hotButtonMode != 0 && hotButtonMode != 2)) {
      spec = panel.hotButtonSpec(hotButtonMode); // Spec fixed by the hot-button mode.
      // With the info spec in the slot, used buttons replace it even when the mode does not follow
      // usage.
      if (spec.feature == R.array.feat_hotbut_info) {
        moveUsedToHotButton = true;
      }
    }

    // Remember the assignment for the next start.
    SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    // The key includes the layout name, so each layout keeps its own hot button. It is stored by
    // title, which loadSettings matches on restore.
    ed.putString("hot_button_" + panel.layoutName() + "_title", spec.getTitle());
    ed.commit();

    // The current layout may have no hot button.
    MyButton v = (MyButton) activity.findViewById(panel.hotButtonId());
    if (v == null)
      return;

    // Set the bound operation to the hot button.
    v.spec = spec;
    v.requestLayout();

    if (animate) {
      // Briefly show the hot button as pressed.
      v.setPressed(true);
      AppGlobals.handler().postDelayed(new ReleaseButtonTask(v,
              1000), 1000L);
    }
  }


  /**
   * Performs a feature.
   *
   * @param feature the code for the feature to perform.
   * @param spec    the button spec the feature comes from.
   * @param view    the button view; may be null.
   * @return whether the feature was handled.
   */
  private boolean performFeature(int feature, ButtonSpec spec, View view) {
    if (feature == 0) {
      return false;
    }

    boolean handled = true;
    // First, try generic panel features
    if (!panel.handleFeature(feature)) {
      switch (feature) {
        case R.array.feat_mr:
          if (AppGlobals.memory.isEmpty()) {
            AppGlobals.showMessage(R.string.memoryisempty);
            break;
          }
          eng.insertValue(AppGlobals.memory.format(false));
          break;
        case R.array.feat_mm: {
          BigDecimal value = eng.currentValue();
          if (value != null) {
            AppGlobals.memory.add(value.negate());
            eng.onMemoryChanged();
            AppGlobals.showText("M- (" + AppGlobals.memory.format(true) + ")");
          }
          break;
        }
        case R.array.feat_mc:
          if (AppGlobals.memory.isEmpty()) {
            AppGlobals.showMessage(R.string.memoryisempty);
            break;
          }
          AppGlobals.memory.clearValue();
          AppGlobals.showText("MC");
          break;
        case R.array.feat_mp: {
          BigDecimal value = eng.currentValue();
          AppGlobals.memory.add(value);
          if (value != null) {
            eng.onMemoryChanged();
            AppGlobals.showText("M+ (" + AppGlobals.memory.format(true) + ")");
          }
          break;
        }
        case R.array.feat_ms: {
          BigDecimal value = eng.currentValue();
          if (value != null) {
            AppGlobals.memory.store(value);
            eng.onMemoryChanged();
            AppGlobals.showText("MS (" + AppGlobals.memory.format(true) + ")");
          }
          break;
        }
        case R.array.feat_get_last_his: {
          Cursor cursor = null;
          try {
            cursor = AppGlobals.database().query("history", null, null, null, null, null, "_id DESC", "1");
            // An empty result set is closed and nulled here, so the empty-history message shows.
            // The finally block then has nothing left to close.
            if (cursor != null && !cursor.moveToFirst()) {
              cursor.close();
              cursor = null;
            }
            if (cursor == null) {
              AppGlobals.showMessage(R.string.historyisempty);
              // The break inside try still runs the finally block, so the cursor is closed on
              // every path.
              break;
            }
            // After a result, the last entry's expression replaces the text. While editing, its
            // result value is inserted at the cursor.
            if (eng.showingResult) {
              eng.clear();
              eng.insert(HistoryActivity.stripTimePrefix(CursorColumns.columnValue(cursor, "expression")));
            } else {
              eng.insertValue(HistoryActivity.stripTimePrefix(CursorColumns.columnValue(cursor, "result")));
            }
            eng.continueEditing(true);
            break;
          } finally {
            if (cursor != null) {
              cursor.close();
            }
          }
        }
        case R.array.feat_open_his:
          openHistory();
          break;

        case R.array.feat_1_x:
          eng.closeAllBrackets();
          eng.prepend("1/");
          break;
        case R.array.feat_dot:
          eng.insert(CalcEngine.decimalSeparator.toString());
          break;
        case R.array.feat_close_all_br:
          eng.closeAllBrackets();
          break;
        case R.array.feat_dms:
          eng.insertDms();
          break;
        case R.array.feat_dms_mode:
          CalcSettings.dmsMode = CalcSettings.dmsMode == 0 ? 1 : 0;
          eng.currentValue();
          AppGlobals.memory.refreshDisplay();
          AppGlobals.showMessage(R.string.button_changed_result_mode);
          break;
        case R.array.feat_change_sign:
          eng.changeSign();
          break;
        case R.array.feat_result:
          eng.calculate();
          break;
        case R.array.feat_exp_div:
          eng.insertExpOperator(ButtonSpec.mathSigns ? "\u00F7" : "/");
          break;
        case R.array.feat_exp_mul:
          eng.insertExpOperator(ButtonSpec.mathSigns ? "\u00D7" : "*");
          break;
        case R.array.feat_open_br:
          eng.openBracket();
          break;
        case R.array.feat_clear:
          eng.reset(true);
          // Clear keeps the "time:" prefix in time mode. If the text is already just "time:", a
          // second clear removes the prefix too.
          if (HistoryDb.timeMode && !eng.getText().toString().equals("time:")) {
            eng.clear();
            eng.insert("time:");
          } else {
            eng.clear();
          }
          AppGlobals.preview.update();
          break;
        case R.array.feat_custbut_info:
          activity.showDialog(16);
          break;
        case R.array.feat_second_kbd:
          scrollKeyboard(2, true);
          break;
        case R.array.feat_prim_kbd:
          scrollKeyboard(1, true);
          break;
        case R.array.feat_del:
          EditorSelection editorSelection = eng.getSelection();

          // Whole text of a shown result selected: clear it
          if (eng.showingResult && editorSelection.start == 0 && editorSelection.end == eng.getText().length()) {
            // The time mode is read before clear(), so the prefix can be put back afterwards.
            boolean with_time = HistoryDb.timeMode;
            eng.clear();
            if (with_time) {
              eng.insert("time:");
            }

          } else {
            eng.deleteChar();
          }
          break;

        case R.array.feat_del_many:
          eng.deleteBackward();
          // Only one repeat task is pending at a time. The previous one is cancelled before the
          // next 600 ms repeat is queued. Releasing after a long click cancels it in onTouch.
          if (deleteRunnable != null) {
            AppGlobals.handler().removeCallbacks(deleteRunnable);
          }
          deleteRunnable = new DelayedKeyTask(this, view, 0);
          AppGlobals.handler().postDelayed(deleteRunnable, 600L);
          break;
        case R.array.feat_hotbut_info:
          scrollKeyboard(2, true);
          activity.showDialog(1);
          break;
        case R.array.feat_menu:
          if (activity instanceof MainActivity) {
            ((MainActivity) activity).openMenu();
          }
          break;

        case R.array.feat_time:

          eng.insertTime();
          break;
        case R.array.feat_to_end:
          // The first cursor key press only shows the volume-button question. The cursor moves on
          // presses after it has been answered.
          if (!showVolumeButtonsPrompt()) {
            eng.moveCursor(false, true);
            // A zero delay still defers the task until the current touch event has finished.
            AppGlobals.handler().postDelayed(new DelayedKeyTask(this, view,
                    2), 0L);
          }
          break;
        case R.array.feat_to_left:
          if (!showVolumeButtonsPrompt()) {
            eng.moveCursor(true, true);
          }
          break;
        case R.array.feat_to_right:
          if (!showVolumeButtonsPrompt()) {
            eng.moveCursor(false, true);
          }
          break;
        case R.array.feat_to_begin:
          if (!showVolumeButtonsPrompt()) {
            eng.moveCursor(true, true);
            AppGlobals.handler().postDelayed(new DelayedKeyTask(this, view,
                    1), 0L);
          }
          break;

        case R.array.feat_to_deg:
        case R.array.feat_to_rad:
          SharedPreferences.Editor angleEdit = AppGlobals.prefs.edit();
          // The stored unit is "0" for radians and "1" for degrees.
          angleEdit.putString("trigonometric_unit", (feature == R.array.feat_to_rad) ? "0" : "1");
          angleEdit.commit();
          // Existing results are recomputed in the new unit before the preview is refreshed.
          eng.recalculate(null);
          AppGlobals.preview.update();
          AppGlobals.showMessage((feature == R.array.feat_to_rad) ? R.string.set_radians : R.string.set_degrees);
          break;
        default:
          if (eng.showingResult) {
            // After a result, either continue from it or start over
            EditorSelection selx = eng.getSelection();
            // The && binds tighter than ||. A result is continued if the spec always appends to
            // results, or if only part of the text is selected and the engine reports it
            // continuable. Otherwise the editor starts over.
            if (spec.appendsToResult || (selx.start != 0 || selx.end != eng.getText().length()) && eng.continuable) {
              eng.continueEditing(true);
            } else {
              eng.clear();

              // Insert time prefix
              if (HistoryDb.timeMode) {
                eng.insert("time:");
              }
            }
          }

          String ftxt = PanelBase.featureText(feature);
          if (ftxt != null) {

            eng.insert(ftxt); // Type the feature's text
          } else {
            // Only features with neither a panel handler nor typed text report unhandled. The
            // scroll and hot-button steps below still run for them.
            handled = false;
          }

      }
    }


    // Scroll to the keyboard this button asks for.
    scrollKeyboard(spec.keyboard, true);


    // Move the used button into the hot-button slot.
    if (spec.hotAssignable && moveUsedToHotButton) {
      applyHotButton(spec, true);
    }


    // Root info dialog until it is disabled.
    if ((feature == R.array.feat_sqrt || feature == R.array.feat_cbrt) && !AppGlobals.prefs.contains("state_sqrt_info_disabled")) {
      activity.showDialog(13);
    }


    // Degrees/radians info dialog until it is disabled.
    if ((feature == R.array.feat_sin || feature == R.array.feat_cos || feature == R.array.feat_tan ||
            feature == R.array.feat_cot) && !AppGlobals.prefs.contains("state_deg_rad_info_disabled")) {
      activity.showDialog(15);
    }


    // Necessitate refresh of angle display in case it gets changed
    if (feature == R.array.feat_sin || feature == R.array.feat_cos || feature == R.array.feat_tan || feature == R.array.feat_cot ||
            feature == R.array.feat_asin || feature == R.array.feat_acos || feature == R.array.feat_atan || feature == R.array.feat_acot ||
            feature == R.array.feat_hyp || feature == R.array.feat_to_deg || feature == R.array.feat_to_rad ||
            feature == R.array.feat_deg || feature == R.array.feat_rad) {
      if (AppGlobals.currentDisplay() instanceof AngleAwareDisplay) {
        ((AngleAwareDisplay) AppGlobals.currentDisplay()).refreshAngleUnit();
      }
    }


    if (feature == R.array.feat_percent && !AppGlobals.prefs.contains("percent_method_asked")) {
      // Make sure we don't show this again
      StartupHelper.setBooleanPref("percent_method_asked");

      activity.showDialog(5);
    }

    return handled;
  }


  /**
   * Loads the keyboard settings. With a null table all settings are loaded,
   * otherwise only those whose keys the table contains.
   */
  public final void loadSettings(Hashtable changed) {

    // A change to either hot-button usage or sliding reloads both, because the hot-button mode
    // depends on sliding.
    if ((changed == null || changed.containsKey("hotbut_usage")) ||
            changed.containsKey("allow_keyboard_sliding")) {
      hotButtonFollowsUsage = false;
      // Without keyboard sliding, the mode is forced to 1 whatever the stored setting says.
      hotButtonMode = 1;

      keyboardSliding = AppGlobals.prefs.getBoolean("allow_keyboard_sliding", false);
      ((MyScrollView) activity.findViewById(R.id.keyboard_scroller)).slidingEnabled = keyboardSliding;

      ButtonSpec spec = null;
      if (keyboardSliding) {

        hotButtonMode = Integer.parseInt(AppGlobals.prefs.getString("hotbut_usage", "0"));

        if (hotButtonMode == 0 ||
                hotButtonMode == 2) {

          // Only mode 0 moves used buttons into the slot. Mode 2 restores the saved button but
          // keeps it fixed.
          hotButtonFollowsUsage = (hotButtonMode == 0);

          // The saved button is restored only on a full load. A settings change leaves spec null,
          // so the mode's fixed spec is shown.
          if (changed == null) {
            // Restore the button last assigned to the hot-button slot.
            String title = activity.getPreferences(Context.MODE_PRIVATE)
                    .getString("hot_button_" + panel.layoutName() + "_title", null);
            if (title != null) {
              // The first spec whose title matches wins. If none matches, spec stays null and the
              // fixed spec is used.
              for (ButtonSpec candidate : (Collection<ButtonSpec>) panel.activeButtons.values()) {
                if (candidate != null) {
                  String candidateTitle = candidate.getTitle();
                  if (candidateTitle != null && title.equals(candidateTitle)) {
                    spec = candidate;
                    break;
                  }
                }
              }
            }
          }
        }
      }

      // This also runs with sliding disabled, which applies the fixed spec for mode 1.
      applyHotButton(spec, false);
    }


    if ((changed == null || changed.containsKey("customizable_buttons"))) {
      customizableButtons = Integer.parseInt(AppGlobals.prefs.getString("customizable_buttons", "0"));

      // The rotation runs after customizableButtons is updated, so it sees the new value.
      MainPanel.rotateSlot();
    }

    if (changed == null || changed.containsKey("swap_c_hist")) {
      swapHistoryButton = AppGlobals.prefs.getBoolean("swap_c_hist", true);
    }

    if (changed == null || changed.containsKey("bottom_buttons_layout")) {
      bottomButtonsLayout = AppGlobals.prefs.getString("bottom_buttons_layout", "zdc");
    }

    if (changed == null || changed.containsKey("use_volume_buttons")) {
      useVolumeButtons = AppGlobals.prefs.getBoolean("use_volume_buttons", true); // Default is enabled.
    }

    if (changed == null || changed.containsKey("show_buttons_upper_labels")) {
      String str = AppGlobals.prefs.getString("show_buttons_upper_labels", "2");
      // Setting value "0" hides upper labels and "2" shows all of them. Any other value shows
      // upper labels, but not all.
      MyButton.showUpperLabels = !"0".equals(str);
      MyButton.showAllUpperLabels = "2".equals(str);
    }

    if (changed == null || changed.containsKey("use_divmult_labels")) {
      // Value "0" selects the ÷ and × signs; any other value uses / and *.
      ButtonSpec.mathSigns = AppGlobals.prefs.getString("use_divmult_labels", "0").equals("0");
    }
  }


  /**
   * Shows the volume-buttons question until it has been answered.
   *
   * @return true if the dialog was shown.
   */
  private boolean showVolumeButtonsPrompt() {
    if (!AppGlobals.prefs.contains("ASK_use_volume_buttons")) {
      activity.showDialog(8);
      return true;
    }
    return false;
  }


  /**
   * Attaches the listeners, specs, keyboard characters and theme colours
   * to all buttons below the given view.
   */
  private void styleButtons(View v) {

    ViewGroup group = (ViewGroup) v;
    int childCount = group.getChildCount();
    for (int i = 0; i < childCount; i++) {
      View c = group.getChildAt(i);

      // Apply nested processing if necessary.
      if (c instanceof ViewGroup) {
        c.setFocusable(false);
        styleButtons(c);

        // Otherwise, style the button itself
      } else if (c instanceof MyButton || c instanceof ImageButton) {
        // Disable haptic feedback as we'll issue custom calls instead
        c.setHapticFeedbackEnabled(false);
        c.setOnTouchListener(this);
        c.setOnLongClickListener(this);

        if (c instanceof MyButton) {

          // Assign button spec; the hot button keeps the one loadSettings gave it
          ButtonSpec spec = ((MyButton) c).spec != null ? ((MyButton) c).spec : panel.specForView(c.getId());
          MyButton button = ((MyButton) c);
          button.spec = spec;

          String typed = PanelBase.featureText(spec.feature); // Text typed by this feature

          // Map the first character of that text to the button
          if (typed != null && typed.length() > 0 &&
                  spec.feature != R.array.feat_clear && spec.feature != R.array.feat_open_his) {
            // Keys are stored lower-cased, so a button typing "Sin" is reached with 's'.
            String lower = typed.toLowerCase();
            final char key = lower.charAt(0);
            // When two buttons' texts start with the same character, a one-character text takes
            // the key from the earlier button. A longer text never displaces an existing binding.
            boolean ignore = keyMap.containsKey(key); // Character already taken

            if (ignore && lower.length() == 1) {
              keyMap.remove(key);
              ignore = false;
            }

            if (!ignore) {
              keyMap.put(key, spec);
            }
          }


          // Clear button colours
          if (button.spec.feature == R.array.feat_clear && clearTextColor != 0) {
            ((Button) c).setTextColor(clearTextColor);
            if (clearBackgroundRes != 0) {
              c.setBackgroundResource(clearBackgroundRes);
            }
          }


          // Arithmetic button colours
          if (AppGlobals.buttonStyle() == 0) {
            int mainBtId = R.array.feat_clear;

            // Determine which extra key gets the arithmetic style
            if (!aboveArithmeticInclude || landscape) mainBtId = 0;
            else if (!swapHistoryButton) mainBtId = R.array.feat_open_his;
            if (button.spec.feature == mainBtId ||
                    button.spec.feature == R.array.feat_div || button.spec.feature == R.array.feat_mul ||
                    button.spec.feature == R.array.feat_minus || button.spec.feature == R.array.feat_plus) {
              if (arithmeticTextColor != 0) {
                ((Button) c).setTextColor(arithmeticTextColor);
              }
              if (arithmeticBackgroundRes != 0) {
                c.setBackgroundResource(arithmeticBackgroundRes);
              }
            }
          }

          // Make the equality sign distinguishable
          if (button.spec.feature == R.array.feat_result) {
            // The equals background is applied only when an equals text colour is also defined.
            if (equalTextColor != 0) {
              ((Button) c).setTextColor(equalTextColor);
              if (equalBackgroundRes != 0) {
                c.setBackgroundResource(equalBackgroundRes);
              }
            }

          }


        } else {
          // Colour the image button like the clear or the b001 button
          TextView b001 = (Button) activity.findViewById(R.id.b001);
          int textColor = (swapHistoryButton && clearTextColor != 0) ?
                  clearTextColor : b001.getTextColors().getDefaultColor();
          if (swapHistoryButton) {
              if (clearBackgroundRes != 0) {
                c.setBackgroundResource(clearBackgroundRes);
              }
          }


          // Larger delete icon and padding on big screens.
          DisplayMetrics metrics = AppGlobals.displayMetrics();
          // The larger pixel dimension decides the size. For example, 1920 px gets padding 45 and
          // 1000 px gets 17/25.
          int maxPixels = Math.max(metrics.heightPixels, metrics.widthPixels);
          if (maxPixels > 900) {
            ((ImageButton) c).setImageDrawable(
                    activity.getResources().getDrawable(R.drawable.ic_input_delete_xxhdpi));

            if (maxPixels > 2300) {
              c.setPadding(55, 55, 55, 55);
            } else if (maxPixels > 1700) {
              c.setPadding(45, 45, 45, 45);
            } else if (maxPixels > 1200) {
              c.setPadding(30, 30, 30, 30);
            } else {
              c.setPadding(17, 25, 17, 25);
            }

            if (MyButton.textSizeShift != 0) {
              c.setPadding(c.getPaddingLeft() + (int) HistoryDb.scale(100 - MyButton.textSizeShift, c.getPaddingLeft()),
                      c.getPaddingTop() + (int) HistoryDb.scale(100 - MyButton.textSizeShift, c.getPaddingTop()),
                      c.getPaddingRight() + (int) HistoryDb.scale(100 - MyButton.textSizeShift, c.getPaddingRight()),
                      c.getPaddingBottom() + (int) HistoryDb.scale(100 - MyButton.textSizeShift, c.getPaddingBottom())
              );
            }
          }

          ((ImageButton) c).setColorFilter(new LightingColorFilter(0x00000000, textColor));
          c.setFocusable(false);

        }
      }
    }

  }


  /**
   * Creates the dialogs with ids 5 (percent method), 13 (root info),
   * 15 (degrees/radians info) and 16 (customizable buttons).
   *
   * @return the dialog, or null for any other id.
   */
  public static AlertDialog createDialog(final Activity activity, int id) {
    AlertDialog.Builder builder = null;


    switch (id) {

      case 5: {
        // The percent choice starts at the first entry each time the dialog is built.
        dialogChoice = 0;
        builder = new AlertDialog.Builder(activity).setTitle(R.string.title_percent_method).setPositiveButton(R.string.save
                , new KeyboardDialogListener(2)).setSingleChoiceItems
                (R.array.entries_percent_method, dialogChoice, new KeyboardDialogListener(1));
        // Not cancelable, so the dialog closes only through its button.
        builder.setCancelable(false);
        break;
      }
      case 13: {
        builder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.dialog_you_know_title)
                .setMessage(R.string.dialog_sqrt_info_message).setPositiveButton(R.string.i_know, new KeyboardDialogListener(0));
        builder.setCancelable(false);
        break;
      }
      case 15: {
        builder = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.dialog_you_know_title)
                .setMessage(R.string.dialog_deg_rad_info_message).setPositiveButton(R.string.i_know, new KeyboardDialogListener(3));
        builder.setCancelable(false);
        break;
      }
      case 16: {
        // -1 shows the list with no item checked.
        dialogChoice = -1;
        builder = new AlertDialog.Builder(activity).setTitle(R.string.title_customizable_buttons)
                .setPositiveButton(R.string.save, new CustomizableButtonsListener(activity))
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(R.array.entries_customizable_buttons,
                        dialogChoice, new KeyboardDialogListener(4));
        break;
      }
    }

    return builder != null ? builder.create() : null;
  }






  /**
   * Handles hardware volume key presses for cursor control.
   *
   * @return true if the event was consumed (cursor moved), false otherwise.
   */
  public final boolean handleVolumeKey(int keyCode, KeyEvent event) {
    if (!useVolumeButtons || (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)) {
      return false;
    }
    // A locked engine leaves the key to the system, so the volume changes as usual.
    if (eng.isLocked()) {
      return false;
    }
    // The question is shown, but the cursor still moves on this press.
    showVolumeButtonsPrompt();
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        // The flag is true only for the first press and its first repeat.
        eng.moveCursor(true, event.getRepeatCount() <= 1);
        return true;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        eng.moveCursor(false, event.getRepeatCount() <= 1);
        return true;
      default:
        return false;
    }
  }

  /**
   * Checks if the first keyboard screen is displayed.
   *
   * @return value; {@code true} if displayed, {@code false} otherwise.
   */
  public final boolean isAtLeftEdge() {
    return activity.findViewById(R.id.keyboard_scroller).getScrollX() == 0;
  }

  /**
   * Opens HistoryView.
   */
  public final void openHistory() {
    // History opens only when it has entries; otherwise a message is shown.
    if (HistoryDb.isHistoryEmpty())
      AppGlobals.showMessage(R.string.historyisempty);
    else
      activity.startActivityForResult(new Intent(activity, HistoryParentActivity.class), 0);
  }

  // Execute the button mapped to the given keyboard character.
  public final void pressKey(Character key) {
    // Characters without a binding are ignored.
    if (keyMap.containsKey(key)) { // Verify binding exists.
      ButtonSpec spec = keyMap.get(key); // Fetch binding.
      performFeature(spec.feature, spec, null); // Run binding.
    }
  }

  // Show keyboard tutorial.
  public final void showSecondKeyboardTutorial() {

    // The tutorial runs only while the primary panel is shown and the layout has a hot button.
    if (!isAtLeftEdge()) return;


    MyButton hotButton = (MyButton) activity.findViewById(panel.hotButtonId());
    if (hotButton == null) {
      return;
    }


    AppGlobals.showMessage(R.string.tutorial_second_keyboard_button_start);


    // Press the hot button after a short delay.
    AppGlobals.handler().postDelayed(new DelayedKeyTask(this,
            hotButton, 3), 500L);
  }

  /**
   * Scrolls the keyboard to the primary or secondary panel.
   *
   * @param keyboard {@code 1} for primary panel,
   *                 {@code 2} for secondary,
   *                 {@code -1} to toggle between panels.
   */
  public final void scrollKeyboard(int keyboard, boolean animate) {
    HorizontalScrollView horizontalScrollView = (HorizontalScrollView) activity.findViewById(R.id.keyboard_scroller);

    // Current scroll position.
    int currentX = horizontalScrollView.getScrollX();

    // If specified, shift to the opposite based on the current panel.
    if (keyboard == -1) {
      // Any non-zero scroll position counts as the secondary panel, including one in the middle of
      // a slide.
      if (currentX != 0)
        keyboard = 1;
      else
        keyboard = 2;
    }

    // Define panel offset for scrolling.
    int targetX;
    switch (keyboard) {
      case 1:
        targetX = 0;
        break;
      case 2:
        targetX = screenWidth;
        break;
      default:
        return;
    }

    // Scroll only if the target differs from the current position.
    if (currentX != targetX) {
      if (animate) {
        horizontalScrollView.smoothScrollTo(targetX, 0);
      } else {
        horizontalScrollView.scrollTo(targetX, 0);
      }

      // The task runs 400 ms later with the target position, after the smooth scroll has had time
      // to run.
      AppGlobals.handler().postDelayed(new SettleScrollTask(
              horizontalScrollView, targetX), 400L);
    }
  }


  @Override
  public boolean onLongClick(View v) {
    ButtonSpec spec;
    if (v instanceof MyButton) {
      spec = ((MyButton) v).spec;
    } else {
      spec = panel.specForView(v.getId());
    }

    // A handled long click sets keyLongClick, so the release does not also perform the short-press
    // feature.
    keyLongClick = performFeature(spec.longFeature, spec, v); // Run operation.
    if (keyLongClick) {
      AppGlobals.vibrate(spec.feature);
    }

    // Returning false lets the release perform the short-press feature instead.
    return keyLongClick;
  }


  /**
   * Handles touches on keyboard buttons.
   *
   * @return always {@code false}, so that long clicks still fire.
   */
  @Override
  public boolean onTouch(final View v, MotionEvent event) {

    int action = event.getAction();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Every new press clears the long-click state left by the previous one.
        keyLongClick = false;

        v.setPressed(true);


        // Haptic feedback on press when sliding is off
        if (!KeyboardController.keyboardSliding) {
          ButtonSpec spec;
          if (v instanceof MyButton) {
            spec = ((MyButton) v).spec;
          } else {
            spec = panel.specForView(v.getId());
          }
          AppGlobals.vibrate(spec.feature);
        }
        break;

      case MotionEvent.ACTION_CANCEL:
        if (keyboardSliding) {
          // This assumes the sliding scroll view is exactly four parents above the button.
          MyScrollView sc = (MyScrollView) v.getParent().getParent()
                  .getParent().getParent();
          sc.forwardTouch(v, event);
          break;
        }
        // Without sliding a cancel is handled like a release.

      case MotionEvent.ACTION_UP:
        // A cancel with sliding disabled falls through to here, so it also performs the feature.
        if (!keyLongClick) {
          // Execute button press manually on UP
          ButtonSpec spec;
          if (v instanceof MyButton) {
            spec = ((MyButton) v).spec;
          } else {
            spec = panel.specForView(v.getId());
          }

          if (keyboardSliding) {
            AppGlobals.vibrate(spec.feature);
          }

          performFeature(spec.feature, spec, v);
        } else if (deleteRunnable != null) {
          AppGlobals.handler().removeCallbacks(deleteRunnable);
          deleteRunnable = null;
        }

        break;
    }

    // The touch is never consumed, so the platform's long-click detection still runs.
    return false;

  }

}
