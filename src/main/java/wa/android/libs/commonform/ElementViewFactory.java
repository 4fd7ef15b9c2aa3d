/*
 * Turns template elements into field views: createView picks the view class from the element's
 * item type string, and unknown or missing types become a plain text box, using email or URL input
 * where the type asks for it. Every view, including those made by a screen's creater, then goes
 * through register. register hands out the next id from a static counter shared by all factories,
 * fills in a missing key and element, sets the title and visibility, and for header fields records
 * the ids that the visit pre-fill reads. The counter is checked and reset only when a factory is
 * constructed.
 */
package wa.android.libs.commonform;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import wa.android.crm.commonform.activity.CommonFormActivity;
import wa.android.crm.commonform.view.CFActionView;
import wa.android.crm.commonform.view.CFAddressView;
import wa.android.crm.commonform.view.CFDatePickerView;
import wa.android.crm.commonform.view.CFEditBooleanView;
import wa.android.crm.commonform.view.CFEditIntegerView;
import wa.android.crm.commonform.view.CFEditNumberView;
import wa.android.crm.commonform.view.CFEditPhoneView;
import wa.android.crm.commonform.view.CFEditSimpleView;
import wa.android.crm.commonform.view.CFEnumView;
import wa.android.crm.commonform.view.CFInitNullTypeView;
import wa.android.crm.commonform.view.refer.CFReferView;
import wa.android.libs.commonform.action.view.CFReferToView;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.libs.commonform.view.CFTextAreaView;

/**
 * Makes the field view of each template element by its item type, and gives every view an id
 * from the shared counter: the form opens a field's picker with the field's id as the request
 * code and finds the field again by it. An address field takes five ids: its country, province,
 * city and district boxes (n … n+3), then itself (n+4). The ids of the customer, contact, first
 * date and visit purpose ("cooperatereason") fields are kept for the visit pre-fill.
 */
public class ElementViewFactory {

	/** The first id handed out; ids stay below 65536 (request codes). */
	private static final int FIRST_ID = 1000;
	/**
	 * Checked only in the constructor, so ids handed out while building one form can go past it.
	 */
	private static final int LAST_ID = 60000;

	/** The last id handed out. */
	public static int id = FIRST_ID;

	/**
	 * These stay NO_ID until register sees a matching header field.
	 */
	public int cusViewId = View.NO_ID;
	public int contactViewId = View.NO_ID;
	public int dateViewId = View.NO_ID;
	public int cooperatereason = View.NO_ID;

	/**
	 * An address-type element with one of these keys is built as a refer view instead of an
	 * address view.
	 */
	private static final String[] ADDRESS_LEVELS = { "pk_country_name", "pk_province_name", "pk_city_name",
			"pk_region_name", "pk_countryside_name" };

	private final Activity activity;

	public ElementViewFactory(Activity activity) {
		this.activity = activity;
		// An out-of-range counter restarts at FIRST_ID, so the next id given is 1001.
		if (id < FIRST_ID || id > LAST_ID) {
			id = FIRST_ID;
		}
	}

	/** Whether the key is one address level (a refer field of the address chain). */
	public static boolean isAddressLevel(String itemKey) {
		for (String k : ADDRESS_LEVELS) {
			if (k.equals(itemKey)) {
				return true;
			}
		}
		return false;
	}

	/** The view of an element (mode 0 in the header, 1 in a body line). */
	public AbsCommonFormView createView(ElementDataVO vo, boolean isheader) {
		int mode = isheader ? 0 : 1;
		// A missing type is treated as texttype, which falls through to the plain text view.
		String type = vo.getItemType() == null ? "texttype" : vo.getItemType();
		String key = vo.getItemKey() == null ? "" : vo.getItemKey();
		AbsCommonFormView view;
		if ("refertype".equals(type) || ("addresstype".equals(type) && isAddressLevel(key))) {
			view = new CFReferView(activity, vo, orgid(), mode);
		} else if ("addresstype".equals(type)) {
			CFAddressView address = new CFAddressView(activity, vo);
			// Example: with id at 1200 the boxes get 1201 to 1204 and the address view gets 1205;
			// register then keeps that id.
			int first = ++id;
			address.setBoxIds(first);
			id = first + 4;
			address.setId(id);
			view = address;
		} else if ("refertotype".equals(type)) {
			view = new CFReferToView(activity, vo, orgid(), mode);
		} else if ("enumtype".equals(type)) {
			view = new CFEnumView(activity, vo);
		} else if ("datetype".equals(type) || "datetimetype".equals(type) || "timetype".equals(type)) {
			view = new CFDatePickerView(activity, vo);
		} else if ("booleantype".equals(type) || "booltype".equals(type) || "checkboxtype".equals(type)) {
			view = new CFEditBooleanView(activity, vo);
		} else if ("integertype".equals(type) || "inttype".equals(type)) {
			view = new CFEditIntegerView(activity, vo);
		} else if ("numbertype".equals(type) || "decimaltype".equals(type) || "doubletype".equals(type)
				|| "moneytype".equals(type) || "percenttype".equals(type)) {
			view = new CFEditNumberView(activity, vo);
		} else if ("phonetype".equals(type) || "mobiletype".equals(type) || "teltype".equals(type)) {
			view = new CFEditPhoneView(activity, vo);
		} else if ("textareatype".equals(type) || "memotype".equals(type)) {
			view = new CFTextAreaView(activity, vo);
		} else if ("actiontype".equals(type)) {
			view = new CFActionView(activity, vo);
		} else if ("initnulltype".equals(type)) {
			view = new CFInitNullTypeView(activity, vo);
			// This view is always hidden, so getSubmitData never requires it.
			view.setVisibility(View.GONE);
		} else {
			CFEditSimpleView simple = new CFEditSimpleView(activity, vo);
			if ("emailtype".equals(type)) {
				simple.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if ("linktype".equals(type) || "urltype".equals(type)) {
				simple.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			}
			view = simple;
		}
		// Every branch ends in register, so every view gets its id, key and title the same way.
		return register(view, vo, isheader);
	}

	/** Gives a view made elsewhere (a special creater) an id and the element's caption. */
	public AbsCommonFormView register(AbsCommonFormView view, ElementDataVO vo, boolean isheader) {
		// Only views without an id get one, so an address view or a special view that already has
		// an id keeps it.
		if (view.getId() == View.NO_ID) {
			view.setId(++id);
		}
		// A key or element the view already carries is kept; only missing ones come from the
		// element.
		if (view.getItemKey() == null) {
			view.setItemKey(vo.getItemKey());
		}
		if (view.getViewAttribute() == null) {
			view.setViewAttribute(vo);
		}
		view.setTitle(vo.getItemName());
		// Invisible elements become GONE, which also takes them out of the required-field check.
		if (!vo.isVisible()) {
			view.setVisibility(View.GONE);
		}
		if (isheader) {
			String key = vo.getItemKey();
			String type = vo.getItemType();
			// The first customer, contact and date or datetime picker in the header are kept,
			// while a later cooperatereason field replaces an earlier one; time pickers and body
			// fields are never recorded.
			if ("pk_account_vname".equals(key) && cusViewId == View.NO_ID) {
				cusViewId = view.getId();
			} else if ("pk_contact_vname".equals(key) && contactViewId == View.NO_ID) {
				contactViewId = view.getId();
			} else if ("cooperatereason".equals(key)) {
				cooperatereason = view.getId();
			} else if (dateViewId == View.NO_ID && view instanceof CFDatePickerView
					&& ("datetype".equals(type) || "datetimetype".equals(type))) {
				dateViewId = view.getId();
			}
		}
		return view;
	}

	private String orgid() {
		// Refer views get the org id from the crm activity's function info; in other activities,
		// or without function info, they get null.
		if (activity instanceof CommonFormActivity) {
			FunInfoVO funInfo = ((CommonFormActivity) activity).getFunInfo();
			return funInfo == null ? null : funInfo.getOrgid();
		}
		return null;
	}
}
