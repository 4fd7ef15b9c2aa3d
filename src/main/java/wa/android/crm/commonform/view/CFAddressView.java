/*
 * Keeps four parallel arrays with one slot per level: the box views, the picked ids and the picked
 * names. A click on a box asks AddressProvider for the places under the level above. The handler
 * then opens NewAddressReferActivity with that list, using the box's view id as the request code.
 * The pick returns through processResultIntent, which fills that slot and clears every lower one.
 * getValue and getShowData join the slots only up to the first empty one.
 */
package wa.android.crm.commonform.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import wa.android.crm.commonform.activity.CommonFormActivity;
import wa.android.crm.commonform.activity.NewAddressReferActivity;
import wa.android.crm.commonform.data.AddressListVO;
import wa.android.crm.commonform.data.AddressVO;
import wa.android.crm.commonform.dataprovider.AddressProvider;
import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.yonyoucrm.R;

/**
 * One address field picked level by level: country, province, city, district, each a box with
 * its own id (the request code its picker answers to; the form clears the lower boxes and hands
 * the pick back with {@link #processResultIntent(AddressVO, int, int)}). The value is the picked
 * ids joined by ",", the text the names joined by " ".
 */
public class CFAddressView extends AbsCommonFormView implements View.OnClickListener {

	/** The level codes the form hands back, box by box. */
	private static final int[] LEVELS = { 6, 1, 2, 3 };

	/**
	 * Index 0 is the country through 3 the district; ids and names run in step with boxes, and
	 * null marks a level not yet picked.
	 */
	private final TextView[] boxes = new TextView[4];
	private final String[] ids = new String[4];
	private final String[] names = new String[4];
	/**
	 * The index of the box whose picker list is being fetched, or -1 when none is.
	 */
	private int pending = -1;

	public CFAddressView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
		View root = layoutInflater.inflate(R.layout.cf_address_view, null);
		addView(root);
		boxes[0] = (TextView) root.findViewById(R.id.cf_address_view_country);
		boxes[1] = (TextView) root.findViewById(R.id.cf_address_view_province);
		boxes[2] = (TextView) root.findViewById(R.id.cf_address_view_city);
		boxes[3] = (TextView) root.findViewById(R.id.cf_address_view_area);
		for (TextView box : boxes) {
			box.setOnClickListener(this);
			// A read-only field gets a fixed text colour; the click listener is still set, and
			// onClick returns early for it.
			if (!isEdit()) {
				box.setTextColor(0xFFB5B5B5);
			}
		}
	}

	/** Gives the four boxes the ids first … first+3. */
	public void setBoxIds(int first) {
		// These ids later serve as the request codes the pickers answer to, so first through
		// first+3 should not overlap other request codes on the form.
		for (int i = 0; i < boxes.length; i++) {
			boxes[i].setId(first + i);
		}
	}

	@Override
	public void setTitle(String title) {
		((TextView) findViewById(R.id.cfViewName)).setText(title);
		super.setTitle(title);
	}

	/** Shows a value: defaultPk the ids ("," between levels), defaultString the names (" " between). */
	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		// Splitting with limit -1 keeps empty parts, so each part stays on its own level: "a,,c"
		// gives ids a, null, c, null.
		String[] pk = defaultPk == null || defaultPk.length() == 0 ? new String[0] : defaultPk.split(",", -1);
		String[] text = defaultString == null || defaultString.length() == 0 ? new String[0] : defaultString.split(" ", -1);
		for (int i = 0; i < boxes.length; i++) {
			// Empty parts and levels beyond the given text become null, the mark of a level not
			// picked.
			ids[i] = i < pk.length && pk[i].length() > 0 ? pk[i] : null;
			names[i] = i < text.length && text[i].length() > 0 ? text[i] : null;
			boxes[i].setText(names[i] == null ? "" : names[i]);
		}
	}

	@Override
	public AbsFieldValue getValue() {
		StringBuilder value = new StringBuilder();
		// Stops at the first null, so ids {a, b, null, d} give "a,b", and with no ids the value is
		// "".
		for (int i = 0; i < ids.length && ids[i] != null; i++) {
			if (i > 0) {
				value.append(',');
			}
			value.append(ids[i]);
		}
		return new FieldValueCommon(getItemKey(), value.toString());
	}

	@Override
	public String getShowData() {
		StringBuilder text = new StringBuilder();
		// Joins names up to the first null, the same way getValue joins ids.
		for (int i = 0; i < names.length && names[i] != null; i++) {
			if (i > 0) {
				text.append(' ');
			}
			text.append(names[i]);
		}
		return text.toString();
	}

	@Override
	public void onClick(View v) {
		// Only an editable, enabled field inside a CommonFormActivity opens a picker, because the
		// picker is started through that activity.
		if (!isEdit() || !isFieldEnabled() || !(getContext() instanceof CommonFormActivity)) {
			return;
		}
		int level = -1;
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i] == v) {
				level = i;
			}
		}
		if (level < 0) {
			return;
		}
		// A lower level needs the level above it picked, because that level's id is the parent the
		// request sends.
		if (level > 0 && (ids[level - 1] == null || ids[level - 1].length() == 0)) {
			Toast.makeText(getContext(), R.string.cfaddress_pick_upper, Toast.LENGTH_SHORT).show();
			return;
		}
		pending = level;
		// A country click sends an empty parent and country. Lower levels send the box above as
		// parent and box 0 as country, so a city click sends the province id and the country id.
		String parent = level == 0 ? "" : ids[level - 1];
		String country = level == 0 ? "" : ids[0];
		new AddressProvider((CommonFormActivity) getContext(), handler).getLowerLevelAddressReferTo(parent, country);
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A list that arrives after processResultIntent has reset pending is dropped.
				if (pending < 0) {
					break;
				}
				AddressListVO list = (AddressListVO) ((Map<?, ?>) msg.obj).get("addresslist");
				Intent intent = new Intent(getContext(), NewAddressReferActivity.class);
				// The box's hint becomes the picker title.
				intent.putExtra("titlename", boxes[pending].getHint() == null ? "" : boxes[pending].getHint().toString());
				// A missing list is replaced by an empty AddressListVO, so the extra is never
				// null.
				intent.putExtra("addresslist", list == null ? new AddressListVO() : list);
				((CommonFormActivity) getContext()).startActivityForResult(intent, boxes[pending].getId());
				break;
			case 4: {
				ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) ((Map<?, ?>) msg.obj).get("exception");
				// Only the first message is shown; a missing or empty list shows nothing.
				toast(ex == null || ex.getMessageList().isEmpty() ? null : ex.getMessageList().get(0));
				break;
			}
			case 5: {
				ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) ((Map<?, ?>) msg.obj).get("flagexception");
				toast(ex == null || ex.getFlagmessageList().isEmpty() ? null : ex.getFlagmessageList().get(0));
				break;
			}
			case -10:
				toast(getContext().getString(R.string.net_error));
				break;
			default:
				break;
			}
		}
	};

	private void toast(String text) {
		// Null text shows no toast.
		if (text != null) {
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Takes an address picked for one box (level 6 country, 1 province, 2 city, 3 district): the
	 * lower levels are forgotten.
	 */
	public void processResultIntent(AddressVO refer, int resultCode, int level) {
		if (refer == null) {
			return;
		}
		int box = -1;
		// Maps the level code to a box index through LEVELS: level 2 gives box 2 (city) and level
		// 6 gives box 0 (country). An unknown code is ignored.
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i] == level) {
				box = i;
			}
		}
		if (box < 0) {
			return;
		}
		ids[box] = refer.getId();
		names[box] = refer.getName();
		boxes[box].setText(refer.getName());
		// Lower levels depend on this one, so they are cleared; a new province, for example,
		// empties the city and district boxes.
		for (int i = box + 1; i < boxes.length; i++) {
			ids[i] = null;
			names[i] = null;
			boxes[i].setText("");
		}
		// No picker is pending once a pick has arrived.
		pending = -1;
		// The group is told of the change only when it computes locally.
		if (groupView != null && isLocalCompute) {
			groupView.textChangeLisenter(this);
		}
	}
}
