/*
 * Stores a yes/no field as "Y" or "N" behind a check box that is toggled by tapping anywhere on
 * the row; the box itself is enabled only for an editable field. A toggle pushes the value and its
 * localized display text to the group. It also triggers local computation when that is set, and
 * passes the value to the formula interface when the field is a formula input.
 */
package wa.android.crm.commonform.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.yonyoucrm.R;

/**
 * A yes/no field ("Y"/"N"), switched by tapping the row while the field is editable and clickable.
 */
public class CFEditBooleanView extends AbsCommonFormView implements View.OnClickListener {

	private final CheckBox checkBox;

	public CFEditBooleanView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
		View root = layoutInflater.inflate(R.layout.cf_edit_boolean_view, null);
		addView(root);
		checkBox = (CheckBox) root.findViewById(R.id.cf_edit_boolean_view_check);
		root.setOnClickListener(this);
		setOnClickListener(this);
		checkBox.setEnabled(isEdit());
	}

	@Override
	public void setTitle(String title) {
		((TextView) findViewById(R.id.cfViewName)).setText(title);
		super.setTitle(title);
	}

	/** "Y", "true", "1" and the yes text are yes; anything else is no. */
	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		// A non-empty defaultPk wins over the display text; e.g. an empty defaultPk with
		// defaultString equal to the yes text checks the box.
		String v = defaultPk != null && defaultPk.length() > 0 ? defaultPk : defaultString;
		checkBox.setChecked(isYes(v));
	}

	private boolean isYes(String v) {
		// Case is ignored only for "Y" and "true"; "y" is yes, but "yes" is yes only if it equals
		// the localized yes text.
		return v != null && ("Y".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "1".equals(v)
				|| getContext().getString(R.string.cfboolean_yes).equals(v));
	}

	@Override
	public AbsFieldValue getValue() {
		return new FieldValueCommon(getItemKey(), checkBox.isChecked() ? "Y" : "N");
	}

	@Override
	public String getShowData() {
		return getContext().getString(checkBox.isChecked() ? R.string.cfboolean_yes : R.string.cfboolean_no);
	}

	@Override
	public void onClick(View v) {
		// This check also honours isClickable, so a row made non-clickable ignores taps.
		if (!isEdit() || !isFieldEnabled() || !isClickable()) {
			return;
		}
		// The box is flipped before the value is read, so value holds the new state.
		checkBox.setChecked(!checkBox.isChecked());
		String value = checkBox.isChecked() ? "Y" : "N";
		if (groupView != null) {
			groupView.setSamekeyValue(getItemKey(), value, getShowData(), groupView.isIsheaderGroupView());
			if (isLocalCompute) {
				groupView.textChangeLisenter(this);
			}
		}
		if (isFomulaItem && submitFomulaInterface != null) {
			submitFomulaInterface.handleEditTextChange(value, getItemKey(), getPosition(), false);
		}
	}
}
