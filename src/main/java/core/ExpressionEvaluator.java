package core;

import my.android.calc.R;

/**
 * Parses and evaluates the expressions that the keys type: numbers (with E, DMS marks and, after
 * "time:", h:m:s times), constants, operators, postfix ! and %, roots, brackets and functions.
 */
final class ExpressionEvaluator {

	static final String TIME_PREFIX = "time:";

	/** Function names, each typed with "(" after it; the longer names of a pair come first. */
	static final String[] FUNCTIONS = {"asin", "acos", "atan", "acot", "sin", "cos", "tan", "cot",
			"deg", "rad", "ln", "lg", "lb", "exp", "abs", "int", "round"};

	static final String HYP = "hyp";

	private static final String DMS_MARKS = "\u00B0\u2032\u2033";

	/** A failed evaluation; messageId is the string to show. */
	static final class CalcException extends Exception {
		final int messageId;

		CalcException(int messageId) {
			this.messageId = messageId;
		}
	}

	/** A number, or a time span in seconds; percent marks a value written as x%. */
	static final class Value {
		final double number;
		final boolean time;
		boolean percent;

		Value(double number, boolean time) {
			this.number = number;
			this.time = time;
		}
	}

	/** false: + − × ÷ mod are calculated from left to right (2+2×2 = 8). */
	boolean usualPriority = true;
	/** Angles of the trigonometric functions in degrees (else radians). */
	boolean degrees = true;
	/** 0: a±b% = a±a·b/100; 1: b% is b/100 everywhere. */
	int percentMethod;

	private char decimal;
	private String text;
	private int pos;
	private boolean timeExpression;
	private int opLength;

	/** Evaluates the whole text; missing closing brackets count as closed at the end. */
	Value evaluate(String expression, char decimalSeparator) throws CalcException {
		decimal = decimalSeparator;
		text = expression;
		timeExpression = expression.startsWith(TIME_PREFIX);
		pos = timeExpression ? TIME_PREFIX.length() : 0;
		skipSpaces();
		if (pos >= text.length())
			throw new CalcException(R.string.calc_error_empty);
		Value v = parseSum();
		skipSpaces();
		if (pos < text.length())
			throw syntax();
		return v;
	}

	private static CalcException syntax() {
		return new CalcException(R.string.calc_error_syntax);
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private char current() {
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	/** The binary operator at the position (normalized), or 0; its length goes to opLength. */
	private char binaryOp() {
		skipSpaces();
		opLength = 1;
		char c = current();
		switch (c) {
		case '+':
		case '^':
			return c;
		case '-':
		case '\u2212':
			return '-';
		case '\u00D7':
		case '*':
			return '\u00D7';
		case '\u00F7':
		case '/':
			return '\u00F7';
		default:
			if (text.startsWith("mod", pos)) {
				opLength = 3;
				return 'm';
			}
			return 0;
		}
	}

	/** A bracket, constant or function follows, which multiplies the operand before it. */
	private boolean implicitOperandFollows() {
		skipSpaces();
		char c = current();
		return c == '(' || c == '\u03C0' || c == 'e' || functionAt() != null;
	}

	/** + and −; with left-to-right order also × ÷ mod, all on one level. */
	private Value parseSum() throws CalcException {
		Value left = usualPriority ? parseProduct() : parseUnary();
		while (true) {
			char op = binaryOp();
			boolean additive = op == '+' || op == '-';
			boolean multiplicative = op == '\u00D7' || op == '\u00F7' || op == 'm';
			if (additive || (!usualPriority && multiplicative)) {
				pos += opLength;
				left = apply(op, left, usualPriority ? parseProduct() : parseUnary());
			} else if (!usualPriority && implicitOperandFollows()) {
				left = apply('\u00D7', left, parseUnary());
			} else {
				return left;
			}
		}
	}

	private Value parseProduct() throws CalcException {
		Value left = parseUnary();
		while (true) {
			char op = binaryOp();
			if (op == '\u00D7' || op == '\u00F7' || op == 'm') {
				pos += opLength;
				left = apply(op, left, parseUnary());
			} else if (implicitOperandFollows()) {
				left = apply('\u00D7', left, parseUnary());
			} else {
				return left;
			}
		}
	}

	private Value parseUnary() throws CalcException {
		skipSpaces();
		char c = current();
		if (c == '-' || c == '\u2212') {
			pos++;
			Value v = parseUnary();
			Value r = new Value(-v.number, v.time);
			r.percent = v.percent;
			return r;
		}
		if (c == '+') {
			pos++;
			return parseUnary();
		}
		if (c == '\u221A' || c == '\u221B') {
			pos++;
			double x = scalar(parseUnary());
			if (c == '\u221A' && x < 0)
				throw new CalcException(R.string.calc_error_domain);
			return number(c == '\u221A' ? Math.sqrt(x) : Math.cbrt(x));
		}
		return parsePower();
	}

	/** x^y, right associative; the exponent may have a sign. */
	private Value parsePower() throws CalcException {
		Value base = parsePostfix();
		if (binaryOp() != '^')
			return base;
		pos++;
		double b = scalar(base);
		double e = scalar(parseUnary());
		if (b == 0 && e < 0)
			throw new CalcException(R.string.calc_error_division_by_zero);
		return number(Math.pow(b, e));
	}

	private Value parsePostfix() throws CalcException {
		Value v = parsePrimary();
		while (true) {
			skipSpaces();
			char c = current();
			if (c == '!') {
				pos++;
				v = number(factorial(scalar(v)));
			} else if (c == '%') {
				pos++;
				v = new Value(scalar(v) / 100, false);
				v.percent = true;
			} else {
				return v;
			}
		}
	}

	private Value parsePrimary() throws CalcException {
		skipSpaces();
		char c = current();
		if (c == '(') {
			pos++;
			return parseBracketBody();
		}
		if (c == '\u03C0') {
			pos++;
			return new Value(Math.PI, false);
		}
		if (Character.isDigit(c) || c == decimal || c == 'E')
			return parseNumber();
		String f = functionAt();
		if (f != null) {
			boolean hyp = text.startsWith(HYP, pos);
			pos += f.length() + 1 + (hyp ? HYP.length() : 0);
			return number(function(f, hyp, scalar(parseBracketBody())));
		}
		if (c == 'e') {
			pos++;
			return new Value(Math.E, false);
		}
		throw syntax();
	}

	/** The function whose name and "(" start at the position ("hyp" only before trig names), or null. */
	private String functionAt() {
		int p = pos;
		boolean hyp = text.startsWith(HYP, p);
		if (hyp)
			p += HYP.length();
		for (int i = 0; i < FUNCTIONS.length; i++) {
			String f = FUNCTIONS[i];
			if (text.startsWith(f + "(", p) && (!hyp || i < 8))
				return f;
		}
		return null;
	}

	/** The inside of a bracket whose "(" is already read; the ")" may be missing at the end. */
	private Value parseBracketBody() throws CalcException {
		skipSpaces();
		if (current() == ')')
			throw syntax();
		Value v = parseSum();
		skipSpaces();
		if (current() == ')')
			pos++;
		else if (pos < text.length())
			throw syntax();
		return new Value(v.number, v.time);
	}

	/** A number with E, or a DMS angle (decimal degrees), or in a time expression h:m or h:m:s. */
	private Value parseNumber() throws CalcException {
		double value = readNumber();
		if (timeExpression && current() == ':') {
			pos++;
			double seconds = value * 3600 + readNumber() * 60;
			if (current() == ':') {
				pos++;
				seconds += readNumber();
			}
			return new Value(seconds, true);
		}
		int mark = DMS_MARKS.indexOf(current());
		if (mark < 0)
			return new Value(value, false);
		double degreesValue = 0;
		int last = -1;
		while (true) {
			if (mark <= last)
				throw syntax();
			degreesValue += value / Math.pow(60, mark);
			last = mark;
			pos++;
			char c = current();
			if (!Character.isDigit(c) && c != decimal)
				break;
			value = readNumber();
			mark = DMS_MARKS.indexOf(current());
			if (mark < 0) {
				// the last component may lack its mark: 12°30 is 12°30′
				if (last == 2)
					throw syntax();
				degreesValue += value / Math.pow(60, last + 1);
				break;
			}
		}
		return new Value(degreesValue, false);
	}

	/** Digits with the decimal separator and an optional E exponent ("E3" alone is 1000). */
	private double readNumber() throws CalcException {
		StringBuilder b = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (Character.isDigit(c))
				b.append(c);
			else if (c == decimal && b.indexOf(".") < 0)
				b.append('.');
			else
				break;
			pos++;
		}
		boolean digits = b.length() > 0 && !b.toString().equals(".");
		if (current() == 'E') {
			pos++;
			if (!digits)
				b.setLength(0);
			if (b.length() == 0)
				b.append('1');
			b.append('E');
			char s = current();
			if (s == '-' || s == '\u2212' || s == '+') {
				b.append(s == '+' ? '+' : '-');
				pos++;
			}
			int start = pos;
			while (pos < text.length() && Character.isDigit(text.charAt(pos)))
				b.append(text.charAt(pos++));
			if (pos == start)
				throw syntax();
		} else if (!digits) {
			throw syntax();
		}
		return Double.parseDouble(b.toString());
	}

	private static double scalar(Value v) throws CalcException {
		if (v.time)
			throw new CalcException(R.string.calc_error_time);
		return v.number;
	}

	private static Value number(double r) throws CalcException {
		return checked(r, false);
	}

	private static Value checked(double r, boolean time) throws CalcException {
		if (Double.isNaN(r))
			throw new CalcException(R.string.calc_error_domain);
		if (Double.isInfinite(r))
			throw new CalcException(R.string.calc_error_overflow);
		return new Value(r, time);
	}

	/** A binary operation; times may be added to times and multiplied or divided by numbers. */
	private Value apply(char op, Value a, Value b) throws CalcException {
		double x = a.number, y = b.number;
		switch (op) {
		case '+':
		case '-': {
			if (a.time != b.time)
				throw new CalcException(R.string.calc_error_time);
			if (b.percent && percentMethod == 0)
				y = x * y;
			double r = op == '+' ? x + y : x - y;
			// the rounding rest of a cancellation (0.1+0.2-0.3) is zero
			if (Math.abs(r) < 1e-15 * Math.max(Math.abs(x), Math.abs(y)))
				r = 0;
			return checked(r, a.time);
		}
		case '\u00D7':
			if (a.time && b.time)
				throw new CalcException(R.string.calc_error_time);
			return checked(x * y, a.time || b.time);
		case '\u00F7':
			if (b.time && !a.time)
				throw new CalcException(R.string.calc_error_time);
			if (y == 0)
				throw new CalcException(R.string.calc_error_division_by_zero);
			return checked(x / y, a.time && !b.time);
		default: // mod
			scalar(a);
			scalar(b);
			if (y == 0)
				throw new CalcException(R.string.calc_error_division_by_zero);
			return number(x - y * Math.floor(x / y));
		}
	}

	private static double factorial(double x) throws CalcException {
		if (x < 0 || x != Math.floor(x))
			throw new CalcException(R.string.calc_error_domain);
		if (x > 170)
			throw new CalcException(R.string.calc_error_overflow);
		double r = 1;
		for (int i = 2; i <= x; i++)
			r *= i;
		return r;
	}

	private double function(String f, boolean hyp, double x) throws CalcException {
		if (hyp)
			return hyperbolic(f, x);
		switch (f) {
		case "sin":
			return sin(x);
		case "cos":
			return cos(x);
		case "tan": {
			double c = cos(x);
			if (c == 0)
				throw new CalcException(R.string.calc_error_domain);
			return sin(x) / c;
		}
		case "cot": {
			double s = sin(x);
			if (s == 0)
				throw new CalcException(R.string.calc_error_domain);
			return cos(x) / s;
		}
		case "asin":
		case "acos":
			if (Math.abs(x) > 1)
				throw new CalcException(R.string.calc_error_domain);
			return angle(f.equals("asin") ? Math.asin(x) : Math.acos(x));
		case "atan":
			return angle(Math.atan(x));
		case "acot":
			return angle(Math.PI / 2 - Math.atan(x));
		case "deg":
			return Math.toDegrees(x);
		case "rad":
			return Math.toRadians(x);
		case "exp":
			return Math.exp(x);
		case "abs":
			return Math.abs(x);
		case "int":
			return x < 0 ? Math.ceil(x) : Math.floor(x);
		case "round":
			return Math.signum(x) * Math.floor(Math.abs(x) + 0.5);
		default: // ln lg lb
			if (x <= 0)
				throw new CalcException(R.string.calc_error_domain);
			if (f.equals("ln"))
				return Math.log(x);
			return f.equals("lg") ? Math.log10(x) : Math.log(x) / Math.log(2);
		}
	}

	private static double hyperbolic(String f, double x) throws CalcException {
		switch (f) {
		case "sin":
			return Math.sinh(x);
		case "cos":
			return Math.cosh(x);
		case "tan":
			return Math.tanh(x);
		case "cot":
			if (x == 0)
				throw new CalcException(R.string.calc_error_division_by_zero);
			return 1 / Math.tanh(x);
		case "asin":
			return Math.log(x + Math.sqrt(x * x + 1));
		case "acos":
			if (x < 1)
				throw new CalcException(R.string.calc_error_domain);
			return Math.log(x + Math.sqrt(x * x - 1));
		case "atan":
			if (Math.abs(x) >= 1)
				throw new CalcException(R.string.calc_error_domain);
			return 0.5 * Math.log((1 + x) / (1 - x));
		default: // acot
			if (Math.abs(x) <= 1)
				throw new CalcException(R.string.calc_error_domain);
			return 0.5 * Math.log((x + 1) / (x - 1));
		}
	}

	/** An angle in radians, in the unit of the setting. */
	private double angle(double radians) {
		return degrees ? Math.toDegrees(radians) : radians;
	}

	/** Sine, exact at the multiples of 90° (sin 180° = 0); in radians a rounding rest counts as 0. */
	private double sin(double x) {
		if (!degrees)
			return zeroRest(Math.sin(x), x);
		double r = x % 360;
		if (r < 0)
			r += 360;
		if (r == 0 || r == 180)
			return 0;
		if (r == 90 || r == 270)
			return r == 90 ? 1 : -1;
		return Math.sin(Math.toRadians(r));
	}

	private double cos(double x) {
		if (!degrees)
			return zeroRest(Math.cos(x), x);
		return sin(x % 360 + 90);
	}

	/** sin π gives 1.2E-16: so small a value against the argument is taken as 0. */
	private static double zeroRest(double r, double x) {
		return Math.abs(x) >= 1 && Math.abs(r) < 1e-15 * Math.abs(x) ? 0 : r;
	}
}
