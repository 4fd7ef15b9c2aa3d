/*
 * Holds one enum choice as a value/text pair: the value lives in returnvalue, the shown text lives
 * in the TextView, and getValue joins them. A tap asks the hosting CommonFormActivity for the
 * allowed choices, falls back to the element's own list, shows them in a list dialog and routes
 * the selection to pick. pick updates both halves. Only when the value changed does it clear
 * dependent fields through the activity, push the pair to the group, trigger local computation and
 * notify the formula interface. The form can also reset the pair through clearReturnvalue,
 * setEditTextStr and deleteRefer.
 */
package wa.android.crm.commonform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.commonform.activity.CommonFormActivity;
import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.EnumValueVO;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.yonyoucrm.R;

/**
 * A choice among the element's enum values. The form decides the choices (its enum filter: the
 * fields it needs filled first and the values they select); a pick clears the fields that depend
 * on it and is sent to a formula reading it.
 */
public class CFEnumView extends AbsCommonFormView implements View.OnClickListener {

	private final TextView textView;
	/** The picked value (null when none); cleared in place by the form. */
	private final FieldValueCommon returnvalue;

	public CFEnumView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
		View root = layoutInflater.inflate(R.layout.cf_enum_view, null);
		addView(root);
		textView = (TextView) root.findViewById(R.id.cf_view_text_view);
		// Created once with a null value and changed in place afterwards, so every getValue
		// returns this same object.
		returnvalue = new FieldValueCommon(getItemKey(), null);
		root.setOnClickListener(this);
		setOnClickListener(this);
		if (!isEdit()) {
			textView.setTextColor(0xFFB5B5B5);
			// A read-only field also hides the arrow.
			root.findViewById(R.id.cf_enum_view_arrow).setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(String title) {
		((TextView) findViewById(R.id.cfViewName)).setText(title);
		super.setTitle(title);
	}

	/** Shows a value: defaultPk the value (or, without one, defaultString as value or text). */
	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		String value = null;
		String text = defaultString;
		if (defaultPk != null && defaultPk.length() > 0) {
			value = defaultPk;
			String known = viewAttribute == null ? null : viewAttribute.getEnumText(defaultPk);
			// The element's enum text replaces a missing display text or one that merely repeats
			// the value; e.g. defaultPk "01" with defaultString "01" and enum text "High" shows
			// "High".
			if (known != null && (text == null || text.length() == 0 || text.equals(defaultPk))) {
				text = known;
			}
			if (text == null || text.length() == 0) {
				// When no text is known at all, the raw value is shown.
				text = defaultPk;
			}
		} else if (defaultString != null && defaultString.length() > 0) {
			EnumValueVO match = find(defaultString);
			// Without a pk, defaultString is matched first as a value, then as a text; an
			// unmatched string becomes both value and text.
			value = match == null ? defaultString : match.getValue();
			text = match == null ? defaultString : match.getText();
		}
		returnvalue.setValue(value);
		textView.setText(text == null ? "" : text);
	}

	private EnumValueVO find(String valueOrText) {
		if (viewAttribute == null || viewAttribute.getEnumItemList() == null) {
			return null;
		}
		for (EnumValueVO vo : viewAttribute.getEnumItemList()) {
			// Values are searched before texts, so a string that is one item's value and another
			// item's text resolves to the value match.
			if (valueOrText.equals(vo.getValue())) {
				return vo;
			}
		}
		for (EnumValueVO vo : viewAttribute.getEnumItemList()) {
			if (valueOrText.equals(vo.getText())) {
				return vo;
			}
		}
		return null;
	}

	@Override
	public AbsFieldValue getValue() {
		// The text shown at this moment is copied into the shared value object on every read.
		returnvalue.setShowValue(textView.getText().toString());
		return returnvalue;
	}

	@Override
	public String getShowData() {
		return textView.getText().toString();
	}

	/** Forgets the picked value (the text is left to the caller). */
	public void clearReturnvalue() {
		returnvalue.setValue(null);
	}

	public void setEditTextStr(String str) {
		textView.setText(str == null ? "" : str);
	}

	@Override
	public void deleteRefer() {
		returnvalue.setValue(null);
		textView.setText("");
	}

	@Override
	public void onClick(View v) {
		if (!isEdit() || !isFieldEnabled()) {
			return;
		}
		List<EnumValueVO> choices = null;
		if (getContext() instanceof CommonFormActivity) {
			Bundle bundle = ((CommonFormActivity) getContext()).getCommonEnum(this);
			// A null bundle stops the picker with the fill-first message.
			if (bundle == null) {
				Toast.makeText(getContext(), R.string.cfenum_fill_first, Toast.LENGTH_SHORT).show();
				return;
			}
			@SuppressWarnings("unchecked")
			List<EnumValueVO> list = (List<EnumValueVO>) bundle.getSerializable("enumlist");
			choices = list;
		}
		// Also reached when the host is not a CommonFormActivity or its bundle holds no list.
		if (choices == null) {
			// The server-side filter has no request of its own here: the element's choices are offered.
			choices = viewAttribute == null ? null : viewAttribute.getEnumItemList();
		}
		if (choices == null || choices.isEmpty()) {
			Toast.makeText(getContext(), R.string.cfenum_no_choice, Toast.LENGTH_SHORT).show();
			return;
		}
		// A private copy keeps the dialog's item index aligned with the list the dialog was built
		// from.
		final List<EnumValueVO> offered = new ArrayList<EnumValueVO>(choices);
		String[] texts = new String[offered.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = offered.get(i).getText();
		}
		new AlertDialog.Builder(getContext()).setTitle(title).setItems(texts, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pick(offered.get(which));
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Takes a choice: shows it, clears the fields depending on it, sends its formula. */
	public void pick(EnumValueVO vo) {
		String old = returnvalue.getValue();
		returnvalue.setValue(vo.getValue());
		textView.setText(vo.getText());
		// A null-safe comparison: picking the value already selected only refreshes the text and
		// propagates nothing.
		if (old == null ? vo.getValue() == null : old.equals(vo.getValue())) {
			return;
		}
		if (getContext() instanceof CommonFormActivity) {
			((CommonFormActivity) getContext()).clearItemValueByEffectCondition(this);
		}
		if (groupView != null) {
			groupView.setSamekeyValue(getItemKey(), vo.getValue(), vo.getText(), groupView.isIsheaderGroupView());
			if (isLocalCompute) {
				groupView.textChangeLisenter(this);
			}
		}
		if (isFomulaItem && submitFomulaInterface != null) {
			submitFomulaInterface.handleEditTextChange(vo.getValue(), getItemKey(), getPosition(), false);
		}
	}
}
