/*
 * Parses and evaluates a formula string by recursive descent, with a shared cursor i moving
 * through the spaceless text s. sum handles + and - over product, product handles * and / over
 * atom, and atom reads a bracket group, a unary minus, a number or an item key. eval returns null
 * when it cannot read the whole string or when any step throws. names and number stand apart from
 * the parser: one lists the identifiers a formula mentions, the other turns a field's text into a
 * value.
 */
package wa.android.libs.commonform;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The arithmetic of a form's device formulas: + - * / and brackets over numbers and item keys (a
 * missing or empty value counts as 0; a division by 0 gives 0).
 */
final class LocalFormula {

	private final String s;
	private final Map<String, BigDecimal> vars;
	/**
	 * Cursor into s: each parse method starts reading at i and leaves i just past what it
	 * consumed.
	 */
	private int i;

	private LocalFormula(String s, Map<String, BigDecimal> vars) {
		// Spaces are removed once, here, so the parse methods never skip whitespace; "a + 2" is
		// parsed as "a+2".
		this.s = s.replace(" ", "");
		this.vars = vars;
	}

	/** The value, or null when the expression is malformed. */
	static BigDecimal eval(String formula, Map<String, BigDecimal> vars) {
		try {
			LocalFormula f = new LocalFormula(formula, vars);
			BigDecimal v = f.sum();
			// A leftover tail means malformed input: for "2)", sum reads 2 and stops at ')' with i
			// = 1 < 2, so the result is null.
			return f.i == f.s.length() ? v : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The item keys an expression reads. */
	static List<String> names(String formula) {
		List<String> list = new ArrayList<String>();
		// Tokens are runs of letters, digits and '_', and a token that starts with a digit is a
		// number and is skipped, so "a*2+b_1-(a)" gives [a, b_1], with a listed once.
		for (String t : formula.split("[^A-Za-z0-9_]+")) {
			if (t.length() > 0 && !Character.isDigit(t.charAt(0)) && !list.contains(t)) {
				list.add(t);
			}
		}
		return list;
	}

	static BigDecimal number(String v) {
		try {
			// Null, blank or unparseable text reads as zero, so "abc" and "" both give 0;
			// surrounding spaces are trimmed first.
			return v == null || v.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(v.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private BigDecimal sum() {
		BigDecimal v = product();
		// The loop folds from the left, so "8-3-2" is (8-3)-2 = 3 and not 8-(3-2).
		while (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
			char op = s.charAt(i++);
			v = op == '+' ? v.add(product()) : v.subtract(product());
		}
		return v;
	}

	private BigDecimal product() {
		BigDecimal v = atom();
		while (i < s.length() && (s.charAt(i) == '*' || s.charAt(i) == '/')) {
			char op = s.charAt(i++);
			BigDecimal r = atom();
			if (op == '*') {
				v = v.multiply(r);
			} else {
				// The quotient keeps 8 decimal places, rounded half up, so 1/3 gives 0.33333333
				// and 2/3 gives 0.66666667.
				v = r.signum() == 0 ? BigDecimal.ZERO : v.divide(r, 8, RoundingMode.HALF_UP);
			}
		}
		return v;
	}

	private BigDecimal atom() {
		if (i >= s.length()) {
			// An operand is expected but the input has ended, as in "2+"; eval turns this into
			// null.
			throw new IllegalArgumentException(s);
		}
		char ch = s.charAt(i);
		if (ch == '(') {
			i++;
			BigDecimal v = sum();
			if (i >= s.length() || s.charAt(i) != ')') {
				throw new IllegalArgumentException(s);
			}
			i++;
			return v;
		}
		// A unary minus binds only to the next atom, so "-2*3" is (-2)*3 and "--2" is 2.
		if (ch == '-') {
			i++;
			return atom().negate();
		}
		int start = i;
		// The '.' keeps a decimal such as "1.5" as one token.
		while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.')) {
			i++;
		}
		String t = s.substring(start, i);
		if (t.length() == 0) {
			throw new IllegalArgumentException(s);
		}
		// A token that starts with a digit is a number; a malformed one such as "1.2.3" gives 0
		// through number() and does not fail.
		if (Character.isDigit(t.charAt(0))) {
			return number(t);
		}
		BigDecimal v = vars.get(t);
		// An item key that is missing from vars, or that maps to null, counts as 0.
		return v == null ? BigDecimal.ZERO : v;
	}
}
