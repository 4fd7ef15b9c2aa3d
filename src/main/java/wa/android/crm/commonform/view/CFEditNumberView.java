/*
 * Sets the inherited text box to signed decimal input and normalizes default values through format
 * before they are shown.
 */
package wa.android.crm.commonform.view;

import android.content.Context;
import android.text.InputType;

import java.math.BigDecimal;
import java.math.RoundingMode;

import wa.android.libs.commonform.data.ElementDataVO;

/**
 * A decimal number field (number, money, percent): signed decimals, a value shown rounded to the
 * element's precision when it sets one.
 */
public class CFEditNumberView extends CFEditSimpleView {

	public CFEditNumberView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
	}

	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		super.setDefaultValue(defaultPk, format(defaultString));
	}

	/** The number rounded to the precision (half up), or the text as it is when it is no number. */
	String format(String text) {
		// Null and blank text pass through unchanged.
		if (text == null || text.trim().length() == 0) {
			return text;
		}
		try {
			BigDecimal v = new BigDecimal(text.trim());
			int precision = viewAttribute == null ? -1 : viewAttribute.getPrecision();
			// A precision of 0 or more pads or rounds: "2.5" with 0 gives "3", and "1.2" with 2
			// gives "1.20".
			if (precision >= 0) {
				return v.setScale(precision, RoundingMode.HALF_UP).toPlainString();
			}
			// Without a precision, trailing zeros are dropped and plain notation avoids exponents:
			// "1.500" gives "1.5", and "100" stays "100".
			return v.stripTrailingZeros().toPlainString();
		} catch (NumberFormatException e) {
			return text;
		}
	}
}
