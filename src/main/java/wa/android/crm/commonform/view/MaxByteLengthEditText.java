/*
 * Limits an EditText by a byte count in which characters below 128 count 1 and all others count 2,
 * enforced by an InputFilter installed through setMaxByteLength.
 */
package wa.android.crm.commonform.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text box that takes at most a number of bytes, a wide (non-ASCII) character counting 2.
 */
public class MaxByteLengthEditText extends EditText {

	private int maxByteLength;

	public MaxByteLengthEditText(Context context) {
		super(context);
	}

	public MaxByteLengthEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxByteLengthEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** The limit in bytes; 0 or less removes it. */
	public void setMaxByteLength(int maxByteLength) {
		this.maxByteLength = maxByteLength;
		if (maxByteLength > 0) {
			// Replaces every existing filter, so a length filter set elsewhere is dropped in
			// either branch.
			setFilters(new InputFilter[] { new ByteLengthFilter() });
		} else {
			setFilters(new InputFilter[0]);
		}
	}

	/** Bytes of a text: 1 a character below 128, else 2. */
	public static int byteLength(CharSequence s) {
		int n = 0;
		for (int i = 0; i < s.length(); i++) {
			n += s.charAt(i) < 128 ? 1 : 2;
		}
		return n;
	}

	private class ByteLengthFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Bytes of the text that survives the edit: everything before dstart and everything
			// after dend.
			int kept = byteLength(dest.subSequence(0, dstart)) + byteLength(dest.subSequence(dend, dest.length()));
			int room = maxByteLength - kept;
			if (room <= 0) {
				// With no room left, the insertion is rejected entirely.
				return "";
			}
			int n = 0;
			for (int i = start; i < end; i++) {
				n += source.charAt(i) < 128 ? 1 : 2;
				if (n > room) {
					// Keeps the longest prefix that fits; e.g. with limit 10 and 8 bytes kept, the
					// room is 2, so inserting two wide characters keeps only the first, because
					// the second pushes n to 4.
					return source.subSequence(start, i);
				}
			}
			// Null tells the framework to accept the source unchanged.
			return null;
		}
	}
}
