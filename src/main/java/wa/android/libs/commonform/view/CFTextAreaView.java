/*
 * Reuses the text-edit field's behaviour with its own layout. The constructor inflates a
 * multi-line layout, takes its edit box as eView, caps it at the element's byte length and listens
 * to its changes. Values are plain text, and the id passed to setDefaultValue is ignored.
 */
package wa.android.libs.commonform.view;

import android.content.Context;
import android.text.Editable;
import android.widget.TextView;

import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.crm.commonform.view.CFTextEditView;
import wa.android.crm.commonform.view.MaxByteLengthEditText;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.yonyoucrm.R;

/**
 * A multi-line text field (caption above, several lines below), limited to the element's length.
 */
public class CFTextAreaView extends CFTextEditView {

	public CFTextAreaView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
		android.view.View root = layoutInflater.inflate(R.layout.cf_text_area_view, null);
		eView = (MaxByteLengthEditText) root.findViewById(R.id.cfViewTextEdit);
		((MaxByteLengthEditText) eView).setMaxByteLength(getLength());
		if (!isEdit()) {
			eView.setEnabled(false);
			// A field the template locks is disabled and shown in grey.
			eView.setTextColor(0xFFB5B5B5);
		}
		eView.addTextChangedListener(this);
		addView(root);
	}

	@Override
	public void setTitle(String title) {
		((TextView) findViewById(R.id.cfViewName)).setText(title);
		super.setTitle(title);
	}

	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		eView.setText(defaultString == null ? "" : defaultString);
		// Recorded after the text is set, so beforeEditStr holds the value just shown.
		beforeEditStr = getEditTextStr();
	}

	@Override
	public AbsFieldValue getValue() {
		return new FieldValueCommon(getItemKey(), getEditTextStr());
	}

	@Override
	public void setEdited(boolean isEdit) {
		super.setEdited(isEdit);
		// The box is enabled only when the caller unlocks it and the template also allows editing.
		eView.setEnabled(isEdit && isEdit());
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only a group formula computed on the device is told of a change here; isFomulaItem is
		// not checked in this method.
		if (groupView != null && isLocalCompute) {
			groupView.textChangeLisenter(this);
		}
	}
}
