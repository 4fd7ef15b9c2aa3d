/*
 * Reads one template field from its reply map and holds it for the form. setAttributes fills every
 * template-driven field in one pass and builds the nested related items, enum choices, enum filter
 * and effected filter from sub-maps. Only enable is set by the form at run time. The getters apply
 * defaults on read, as getLength does, and getEnumText looks up a choice's text in enumItemList.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One field of a form template (see TemplateVO for the JSON it is read from). The item type is
 * kept with a "type" suffix ("text" is read as "texttype"), the names the form's views are chosen by.
 */
public class ElementDataVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemKey;
	private String itemName;
	private String itemType;
	private String controlId;
	private String referTo;
	private String defaultValue;
	private String defaultReferPK;
	/**
	 * These defaults hold before setAttributes runs. Afterwards canNull, edit and visible follow
	 * the map, but enable keeps its value because the map never sets it.
	 */
	private boolean canNull = true;
	private boolean edit = true;
	private boolean enable = true;
	private boolean visible = true;
	private boolean treeRefer;
	private int length;
	/**
	 * -1 means the template gives no precision; see getPrecision.
	 */
	private int precision = -1;
	private String localFomula;
	private ArrayList<RelatedItemVO> relatedItemList;
	private List<EnumValueVO> enumItemList = new ArrayList<EnumValueVO>();
	private EnumFilterVO enumFilter;
	private EffectedFilterVO effectedFilter;

	/** Reads one element map (keys in TemplateVO's comment). */
	public void setAttributes(Map<?, ?> map) {
		itemKey = MapReader.str(map, "itemkey");
		itemName = MapReader.str(map, "itemname");
		itemType = normalizeType(MapReader.str(map, "itemtype"));
		controlId = MapReader.str(map, "controlid");
		// An absent or empty controlid falls back to the item key, so every field read with an
		// itemkey has a control id.
		if (controlId == null || controlId.length() == 0) {
			controlId = itemKey;
		}
		referTo = MapReader.str(map, "referto");
		defaultValue = MapReader.str(map, "defaultvalue");
		defaultReferPK = MapReader.str(map, "defaultreferpk");
		canNull = MapReader.bool(map, "isnull", true);
		edit = MapReader.bool(map, "isedit", true);
		// The template gives a hide flag, so visibility is its negation: "Y" gives false and an
		// absent flag gives true.
		visible = !MapReader.bool(map, "ishide", false);
		treeRefer = MapReader.bool(map, "istree", false);
		// A length that is absent or not a number becomes 0, which getLength turns into
		// DEFAULT_LENGTH. For example, "abc" reads as 4000 and " 50 " reads as 50.
		length = parseInt(MapReader.str(map, "length"), 0);
		precision = parseInt(MapReader.str(map, "precision"), -1);
		localFomula = MapReader.str(map, "localfomula");
		// Stays null when the map has no related items, unlike enumItemList, which is an empty
		// list in that case. Callers must check this one for null.
		relatedItemList = null;
		List<Map<?, ?>> related = MapReader.maps(map, "relateditem");
		if (!related.isEmpty()) {
			relatedItemList = new ArrayList<RelatedItemVO>();
			for (Map<?, ?> m : related) {
				RelatedItemVO vo = new RelatedItemVO();
				vo.setAttributes(m);
				relatedItemList.add(vo);
			}
		}
		enumItemList = new ArrayList<EnumValueVO>();
		for (Map<?, ?> m : MapReader.maps(map, "enumitem")) {
			EnumValueVO vo = new EnumValueVO();
			vo.setAttributes(m);
			enumItemList.add(vo);
		}
		Map<?, ?> ef = MapReader.map(map, "enumfilter");
		// The filter is only built when its sub-map is present, so an absent key leaves whatever
		// filter object the field already held.
		if (ef != null) {
			enumFilter = new EnumFilterVO();
			enumFilter.setAttributes(ef);
		}
		Map<?, ?> eff = MapReader.map(map, "effectedfilter");
		if (eff != null) {
			effectedFilter = new EffectedFilterVO();
			effectedFilter.setAttributes(eff);
		}
	}

	/** "refer" gives "refertype"; null stays null. */
	private static String normalizeType(String type) {
		return type == null ? null : type + "type";
	}

	/**
	 * Trims before parsing. Null, empty or unparsable text returns the fallback instead of
	 * throwing.
	 */
	private static int parseInt(String s, int fallback) {
		try {
			return s == null || s.length() == 0 ? fallback : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public String getItemKey() {
		return itemKey;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemType() {
		return itemType;
	}

	public String getControlId() {
		return controlId;
	}

	public String getReferTo() {
		return referTo;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultReferPK() {
		return defaultReferPK;
	}

	public void setDefaultReferPK(String defaultReferPK) {
		this.defaultReferPK = defaultReferPK;
	}

	/** Forgets the default refer id. */
	public void delDefaultReferPK() {
		this.defaultReferPK = null;
	}

	/** Whether the field may be left empty. */
	public boolean isCanNull() {
		return canNull;
	}

	/** Whether the template lets the field be edited. */
	public boolean isEdit() {
		return edit;
	}

	/** Whether the field is enabled right now (a lock set by the form, under isEdit). */
	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Whether the refer picks from a tree. */
	public boolean isTreeRefer() {
		return treeRefer;
	}

	/** The longest value a template gives when it sets none, in bytes. */
	public static final int DEFAULT_LENGTH = 4000;

	/** The longest value in bytes (wide characters count 2); DEFAULT_LENGTH when the template sets none. */
	public int getLength() {
		return length > 0 ? length : DEFAULT_LENGTH;
	}

	/** Decimal digits of a number field; -1 when the template sets none. */
	public int getPrecision() {
		return precision;
	}

	/** An expression over item keys of the same group the form computes itself, or null. */
	public String getLocalFomula() {
		return localFomula;
	}

	public List<RelatedItemVO> getRelatedItemList() {
		return relatedItemList;
	}

	public List<EnumValueVO> getEnumItemList() {
		return enumItemList;
	}

	public EnumFilterVO getEnumFilter() {
		return enumFilter;
	}

	public EffectedFilterVO getEffectedFilter() {
		return effectedFilter;
	}

	/** The text of an enum value, or null. */
	public String getEnumText(String value) {
		// Compares the value against each choice in order and returns the text of the first match.
		// A null value, or no match, gives null.
		if (value == null || enumItemList == null) {
			return null;
		}
		for (EnumValueVO vo : enumItemList) {
			if (value.equals(vo.getValue())) {
				return vo.getText();
			}
		}
		return null;
	}
}
