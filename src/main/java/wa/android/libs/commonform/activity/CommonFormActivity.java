package wa.android.libs.commonform.activity;

import android.os.Bundle;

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
		setmBRVActiontype();
		setmSubmitActiontype();
		setAddressActiontype();
		setmCompomentId();
	}

	public abstract void setmBRVActiontype();

	public abstract void setmSubmitActiontype();

	public abstract void setAddressActiontype();

	public abstract void setmCompomentId();
}
