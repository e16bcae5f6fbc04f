package core;

import android.content.SharedPreferences;
import android.text.Editable;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Hashtable;

import data.HistoryDb;
import settings.CalcSettings;

/**
 * The calculation engine over the main screen's input field: edits the expression at the
 * field's cursor, evaluates it and shows the result.
 * <p>
 * The field shows the expression with the digit grouping separators of the current mode; the
 * engine edits the "raw" text without them and maps the cursor between the two.
 */
public final class CalcEngine {

	private static final String TIME = ExpressionEvaluator.TIME_PREFIX;
	/**
	 * 15 significant digits hide double noise: a double of 0.30000000000000004 shows as 0.3.
	 */
	private static final MathContext DIGITS = new MathContext(15, RoundingMode.HALF_UP);

	public static Character decimalSeparator = '.';
	/** Digit grouping strings by mode: none, space, comma (a dot when the decimal is a comma), apostrophe. */
	public static String[] separators = {"", " ", ",", "'"};
	public static int groupingSeparatorMode = 0;

	/** The field holds the result of the last "=". */
	public boolean showingResult;
	/** An operator may continue from the shown result. */
	public boolean continuable;

	private final EditText field;
	private final ExpressionEvaluator evaluator = new ExpressionEvaluator();
	/** The last calculated expression and its value, for recalculate() and currentValue(). */
	private String lastExpression;
	private ExpressionEvaluator.Value lastResult;
	/** The history entry that the next "=" updates (0: none). */
	private int editedRecord;

	public CalcEngine(EditText field) {
		this.field = field;
		// The system keyboard stays hidden; the app's own keyboard types into the field.
		field.setShowSoftInputOnFocus(false);
		updateInputField(null);
	}

	/** Reloads the settings (all when changed is null, else the keys it holds), then re-shows the text. */
	public void updateInputField(Hashtable changed) {
		// Text and selection are read under the old separators, because strip and rawPosition
		// depend on the mode that is about to change.
		String raw = raw();
		int[] sel = rawSelection();
		char oldDecimal = decimalSeparator;
		SharedPreferences p = AppGlobals.prefs;
		if (changed == null || changed.containsKey("fraction_part_separator")) {
			decimalSeparator = ",".equals(p.getString("fraction_part_separator", ".")) ? ',' : '.';
			// Grouping commas become dots when the decimal is a comma, so the two never share a
			// character.
			separators[2] = decimalSeparator == ',' ? "." : ",";
		}
		if (changed == null || changed.containsKey("digit_grouping_separator")) {
			groupingSeparatorMode = Integer.parseInt(p.getString("digit_grouping_separator", "0"));
		}
		if (changed == null || changed.containsKey("operations_priority"))
			evaluator.usualPriority = !"0".equals(p.getString("operations_priority", "1"));
		if (changed == null || changed.containsKey("trigonometric_unit"))
			evaluator.degrees = !"0".equals(p.getString("trigonometric_unit", "1"));
		if (changed == null || changed.containsKey("percent_method"))
			evaluator.percentMethod = "1".equals(p.getString("percent_method", "0")) ? 1 : 0;
		if (changed == null || changed.containsKey("allow_count_lines"))
			field.setMaxLines(Integer.parseInt(p.getString("allow_count_lines", "5")));
		// Decimals already typed follow the new separator: "1.5" becomes "1,5".
		if (oldDecimal != decimalSeparator)
			raw = raw.replace(oldDecimal, decimalSeparator);
		setRaw(raw, sel[0], sel[1]);
		updatePreview();
	}

	/** Reloads the settings and calculates a shown result again (after the unit switch). */
	public void recalculate(Hashtable changed) {
		updateInputField(changed);
		if (!showingResult || lastExpression == null)
			return;
		try {
			lastResult = evaluate(lastExpression);
		} catch (ExpressionEvaluator.CalcException e) {
			// On an error the old result stays shown.
			return;
		}
		showResult();
	}

	/** Re-shows the field's text with the current grouping and updates the preview. */
	public void refresh() {
		int[] sel = rawSelection();
		setRaw(raw(), sel[0], sel[1]);
		updatePreview();
	}

	/** Empties the expression; keepTimePrefix keeps "time:" in time mode. */
	public void clearExpression(boolean keepTimePrefix) {
		reset(false);
		String text = keepTimePrefix && raw().startsWith(TIME) ? TIME : "";
		setRaw(text, text.length(), text.length());
		updatePreview();
	}

	/** Empties the field. */
	public void clear() {
		showingResult = continuable = false;
		setRaw("", 0, 0);
		updatePreview();
	}

	/** Leaves the result state; full also forgets a pending change of a locked entry. */
	public void reset(boolean full) {
		showingResult = continuable = false;
		if (full)
			editedRecord = 0;
	}

	/** Types text at the cursor, replacing the selection. */
	public void insert(String text) {
		String raw = raw();
		int[] sel = rawSelection();
		String add = strip(text);
		showingResult = continuable = false;
		// text is stripped first so its length counts raw positions; the cursor lands after it.
		int at = sel[0] + add.length();
		setRaw(raw.substring(0, sel[0]) + add + raw.substring(sel[1]), at, at);
		updatePreview();
	}

	/** A value from memory or history: replaces a shown result, else is typed at the cursor. */
	public void insertValue(String value) {
		String v = strip(value);
		if (showingResult) {
			showingResult = continuable = false;
			setRaw(v, v.length(), v.length());
			updatePreview();
			return;
		}
		String raw = raw();
		int[] sel = rawSelection();
		String before = raw.substring(0, sel[0]);
		// The time prefix is kept only when the selection covers the whole text.
		if (v.startsWith(TIME) && raw.length() > sel[1] - sel[0])
			v = v.substring(TIME.length());
		// A negative value after an operator is bracketed: "2×" with "-3" gives "2×(-3)".
		if (v.startsWith("-") && before.length() > 0 && endsWithOperator(before))
			v = "(" + v + ")";
		insert(v);
	}

	/** Puts prefix before the expression ("2+3" with "1/" gives "1/(2+3)"). */
	public void prepend(String prefix) {
		if (showingResult)
			continueEditing(true);
		String raw = raw();
		int head = bodyStart(raw);
		String body = raw.substring(head);
		if (body.length() > 0 && !isSingleOperand(body))
			body = "(" + body + ")";
		String text = raw.substring(0, head) + prefix + body;
		setRaw(text, text.length(), text.length());
		updatePreview();
	}

	/** Leaves the result state and keeps the result as the expression being edited. */
	public void continueEditing(boolean toEnd) {
		showingResult = continuable = false;
		String raw = raw();
		int at = toEnd ? raw.length() : rawSelection()[1];
		select(raw, at, at);
	}

	/** Closes every open bracket at the end of the expression. */
	public void closeAllBrackets() {
		if (showingResult)
			return;
		String raw = raw();
		String closed = closeBrackets(raw);
		// Closing adds characters only when a bracket was open; otherwise the field is left as it
		// is.
		if (closed.length() != raw.length()) {
			setRaw(closed, closed.length(), closed.length());
			updatePreview();
		}
	}

	/** Puts an open bracket at the start of the expression. */
	public void openBracket() {
		if (showingResult)
			continueEditing(true);
		String raw = raw();
		int[] sel = rawSelection();
		int head = bodyStart(raw);
		// A selection edge at or after the inserted bracket moves right by one, so it stays on the
		// same character.
		setRaw(raw.substring(0, head) + "(" + raw.substring(head),
				sel[0] >= head ? sel[0] + 1 : sel[0], sel[1] >= head ? sel[1] + 1 : sel[1]);
		updatePreview();
	}

	/** An operator on the whole expression: "2+3" with ÷ gives "(2+3)÷". */
	public void insertExpOperator(String op) {
		if (showingResult)
			continueEditing(true);
		// Brackets are closed first: "(2+3" with ÷ gives "(2+3)÷", not "((2+3)÷".
		String raw = closeBrackets(raw());
		int head = bodyStart(raw);
		String body = raw.substring(head);
		// An empty expression gets no operator.
		if (body.length() == 0)
			return;
		String text = raw.substring(0, head) + (isSingleOperand(body) ? body : "(" + body + ")") + op;
		setRaw(text, text.length(), text.length());
		updatePreview();
	}

	/** Types the next of ° ′ ″ after the number before the cursor. */
	public void insertDms() {
		if (showingResult)
			continueEditing(true);
		String raw = raw();
		int at = rawSelection()[0];
		int start = numberStart(raw, at);
		if (start == at)
			return;
		String number = raw.substring(start, at);
		char last = number.charAt(number.length() - 1);
		// Marks go °, then ′, then ″, so "12°30" gets ′. A number that ends in a mark or holds E
		// gets none.
		if (last == '\u00B0' || last == '\u2032' || last == '\u2033' || number.indexOf('E') >= 0)
			return;
		insert(number.indexOf('\u2032') >= 0 ? "\u2033" : number.indexOf('\u00B0') >= 0 ? "\u2032" : "\u00B0");
	}

	/** Starts a time expression ("time:" at the start), or types ":" in one. */
	public void insertTime() {
		String raw = raw();
		if (raw.startsWith(TIME) && !showingResult) {
			insert(":");
			return;
		}
		int[] sel = rawSelection();
		// A shown result is dropped; otherwise "time:" goes before the text and the selection
		// shifts by its length.
		if (showingResult || raw.startsWith(TIME)) {
			raw = "";
			sel[0] = sel[1] = 0;
		}
		showingResult = continuable = false;
		setRaw(TIME + raw, sel[0] + TIME.length(), sel[1] + TIME.length());
		updatePreview();
	}

	/** Toggles the sign of the number at the cursor, or of the whole shown result. */
	public void changeSign() {
		String raw = raw();
		int head = bodyStart(raw);
		if (showingResult) {
			boolean negative = raw.startsWith("-", head);
			String text = raw.substring(0, head) + (negative ? raw.substring(head + 1) : "-" + raw.substring(head));
			if (lastResult != null) {
				lastResult = new ExpressionEvaluator.Value(-lastResult.number, lastResult.time);
				// A number's expression is negated as "-(2+3)", so recalculate() keeps the sign; a
				// time result's expression becomes the shown text.
				lastExpression = lastResult.time ? text : "-(" + lastExpression + ")";
			}
			// Selecting all keeps the look of a fresh result.
			setRaw(text, 0, text.length());
			updatePreview();
			return;
		}
		int[] sel = rawSelection();
		int at = sel[1];
		int start = operandStart(raw, at, head);
		int delta;
		String text;
		char before = start > head ? raw.charAt(start - 1) : 0;
		// The sign before the operand is unary at the start, after an operator or after "("; the
		// first test keeps charAt(start - 2) in range.
		boolean unary = start - 1 <= head || endsWithOperator(raw.substring(0, start - 1))
				|| raw.charAt(start - 2) == '(';
		// With the cursor after 3: "2×-3" gives "2×3", "2-3" gives "2+3" and "2×3" gives "2×-3".
		if (before == '-' || before == '\u2212' || before == '+') {
			if (unary) {
				text = raw.substring(0, start - 1) + raw.substring(start);
				delta = -1;
			} else {
				text = raw.substring(0, start - 1) + (before == '+' ? "-" : "+") + raw.substring(start);
				delta = 0;
			}
		} else {
			text = raw.substring(0, start) + "-" + raw.substring(start);
			delta = 1;
		}
		// delta is the change in length; the start moves only when it is at or after the operand.
		setRaw(text, sel[0] >= start ? sel[0] + delta : sel[0], at + delta);
		updatePreview();
	}

	/** The delete key: deletes the selection, or the character or function name before the cursor. */
	public void deleteChar() {
		String raw = raw();
		int[] sel = rawSelection();
		if (showingResult) {
			showingResult = continuable = false;
			// A fully selected result loses only its last character: "15" becomes "1".
			if (sel[0] == 0 && sel[1] == raw.length())
				sel[0] = raw.length();
		}
		if (sel[0] == sel[1]) {
			if (sel[0] == 0)
				return;
			sel[0] -= deletedLength(raw, sel[0]);
		}
		setRaw(raw.substring(0, sel[0]) + raw.substring(sel[1]), sel[0], sel[0]);
		updatePreview();
	}

	/** One step of the repeated delete while the key is held. */
	public void deleteBackward() {
		deleteChar();
	}

	/** Moves the cursor one position; at an end, wrap jumps to the other end. */
	public void moveCursor(boolean left, boolean wrap) {
		String raw = raw();
		int[] sel = rawSelection();
		int len = raw.length();
		int at;
		if (sel[0] != sel[1])
			at = left ? sel[0] : sel[1];
		else if (left)
			at = sel[0] > 0 ? sel[0] - 1 : (wrap ? len : 0);
		else
			at = sel[0] < len ? sel[0] + 1 : (wrap ? 0 : len);
		select(raw, at, at);
	}

	public void moveCursorToEdge(boolean begin) {
		String raw = raw();
		int at = begin ? 0 : raw.length();
		select(raw, at, at);
	}

	/** "=": shows the result all selected and saves the pair in the history; an error keeps the expression. */
	public void calculate() {
		if (showingResult)
			return;
		String raw = raw();
		ExpressionEvaluator.Value v;
		try {
			v = evaluate(raw);
		} catch (ExpressionEvaluator.CalcException e) {
			AppGlobals.showError(e.messageId);
			return;
		}
		lastExpression = closeBrackets(raw);
		lastResult = v;
		showResult();
		showingResult = continuable = true;
		// The history gets both sides grouped, while the field shows the result ungrouped.
		String expression = group(lastExpression, null);
		String result = format(v, true);
		if (editedRecord != 0)
			AppGlobals.historyDb.update(editedRecord, expression, result);
		else
			AppGlobals.historyDb.add(expression, result);
		// An edited entry is updated once; the next "=" adds a new one unless setEditedRecord is
		// called again.
		editedRecord = 0;
		updatePreview();
	}

	/** The next "=" updates this history entry instead of adding one. */
	public void setEditedRecord(int id) {
		editedRecord = id;
	}

	/**
	 * The value of the shown result (re-shown in the current CalcSettings.dmsMode) or of the
	 * expression; null when it cannot be evaluated or is a time.
	 */
	public BigDecimal currentValue() {
		ExpressionEvaluator.Value v = lastResult;
		if (showingResult && v != null) {
			// Re-showing puts a changed dmsMode into the field; v stays the stored result.
			showResult();
		} else {
			try {
				v = evaluate(raw());
			} catch (ExpressionEvaluator.CalcException e) {
				return null;
			}
		}
		if (v.time)
			return null;
		BigDecimal d = new BigDecimal(v.number).round(DIGITS).stripTrailingZeros();
		// stripTrailingZeros turns 100 into 1E+2 (scale -2); scale 0 gives back 100 as a plain
		// value.
		return d.scale() < 0 ? d.setScale(0) : d;
	}

	public void onMemoryChanged() {
		if (AppGlobals.memory != null)
			AppGlobals.memory.refreshDisplay();
	}

	public Editable getText() {
		return field.getText();
	}

	/** The selection in the field's positions. */
	public EditorSelection getSelection() {
		int s = field.getSelectionStart(), e = field.getSelectionEnd();
		// A field without a selection (-1) counts as a cursor at the end.
		if (s < 0 || e < 0)
			s = e = field.getText().length();
		return new EditorSelection(Math.min(s, e), Math.max(s, e));
	}

	/** True while the field has no window focus (a dialog covers it). */
	public boolean isLocked() {
		return !field.hasWindowFocus();
	}

	/**
	 * A number as the engine writes it: 15 significant digits without trailing zeros, the
	 * decimal separator, grouping only when grouped, E notation for very large or small values.
	 */
	public static String formatValue(BigDecimal value, boolean grouped) {
		BigDecimal v = value.round(DIGITS).stripTrailingZeros();
		if (v.signum() == 0)
			return "0";
		// The decimal exponent: 12345.6 has precision 6 and scale 1, so 4; 0.00012 has 2 and 5, so
		// -4.
		int exponent = v.precision() - v.scale() - 1;
		String s;
		// E notation is used from 1e15 up and below 1e-9: 1.5e20 becomes "1.5E20".
		if (exponent >= 15 || exponent < -9)
			s = v.movePointLeft(exponent).toPlainString() + "E" + exponent;
		else
			s = v.toPlainString();
		// toPlainString always writes a dot.
		s = s.replace('.', decimalSeparator);
		return grouped ? group(s, null) : s;
	}

	/** The live result for the preview: empty after "=", on an error or for a lone number. */
	String liveResult() {
		if (showingResult)
			return "";
		String raw = raw();
		try {
			String result = format(evaluate(raw), true);
			// A lone number formats to the field's own text, so the preview stays empty.
			return result.equals(field.getText().toString()) ? "" : result;
		} catch (ExpressionEvaluator.CalcException e) {
			return "";
		}
	}

	private ExpressionEvaluator.Value evaluate(String raw) throws ExpressionEvaluator.CalcException {
		return evaluator.evaluate(raw, decimalSeparator);
	}

	/** Shows lastResult all selected. */
	private void showResult() {
		String shown = format(lastResult, false);
		setRaw(shown, 0, shown.length());
	}

	/** A result as text: a time, D°M′S″ in DMS mode, else formatValue. */
	private static String format(ExpressionEvaluator.Value v, boolean grouped) {
		if (v.time)
			return formatTime(v.number);
		// DMS only below 1e12 degrees in magnitude; larger values use formatValue.
		if (CalcSettings.dmsMode == 1 && Math.abs(v.number) < 1e12)
			return formatDms(v.number);
		return formatValue(new BigDecimal(v.number), grouped);
	}

	/** Seconds as time:H:MM:SS (fractions of a second to 3 digits). */
	private static String formatTime(double seconds) {
		// Rounding to milliseconds comes before the split, so 59.9996 s shows as 0:01:00. 3725.5 s
		// gives time:1:02:05.5.
		BigDecimal t = new BigDecimal(Math.abs(seconds)).setScale(3, RoundingMode.HALF_UP);
		long whole = t.longValue();
		long s = whole % 60, m = whole / 60 % 60;
		// The minus shows only when the rounded value is not zero, so -0.0001 s gives 0:00:00.
		return TIME + (seconds < 0 && t.signum() != 0 ? "-" : "") + whole / 3600 + ":" + (m < 10 ? "0" : "")
				+ m + ":" + (s < 10 ? "0" : "") + s + fraction(t.subtract(BigDecimal.valueOf(whole)));
	}

	/** Decimal degrees as D°M′S″ (seconds to 2 decimals). */
	private static String formatDms(double degrees) {
		// 1.5 degrees is 5400 s, giving 1°30′0″; as in formatTime, rounding comes before the
		// split.
		BigDecimal t = new BigDecimal(Math.abs(degrees) * 3600).setScale(2, RoundingMode.HALF_UP);
		long whole = t.longValue();
		return (degrees < 0 && t.signum() != 0 ? "-" : "") + whole / 3600 + "\u00B0" + whole / 60 % 60 + "\u2032"
				+ whole % 60 + fraction(t.subtract(BigDecimal.valueOf(whole))) + "\u2033";
	}

	/** ".25" for 0.25 (with the decimal separator), "" for 0. */
	private static String fraction(BigDecimal f) {
		if (f.signum() == 0)
			return "";
		// f lies in [0, 1), so its plain text starts with "0.": 0.25 gives ".25".
		return f.stripTrailingZeros().toPlainString().substring(1).replace('.', decimalSeparator);
	}

	/**
	 * Puts the grouping separator of the mode into the integer parts of the numbers. map, when
	 * given (length raw.length() + 1), receives the shown position of each raw position.
	 */
	private static String group(String raw, int[] map) {
		String sep = separators[groupingSeparatorMode];
		StringBuilder out = new StringBuilder(raw.length() + 8);
		int n = raw.length();
		int i = 0;
		while (i < n) {
			char c = raw.charAt(i);
			if (Character.isDigit(c)) {
				int j = i;
				while (j < n && Character.isDigit(raw.charAt(j)))
					j++;
				char prev = i > 0 ? raw.charAt(i - 1) : 0;
				// Only integer parts are grouped; digits after the decimal separator, after E or
				// after E with its sign stay as they are.
				boolean integerPart = sep.length() > 0 && prev != decimalSeparator && prev != 'E'
						&& !((prev == '-' || prev == '+' || prev == '\u2212') && i > 1 && raw.charAt(i - 2) == 'E');
				for (int k = i; k < j; k++) {
					// A separator goes before each digit that has a multiple of 3 digits after it
					// in the run: mode 1 shows "1234567.891" as "1 234 567.891".
					if (integerPart && k > i && (j - k) % 3 == 0)
						out.append(sep);
					// A raw digit maps to its shown position after any separator, so a cursor
					// there sits after the separator.
					if (map != null)
						map[k] = out.length();
					out.append(raw.charAt(k));
				}
				i = j;
			} else {
				if (map != null)
					map[i] = out.length();
				out.append(c);
				i++;
			}
		}
		// Position n, after the last character, maps to the shown length.
		if (map != null)
			map[n] = out.length();
		return out.toString();
	}

	/** The text without the grouping separators of the mode. */
	private static String strip(String shown) {
		String sep = separators[groupingSeparatorMode];
		return sep.length() == 0 ? shown : shown.replace(sep, "");
	}

	private String raw() {
		return strip(field.getText().toString());
	}

	/** The selection in raw positions, start first. */
	private int[] rawSelection() {
		String shown = field.getText().toString();
		EditorSelection s = getSelection();
		return new int[] {rawPosition(shown, s.start), rawPosition(shown, s.end)};
	}

	private static int rawPosition(String shown, int position) {
		String sep = separators[groupingSeparatorMode];
		if (sep.length() == 0)
			return position;
		int n = 0;
		// Every separator is one character, so only its first is compared; every other shown
		// character counts as raw.
		for (int i = 0; i < position && i < shown.length(); i++)
			if (shown.charAt(i) != sep.charAt(0))
				n++;
		return n;
	}

	/** Shows raw (grouped) with the raw selection start..end; keeps HistoryDb.timeMode in step. */
	private void setRaw(String raw, int start, int end) {
		int[] map = new int[raw.length() + 1];
		field.setText(group(raw, map));
		// Positions past the raw end are clamped to it.
		field.setSelection(map[Math.min(start, raw.length())], map[Math.min(end, raw.length())]);
		// timeMode follows every text shown through setRaw.
		HistoryDb.timeMode = raw.startsWith(TIME);
	}

	private void select(String raw, int start, int end) {
		int[] map = new int[raw.length() + 1];
		group(raw, map);
		field.setSelection(map[start], map[end]);
	}

	private static void updatePreview() {
		if (AppGlobals.preview != null)
			AppGlobals.preview.update();
	}

	/** Where the expression starts: after "time:". */
	private static int bodyStart(String raw) {
		return raw.startsWith(TIME) ? TIME.length() : 0;
	}

	private static String closeBrackets(String raw) {
		int open = 0;
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			// A ")" without an open one is not counted: "2)+(3" gets one ")".
			if (c == '(')
				open++;
			else if (c == ')' && open > 0)
				open--;
		}
		StringBuilder b = new StringBuilder(raw);
		while (open-- > 0)
			b.append(')');
		return b.toString();
	}

	private static boolean endsWithOperator(String s) {
		if (s.endsWith("mod"))
			return true;
		char c = s.length() > 0 ? s.charAt(s.length() - 1) : 0;
		return "+-\u2212\u00D7\u00F7*/^".indexOf(c) >= 0 && c != 0;
	}

	private static boolean isNumberChar(char c) {
		return Character.isDigit(c) || c == decimalSeparator || c == 'E' || c == '\u00B0' || c == '\u2032'
				|| c == '\u2033' || c == ':';
	}

	/** The start of the number that ends at position at (at itself when there is none). */
	private static int numberStart(String raw, int at) {
		int i = at;
		while (i > 0) {
			char c = raw.charAt(i - 1);
			// A sign right after E belongs to the number, so "1E-5" is one number.
			boolean exponentSign = (c == '-' || c == '+' || c == '\u2212') && i > 1 && raw.charAt(i - 2) == 'E';
			if (!isNumberChar(c) && !exponentSign)
				break;
			i--;
		}
		return i;
	}

	/**
	 * The start of the operand at the cursor: a number around it, or a constant or bracketed
	 * group (with its function name) that ends at the cursor; the cursor itself when none.
	 */
	private static int operandStart(String raw, int at, int head) {
		int end = at;
		// Moves right first, so a cursor inside a number still finds its start.
		while (end < raw.length() && isNumberChar(raw.charAt(end)))
			end++;
		int start = numberStart(raw, end);
		if (start != end || at <= head)
			return Math.max(start, head);
		char c = raw.charAt(at - 1);
		// π and e are one-character operands.
		if (c == '\u03C0' || c == 'e')
			return at - 1;
		if (c != ')')
			return at;
		int depth = 0;
		for (int i = at - 1; i >= head; i--) {
			char b = raw.charAt(i);
			if (b == ')')
				depth++;
			else if (b == '(' && --depth == 0)
				return functionStart(raw, i, head);
		}
		return at;
	}

	/** The start of the function name (with "hyp") before the bracket at open, or open. */
	private static int functionStart(String raw, int open, int head) {
		int best = open;
		String before = raw.substring(head, open);
		for (String f : ExpressionEvaluator.FUNCTIONS) {
			// A name with HYP before it returns at once; otherwise the longest plain name wins, as
			// it starts earliest.
			if (before.endsWith(ExpressionEvaluator.HYP + f))
				return open - f.length() - ExpressionEvaluator.HYP.length();
			if (before.endsWith(f))
				best = Math.min(best, open - f.length());
		}
		return best;
	}

	/** A lone number, constant, bracketed group or function call: not bracketed again. */
	private static boolean isSingleOperand(String body) {
		if (body.equals("\u03C0") || body.equals("e"))
			return true;
		if (numberStart(body, body.length()) == 0)
			return true;
		return body.endsWith(")") && operandStart(body, body.length(), 0) == 0;
	}

	/** How much one delete removes before position at: a function name with "(", hyp, mod, time: or one character. */
	private static int deletedLength(String raw, int at) {
		String before = raw.substring(0, at);
		// "time:" goes in one press only when it is all that stands before the cursor.
		if (at == TIME.length() && before.equals(TIME))
			return at;
		int length = 1;
		for (String f : ExpressionEvaluator.FUNCTIONS) {
			// The 4 counts a 3-character HYP plus "("; the 3 below assumes the same length.
			if (before.endsWith(ExpressionEvaluator.HYP + f + "("))
				length = Math.max(length, f.length() + 4);
			else if (before.endsWith(f + "("))
				length = Math.max(length, f.length() + 1);
		}
		if (before.endsWith(ExpressionEvaluator.HYP) || before.endsWith("mod"))
			length = Math.max(length, 3);
		return length;
	}
}
