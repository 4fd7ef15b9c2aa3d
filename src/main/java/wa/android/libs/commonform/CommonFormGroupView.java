/*
 * A vertical LinearLayout whose children are caption TextViews and AbsCommonFormView fields. Every
 * lookup rescans those children, so fields added or removed later are seen at once. A value set in
 * one field can be copied to fields with the same item key, either across all header groups of the
 * CommonFormLayout or within this group, with a guard against copies that call back into
 * themselves. Picking an address level empties the levels below it. Device formulas are recomputed
 * from this group's own fields. The group is also its BodyLineVO's value source, so the VO reads
 * the values shown on screen.
 */
package wa.android.libs.commonform;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wa.android.crm.commonform.view.CFTextEditView;
import wa.android.crm.commonform.view.refer.CFReferView;
import wa.android.libs.commonform.action.view.CFReferToView;
import wa.android.libs.commonform.data.BodyLineVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.view.AbsCommonFormView;

/**
 * One group of a form's fields: the header (all header groups, each under its caption), the
 * header-bound group, or one body line. Its direct children are the field views (and captions).
 * It keeps the contexts the chained pickers open with (address levels, related object → stage →
 * action) and the function a refer-to pick chose.
 */
public class CommonFormGroupView extends LinearLayout implements BodyLineVO.ValueSource {

	/** The function of the object picked in a refer-to field (or set by init-null fields). */
	public FunInfoVO funInfoTemp = new FunInfoVO();
	/** Refer-to chain: the related object type, the object, its stage. */
	public String contextid;
	public String stageContextid;
	public String actionContextid;
	/** Address chain: the ids picked for country, province, city, district. */
	public String contryid = "";
	public String provinceContextid = "";
	public String cityContextid = "";
	public String regionid = "";

	/**
	 * Ordered from broadest to narrowest; setReferTOAddrEmpty uses these indices, and indices 1 to
	 * 3 go with provinceContextid, cityContextid and regionid.
	 */
	private static final String[] ADDRESS_LEVELS = { "pk_country_name", "pk_province_name", "pk_city_name",
			"pk_region_name", "pk_countryside_name" };

	private final boolean isheader;
	private int lineIndex;
	private CommonFormLayout formLayout;
	private BodyLineVO lineVO;
	/**
	 * Set while copySameKey is updating fields, so a field change that calls back into this
	 * group's copySameKey returns at once instead of recursing.
	 */
	private boolean copying;
	private TextView captionView;

	public CommonFormGroupView(Context context, boolean isheader) {
		super(context);
		this.isheader = isheader;
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
	}

	/** Whether this is a header group (not a body line). */
	public boolean isIsheaderGroupView() {
		return isheader;
	}

	/** The body line's index from 0 (0 for header groups). */
	public int getLineIndex() {
		return lineIndex;
	}

	void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	void setFormLayout(CommonFormLayout formLayout) {
		this.formLayout = formLayout;
	}

	/** The data this group shows (its values are read from the group while it shows them). */
	public BodyLineVO getLineVO() {
		return lineVO;
	}

	void setLineVO(BodyLineVO lineVO) {
		this.lineVO = lineVO;
		if (lineVO != null) {
			// From now on the VO reads its values through currentValues from this group.
			lineVO.setValueSource(this);
		}
	}

	/** The caption naming a body line. */
	public TextView getCaptionView() {
		return captionView;
	}

	void setCaptionView(TextView captionView) {
		this.captionView = captionView;
	}

	/** Adds a caption row. */
	public TextView addCaption(String caption) {
		TextView tv = new TextView(getContext());
		tv.setText(caption == null ? "" : caption);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.parseColor("#999999"));
		tv.setBackgroundColor(Color.parseColor("#f2f2f2"));
		// 8dp in pixels: at density 2, pad is 16, so the caption gets 32 on the left and 16 on the
		// other sides.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad * 2, pad, pad, pad);
		addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	/** Adds a field at the end. */
	public void addField(AbsCommonFormView view) {
		view.setGroupView(this);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** The fields, in order. */
	public List<AbsCommonFormView> getFieldViews() {
		// Built fresh on every call in child order, with captions skipped; findViewByItemKey and
		// the formula code call it repeatedly, so their lookups are linear scans.
		List<AbsCommonFormView> list = new ArrayList<AbsCommonFormView>();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v instanceof AbsCommonFormView) {
				list.add((AbsCommonFormView) v);
			}
		}
		return list;
	}

	/** The first field with this item key, or null. */
	public AbsCommonFormView findViewByItemKey(String itemKey) {
		if (itemKey == null) {
			return null;
		}
		for (AbsCommonFormView v : getFieldViews()) {
			if (itemKey.equals(v.getItemKey())) {
				return v;
			}
		}
		return null;
	}

	/** The first field whose element has this control id, or null. */
	public AbsCommonFormView findViewByControlId(String controlId) {
		if (controlId == null) {
			return null;
		}
		for (AbsCommonFormView v : getFieldViews()) {
			// Fields without a view attribute can never match.
			if (v.getViewAttribute() != null && controlId.equals(v.getViewAttribute().getControlId())) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Copies a value to the other fields with the same item key: in every header group when
	 * isheader, else within this group.
	 */
	public void setSamekeyValue(String itemKey, String pk, String name, boolean isheader) {
		copySameKey(itemKey, pk, name, null, isheader);
	}

	/** As setSamekeyValue, refer-to fields also taking the picked object's function. */
	public void setSamekeyValueReferTO(String itemKey, String pk, String name, FunInfoVO funInfo, boolean isheader) {
		copySameKey(itemKey, pk, name, funInfo, isheader);
	}

	private void copySameKey(String itemKey, String pk, String name, FunInfoVO funInfo, boolean isheader) {
		// A null key does nothing, and so does a call made while this group is already copying.
		if (itemKey == null || copying) {
			return;
		}
		List<CommonFormGroupView> groups = new ArrayList<CommonFormGroupView>();
		// Without a form layout, a header copy falls back to this group only.
		if (isheader && formLayout != null) {
			groups.addAll(formLayout.getAllHeaderGroups());
		} else {
			groups.add(this);
		}
		copying = true;
		try {
			for (CommonFormGroupView g : groups) {
				// Each target group's own flag is raised too, so a field that calls back into
				// another header group's copySameKey is stopped there as well; the finally blocks
				// lower the flags even if a field throws.
				g.copying = true;
				try {
					for (AbsCommonFormView v : g.getFieldViews()) {
						// Fields already holding the value, including the field the value came
						// from, are skipped, so they get no needless setDefaultValue.
						if (!itemKey.equals(v.getItemKey()) || holds(v, pk, name)) {
							continue;
						}
						// funInfo only applies to refer-to fields, and a null funInfo (from
						// setSamekeyValue) leaves their function as it is.
						if (v instanceof CFReferToView && funInfo != null) {
							((CFReferToView) v).setFuntionInfo(funInfo);
						}
						v.setDefaultValue(pk, name);
					}
				} finally {
					g.copying = false;
				}
			}
		} finally {
			copying = false;
		}
	}

	/** Whether a field already shows this value. */
	private static boolean holds(AbsCommonFormView v, String pk, String name) {
		String shown = v.getShowData();
		// A null name matches only empty or null shown text; any other name must equal the shown
		// text exactly.
		if (name == null ? shown != null && shown.length() > 0 : !name.equals(shown)) {
			return false;
		}
		// Example: name "Beijing", pk "p1", shown "Beijing" but stored pk "p2" passes this check
		// and then fails the last one, so the value is still copied; with an empty pk, the shown
		// text alone decides.
		if (pk == null || pk.length() == 0) {
			return true;
		}
		return v.getValue() != null && pk.equals(v.getValue().getValue());
	}

	/** Empties the address levels below the one with this item key (and their picked ids). */
	public void setReferTOAddrEmpty(String itemKey) {
		int level = -1;
		// An item key that is not an address level leaves level at -1, and the method does
		// nothing.
		for (int i = 0; i < ADDRESS_LEVELS.length; i++) {
			if (ADDRESS_LEVELS[i].equals(itemKey)) {
				level = i;
			}
		}
		if (level < 0) {
			return;
		}
		// Example: pk_province_name (level 1) empties city, region and countryside, and resets
		// cityContextid and regionid, while provinceContextid and contryid stay.
		for (int i = level + 1; i < ADDRESS_LEVELS.length; i++) {
			AbsCommonFormView v = findViewByItemKey(ADDRESS_LEVELS[i]);
			if (v instanceof CFReferView) {
				((CFReferView) v).setDefaultValue("", "");
			} else if (v != null) {
				v.setDefaultValue("", "");
			}
			// i starts at level + 1, so case 0 never occurs; the countryside level (4) has no
			// context id to reset.
			switch (i) {
			case 1:
				provinceContextid = "";
				break;
			case 2:
				cityContextid = "";
				break;
			case 3:
				regionid = "";
				break;
			default:
				break;
			}
		}
	}

	/** A field changed: recomputes the group's device formulas that read it. */
	public void textChangeLisenter(AbsCommonFormView view) {
		if (view == null) {
			return;
		}
		// Only formulas that read this field's item key are recomputed.
		computeLocal(view.getItemKey());
	}

	/** Recomputes every device formula of the group. */
	public void localFormulars() {
		computeLocal(null);
	}

	/** Same as localFormulars. */
	public void localFormular() {
		computeLocal(null);
	}

	/** Whether some device formula of the group reads itemKey. */
	public boolean isLocalFomulaInput(String itemKey) {
		for (AbsCommonFormView v : getFieldViews()) {
			String f = v.getViewAttribute() == null ? null : v.getViewAttribute().getLocalFomula();
			// Uses the item keys LocalFormula.names finds in each field's formula.
			if (f != null && LocalFormula.names(f).contains(itemKey)) {
				return true;
			}
		}
		return false;
	}

	private void computeLocal(String changedKey) {
		for (AbsCommonFormView target : getFieldViews()) {
			String f = target.getViewAttribute() == null ? null : target.getViewAttribute().getLocalFomula();
			if (f == null || f.length() == 0) {
				continue;
			}
			List<String> names = LocalFormula.names(f);
			// A null changedKey recomputes every formula; otherwise a formula that does not read
			// the changed key is skipped.
			if (changedKey != null && !names.contains(changedKey)) {
				continue;
			}
			Map<String, BigDecimal> vars = new HashMap<String, BigDecimal>();
			for (String n : names) {
				AbsCommonFormView in = findViewByItemKey(n);
				// An input missing from this group, or one without a value, gives null text, and
				// LocalFormula.number decides what that counts as.
				String text = in == null || in.getValue() == null ? null : in.getValue().getValue();
				vars.put(n, LocalFormula.number(text));
			}
			BigDecimal result = LocalFormula.eval(f, vars);
			// A null result shows as empty; stripTrailingZeros with toPlainString turns 12.500
			// into "12.5" and 100.00 into "100" rather than "1E+2".
			String text = result == null ? "" : result.stripTrailingZeros().toPlainString();
			// An unchanged result is skipped, so the target gets no needless setDefaultValue.
			if (target.getShowData() != null && target.getShowData().equals(text)) {
				continue;
			}
			target.setDefaultValue(text, text);
			// Text fields are marked committed after a computed value, just as setValues does
			// after a saved one.
			if (target instanceof CFTextEditView) {
				((CFTextEditView) target).markCommitted();
			}
		}
	}

	/** Shows saved values (item key → a draft's getMapValue map, a template line's {value, pk}, or the text). */
	public void setValues(Map<?, ?> values) {
		if (values == null) {
			return;
		}
		for (AbsCommonFormView v : getFieldViews()) {
			// Fields whose key is missing keep their current value, while a key present with a
			// null value clears the field to a null pk and empty text.
			if (!values.containsKey(v.getItemKey())) {
				continue;
			}
			Object value = values.get(v.getItemKey());
			if (value instanceof Map) {
				Map<?, ?> m = (Map<?, ?>) value;
				// A map holding "itemkey" is treated as a field's own getMapValue output and
				// handed back whole; any other map is read as pk and value, so
				// {"pk":"001","value":"Beijing"} becomes setDefaultValue("001", "Beijing").
				if (m.containsKey("itemkey")) {
					v.setMapValue(m);
				} else {
					Object pk = m.get("pk");
					Object shown = m.get("value");
					v.setDefaultValue(pk == null ? null : pk.toString(), shown == null ? "" : shown.toString());
				}
			} else {
				// A plain value serves as both pk and shown text, so 5 becomes ("5", "5").
				v.setDefaultValue(value == null ? null : value.toString(), value == null ? "" : value.toString());
			}
			if (v instanceof CFTextEditView) {
				((CFTextEditView) v).markCommitted();
			}
		}
	}

	/** The fields' values (item key → the field's value map). */
	public Map<String, Object> getValues() {
		// A LinkedHashMap keeps the fields in order; when two fields share a key, the later value
		// replaces the earlier one but keeps the first position, and fields with a null key are
		// left out.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (AbsCommonFormView v : getFieldViews()) {
			if (v.getItemKey() != null) {
				map.put(v.getItemKey(), v.getMapValue());
			}
		}
		return map;
	}

	@Override
	public Map<String, Object> currentValues() {
		return getValues();
	}
}
