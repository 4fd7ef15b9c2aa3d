/*
 * Base of the text-box fields. Subclasses create eView, and the first addView after eView exists
 * installs a focus listener that calls commitEdit when the box loses focus. commitEdit compares
 * the current text with beforeEditStr; only on a change does it record the text and hand it to the
 * formula interface. markCommitted and setEditTextStr let the form move that baseline, and the
 * TextWatcher methods do nothing.
 */
package wa.android.crm.commonform.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.view.AbsCommonFormView;

/**
 * The base of the typed fields: a text box (eView, set up by each subclass) whose change is
 * committed when it loses focus (or is set by the form): the same field elsewhere takes the text
 * and a formula reading it is sent.
 */
public abstract class CFTextEditView extends AbsCommonFormView implements TextWatcher {

	protected EditText eView;
	/** The text at the last commit. */
	protected String beforeEditStr = "";
	private boolean focusWatched;

	public CFTextEditView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		// watchFocus does nothing while eView is null, so the listener is installed on the first
		// addView after eView is assigned.
		watchFocus();
	}

	/** Commits the text when the box loses focus. */
	private void watchFocus() {
		if (focusWatched || eView == null) {
			return;
		}
		// The flag keeps a single focus listener however often addView runs.
		focusWatched = true;
		eView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					commitEdit();
				}
			}
		});
	}

	/** Sends a formula reading this field when the text changed since the last commit. */
	public void commitEdit() {
		String now = getEditTextStr();
		// A null baseline counts as empty, so an empty box sends nothing against it.
		if (now.equals(beforeEditStr == null ? "" : beforeEditStr)) {
			return;
		}
		// The baseline moves even when no formula is sent, so the same text is never committed
		// twice.
		beforeEditStr = now;
		if (isFomulaItem && submitFomulaInterface != null) {
			submitFomulaInterface.handleEditTextChange(now, itemKey, getPosition(), false);
		}
	}

	/** Takes the text shown now as committed (after a default is shown). */
	public void markCommitted() {
		// Called after a default is shown, so the first focus loss does not send the default as a
		// change.
		beforeEditStr = getEditTextStr();
	}

	/** Sets the text as if typed, and commits it. */
	public void setEditTextStr(String str) {
		if (eView != null) {
			// Null becomes empty text, and the commit follows at once without waiting for focus
			// loss.
			eView.setText(str == null ? "" : str);
		}
		commitEdit();
	}

	public String getEditTextStr() {
		return eView == null || eView.getText() == null ? "" : eView.getText().toString();
	}

	/** The text box's input type (e.g. phone, decimal). */
	public void setInputType(int type) {
		if (eView != null) {
			eView.setInputType(type);
		}
	}

	@Override
	public String getShowData() {
		return getEditTextStr();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
