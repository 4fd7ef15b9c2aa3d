/*
 * Integer input field for the common form. It inflates its own layout, limits the keyboard to
 * signed digits, and shows a clear button while the field has text and is editable and enabled.
 * Default values are parsed as numbers, cut at the decimal point and written as text. getValue
 * returns the raw text under the item key. When local computation is on, text changes go to the
 * group view.
 */
package wa.android.crm.commonform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.yonyoucrm.R;

/**
 * 整数
 */
@SuppressLint("ViewConstructor")
public class CFEditIntegerView extends CFTextEditView {

	public CFEditIntegerView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
		loadResource(R.layout.cf_view_integer);
	}

	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		try {
			// A non-numeric string throws NumberFormatException, and null throws
			// NullPointerException; both are caught below and leave the field empty.
			Double i = Double.valueOf(defaultString);
			if (i.isNaN() || i.isInfinite()) {
				this.eView.setText("");
			} else {
				// Cuts at the first dot, so "12.75" becomes "12" and "-3.9" becomes "-3".
				if (defaultString.indexOf(".") > 0) {
					defaultString = (String) defaultString.subSequence(0, defaultString.indexOf("."));
				}
				this.eView.setText(defaultString);
				// Places the cursor after the last digit.
				this.eView.setSelection(defaultString.length());
				beforeEditStr = defaultString;

				if (isEdit() && isEnabled()) {
					this.deleteBtn.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			this.eView.setText("");
		}
	}

	@Override
	public AbsFieldValue getValue() {
		String value = this.eView.getText().toString();
		FieldValueCommon common = null;
		try {
			// If building the value throws, null is returned.
			common = new FieldValueCommon(getItemKey(), value);
		} catch (Exception e) {

		}
		return common;
	}

	private View rootView = null;

	private View deleteBtn;

	protected void loadResource(int sourceid) {
		rootView = this.layoutInflater.inflate(sourceid, null);

		eView = (EditText) rootView.findViewById(R.id.cfViewTextEdit);
		deleteBtn = rootView.findViewById(R.id.cf_view_delete);
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				eView.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(eView, InputMethodManager.SHOW_IMPLICIT);
				// Clearing the text fires afterTextChanged, which hides this button again.
				eView.setText(null);
			}
		});

		// Signed whole numbers only; there is no decimal flag.
		eView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

		// In read-only mode the text cannot be edited.
		if (!super.isEdit()) {
			eView.setEnabled(false);
		}

		eView.addTextChangedListener(this);
		this.addView(rootView);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Forwarded only when a group view is attached and local computation is on.
		if (groupView != null) {
			if (isLocalCompute) {
				groupView.textChangeLisenter(this);
			}

		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		if (s.length() > 0) {
			if (isEdit() && isEnabled()) {
				this.deleteBtn.setVisibility(View.VISIBLE);
			}

		} else {
			// Empty text always hides the button, whatever the edit state.
			this.deleteBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(String title) {
		TextView tv = (TextView) this.findViewById(R.id.cfViewName);
		tv.setText(title);
		super.setTitle(title);
	}
}
