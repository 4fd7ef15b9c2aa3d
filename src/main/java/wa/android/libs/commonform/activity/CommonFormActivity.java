/*
 * Adds body-line pages to the crm template form. onCreate runs the superclass setup first and then
 * calls the four abstract setters, so each screen fills in its own action and component names.
 * openBodyLines packs the template, copies of the body and head lines, the starting line, the edit
 * flag and the function into an intent for BodyLinesActivity. onActivityResult puts the returned
 * lines back into commonForm and passes every other request code on to the base.
 */
package wa.android.libs.commonform.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.data.BodyLineVO;
import wa.android.libs.commonform.data.FunInfoVO;

/**
 * The template form of the visit screens (visit result, customer equipment and competitors, work
 * items, body-line pages): the crm template form plus what these screens carry besides it — the
 * related object's function and name, and the action and component names each screen declares.
 */
public abstract class CommonFormActivity extends wa.android.crm.commonform.activity.CommonFormActivity {

	/** The function of the related object the form edits (equipment, competitor, work item…). */
	protected FunInfoVO rl_funInfo;

	/** The related object's name ("CustomerEquipment", "CompeteOrder", …). */
	protected String objectname;

	/** Whether body lines may be added. */
	protected boolean hasAddButton;

	/** The refer-related autofill action the screen uses. */
	protected String mBRVActiontype;

	/** The submit action the screen uses (a formula or a save, as the screen declares). */
	protected String mSubmitActiontype;

	/** The component the screen's requests go to. */
	protected String mCompomentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These setters run after super.onCreate, so while the base's onCreate runs the action and
		// component fields are still unset.
		setmBRVActiontype();
		setmSubmitActiontype();
		setAddressActiontype();
		setmCompomentId();
	}

	/** The request code of the body-line pages. */
	public static final int REQUEST_BODY_LINES = 0x7b1;

	/** Opens the form's body lines one per page, on line number line (from 0). */
	public void openBodyLines(int line) {
		// Nothing opens when there is no form or when line is negative; line is not checked
		// against the size of the list.
		if (commonForm == null || line < 0) {
			return;
		}
		Intent intent = new Intent(this, BodyLinesActivity.class);
		intent.putExtra(CommonFormChildActivity.EXTRA_BODY_TEM, templateVO);
		// Copies, as a parcel hands them over: the pages tie their lines to their own views.
		intent.putExtra(CommonFormChildActivity.EXTRA_BODY_STR,
				CommonFormLayout.roundTrip(new ArrayList<BodyLineVO>(commonForm.getBodyLineList())));
		intent.putExtra(CommonFormChildActivity.EXTRA_HEAD_STR,
				CommonFormLayout.roundTrip(new ArrayList<BodyLineVO>(commonForm.getHeadLineList())));
		intent.putExtra(CommonFormChildActivity.EXTRA_NUM_INT, line);
		intent.putExtra(CommonFormChildActivity.EXTRA_STRING_ISEDIT, isedit);
		// The function is passed under the literal key "funcinfo", not under one of the
		// CommonFormChildActivity constants.
		intent.putExtra("funcinfo", funInfo);
		startActivityForResult(intent, REQUEST_BODY_LINES);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the body-line request is handled here. Its result never reaches the base class,
		// because of the return below.
		if (requestCode == REQUEST_BODY_LINES) {
			// The pages hand back the lines as they left them.
			if (resultCode == RESULT_OK && data != null && commonForm != null) {
				commonForm.setBodyLinesData(
						(List<BodyLineVO>) data.getSerializableExtra(CommonFormChildActivity.EXTRA_BODY_STR));
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public abstract void setmBRVActiontype();

	public abstract void setmSubmitActiontype();

	public abstract void setAddressActiontype();

	public abstract void setmCompomentId();
}
