/*
 * Only switches the inherited text box to the phone keyboard; everything else comes from
 * CFEditSimpleView.
 */
package wa.android.crm.commonform.view;

import android.content.Context;
import android.text.InputType;

import wa.android.libs.commonform.data.ElementDataVO;

/**
 * A phone or mobile number field: a text field with the phone keyboard (mobile numbers are
 * checked when the form is saved).
 */
public class CFEditPhoneView extends CFEditSimpleView {

	public CFEditPhoneView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
		setInputType(InputType.TYPE_CLASS_PHONE);
	}
}
