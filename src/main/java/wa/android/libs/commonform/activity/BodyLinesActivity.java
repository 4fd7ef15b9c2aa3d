/*
 * Fills in the refer-autofill action, the submit action and the component id that the base class
 * asks for, and leaves the address action untouched.
 */
package wa.android.libs.commonform.activity;

/**
 * The body lines of a template form, one per page (the form opens it from a line's caption and
 * takes the lines back when it closes). Refer autofill and formulas on a page use the form's
 * actions.
 */
public class BodyLinesActivity extends CommonFormChildActivity {

	@Override
	public void setmBRVActiontype() {
		mBRVActiontype = "getBatchReferRelatedValues";
	}

	@Override
	public void setmSubmitActiontype() {
		mSubmitActiontype = "submitFomula";
	}

	@Override
	public void setAddressActiontype() {
	}

	@Override
	public void setmCompomentId() {
		mCompomentId = "WA00053";
	}
}
