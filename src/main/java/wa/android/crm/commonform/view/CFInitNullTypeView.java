/*
 * A form element that shows nothing. Its value is the element's configured default, and it copies
 * five routing keys into the group's funInfoTemp when defaults arrive. setTitle ignores the title.
 */
package wa.android.crm.commonform.view;

import wa.android.libs.commonform.view.AbsCommonFormView;

import android.annotation.SuppressLint;
import android.content.Context;

import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.data.ElementDataVO;

@SuppressLint("ViewConstructor")
public class CFInitNullTypeView extends AbsCommonFormView {
	@SuppressWarnings("unused")
	public CFInitNullTypeView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
	}

	@SuppressWarnings("unused")
	@Override
	public AbsFieldValue getValue() {
		FieldValueCommon common = null;
		try {
			String value="";
			// Without viewAttribute the value stays an empty string. Any user input is never read.
			if(viewAttribute!=null)
				value=viewAttribute.getDefaultValue();
			common = new FieldValueCommon(getItemKey(), value);
		} catch (Exception e) {
			common = null;
		}
		return common;
	}

	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		// Keys outside these five are ignored. groupView must already be set, since its
		// funInfoTemp is dereferenced here.
		if ("orgid".equals(getItemKey())) {
			groupView.funInfoTemp.setOrgid(defaultString);
		} else if ("funcode".equals(getItemKey())) {
			groupView.funInfoTemp.setFuncode(defaultString);
		} else if ("bnstype".equals(getItemKey())) {
			groupView.funInfoTemp.setBnstype(defaultString);
		} else if ("subbnstype".equals(getItemKey())) {
			groupView.funInfoTemp.setSubbnstype(defaultString);
		} else if ("winid".equals(getItemKey())) {
			groupView.funInfoTemp.setWinid(defaultString);
		}
	}

	@Override
	public void setTitle(String title) {

	}

}
