/*
 * Tells the user with a short toast that dictation is unavailable. Then, if a target field is set
 * and enabled, it focuses the field, moves the cursor to the end and asks the input method for the
 * keyboard. Both constructors register the button as its own click listener, so callers only need
 * setEditText.
 */
package wa.android.libs.dictation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import wa.android.yonyoucrm.R;

/**
 * The dictation button beside a text field: it fills the field it is set to. No speech engine is
 * available to this app, so a tap says so and puts the cursor at the end of the field with the
 * keyboard open, for typing instead.
 */
public class SpeechButton extends Button implements View.OnClickListener {

	private EditText editText;

	public SpeechButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public SpeechButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/** The field that receives the input. */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(getContext(), R.string.h10d_no_dictation, Toast.LENGTH_SHORT).show();
		// The toast shows even without a field; a missing or disabled field stops only the
		// keyboard steps.
		if (editText == null || !editText.isEnabled()) {
			return;
		}
		editText.requestFocus();
		// A selection at the text's length puts the cursor after the last character, so typing
		// appends.
		editText.setSelection(editText.getText().length());
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The keyboard is asked for after requestFocus, since it attaches to the focused view.
			imm.showSoftInput(editText, 0);
		}
	}
}
