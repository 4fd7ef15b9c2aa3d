/*
 * Parses a template map into header groups, an optional bound header group, body groups, formula
 * entries, refer filters and parameters, each built by its own class's setAttributes. Every
 * list-valued field is rebuilt on each call, so reading a second template replaces the first
 * instead of merging with it. The filter and parameter lists differ from the others: they are null
 * rather than empty when the map has none, so callers must check them for null. isFomulaItem lets
 * the form ask whether a changed field is the trigger of a server formula.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A form template as the getTemplate / …InitData replies give it (the map under "template").
 *
 * <pre>
 * {
 *   "objecttype": "Customer", "id": "",              (id: the record edited, "" for a new one)
 *   "header": [ {"groupid", "groupname", "element": [ELEMENT, …]}, … ],   (one caption per group)
 *   "headerbound": {"groupid", "groupname", "element": [ELEMENT, …]},     (optional; after the body)
 *   "body": [ {"childdocid", "groupname", "element": [ELEMENT, …],        (the fields of one line)
 *              "bodyline": [ {itemkey: "text" | {"value": shown, "pk": id}, …}, … ]} ],
 *   "addbody": "Y", "delbody": "Y",                   (may lines be added / removed; default Y)
 *   "fomulastruct": [ {"itemkey": input key, "resultkey": key filled,
 *                      "effectlist": [key, …],          (all must be filled before sending)
 *                      "relatefomulalist": [key | {"itemkey", "position"}, …]}, … ],
 *   "relatedfilterlist": [ {"itemkey": refer key, "necessary": [FOMULAITEM, …],
 *                           "effect": [FOMULAITEM, …]}, … ],
 *   "paramitemlist": [ {"paramid", "paramvalue"}, … ] (e.g. isCheckCustomerInfo = Y)
 * }
 * ELEMENT = {"itemkey", "itemname", "controlid" (defaults to itemkey),
 *   "itemtype": text | textarea | integer | number (decimal) | percent | phone | mobile | email | link |
 *               date | datetime | boolean | enum | refer | address | referto | action | initnull,
 *   "isnull": "Y" may be empty / "N" required, "isedit": "Y"/"N", "ishide": "Y" hidden,
 *   "length": max bytes ("0" none), "precision": decimals of a number, "referto": refer name,
 *   "istree": "Y" tree refer, "defaultvalue": text shown, "defaultreferpk": id of a refer/enum value,
 *   "localfomula": expression over keys of the same group computed on the device (e.g. "nnum*nprice"),
 *   "enumitem": [ {"value", "text"}, … ],
 *   "relateditem": [ {"itemkey": field filled, "relatedpath": path read from the picked record}, … ],
 *   "enumfilter": {"necessary": [FOMULAITEM], "effect": [FOMULAITEM],
 *                  "enumrelation": [ {"effectenumvalue": [{"effectitemkey", "realval"}],
 *                                     "effectedenumvalue": [{"value", "text"}]} ],  (absent: server filters)
 *                  "enumvalue": [{"value", "text"}]},  (choices when no relation matches)
 *   "effectedfilter": {"effected": [FOMULAITEM]} }    (fields cleared when this one changes)
 * FOMULAITEM = {"itemkey", "itemvalue" (a fixed value, optional), "position": "1" header | "2" all body
 *   lines | "3" the field's own line}
 * </pre>
 * An address level is a refer element whose item key is pk_country_name, pk_province_name,
 * pk_city_name, pk_region_name or pk_countryside_name; any other "address" element is one field
 * picking country, province, city and district in turn.
 */
public class TemplateVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ElementGroupVO4Header> headerList = new ArrayList<ElementGroupVO4Header>();
	private ElementGroupVO4Header headerbound;
	private List<ElementGroupVO4Body> bodyList = new ArrayList<ElementGroupVO4Body>();
	private List<ResFomulaVO> fomulastruct = new ArrayList<ResFomulaVO>();
	private ArrayList<RelateFilterVO> relatedfilterlist;
	private List<ParamItem> paramitemlist;
	/**
	 * Both flags start true. They are lowered only by a template that says so, or by the setters
	 * after parsing.
	 */
	private boolean addBodyEnable = true;
	private boolean delBodyEnable = true;

	/** Reads the template map (see the class comment). */
	public void setAttributes(Map<?, ?> map) {
		// A null map keeps everything from before, including the true defaults of the add and
		// delete flags.
		if (map == null) {
			return;
		}
		headerList = new ArrayList<ElementGroupVO4Header>();
		// Each map that MapReader.maps gives for the key becomes one group, in the same order, so
		// the header list follows the template's order.
		for (Map<?, ?> m : MapReader.maps(map, "header")) {
			ElementGroupVO4Header g = new ElementGroupVO4Header();
			g.setAttributes(m);
			headerList.add(g);
		}
		Map<?, ?> bound = MapReader.map(map, "headerbound");
		// Cleared first, so that a template without headerbound does not keep the bound group of a
		// template read earlier.
		headerbound = null;
		if (bound != null) {
			headerbound = new ElementGroupVO4Header();
			headerbound.setAttributes(bound);
		}
		bodyList = new ArrayList<ElementGroupVO4Body>();
		for (Map<?, ?> m : MapReader.maps(map, "body")) {
			ElementGroupVO4Body b = new ElementGroupVO4Body();
			b.setAttributes(m);
			bodyList.add(b);
		}
		// The true default applies when the key is missing. What counts as true for a value that
		// is present is decided by MapReader.bool.
		addBodyEnable = MapReader.bool(map, "addbody", true);
		delBodyEnable = MapReader.bool(map, "delbody", true);
		fomulastruct = new ArrayList<ResFomulaVO>();
		for (Map<?, ?> m : MapReader.maps(map, "fomulastruct")) {
			ResFomulaVO f = new ResFomulaVO();
			f.setAttributes(m);
			// Entries without an itemkey are dropped, so every stored formula has a key that
			// isFomulaItem can match.
			if (f.getItemkey() != null) {
				fomulastruct.add(f);
			}
		}
		// Reset to null first. An absent or empty relatedfilterlist leaves it null, not an empty
		// list, so "relatedfilterlist": [] gives null.
		relatedfilterlist = null;
		List<Map<?, ?>> filters = MapReader.maps(map, "relatedfilterlist");
		if (!filters.isEmpty()) {
			relatedfilterlist = new ArrayList<RelateFilterVO>();
			for (Map<?, ?> m : filters) {
				RelateFilterVO f = new RelateFilterVO();
				f.setAttributes(m);
				relatedfilterlist.add(f);
			}
		}
		// Follows the same rule as the filters: no parameter maps means null.
		// ParamItem.getListParams would also map that null to null.
		paramitemlist = null;
		List<Map<?, ?>> params = MapReader.maps(map, "paramitemlist");
		if (!params.isEmpty()) {
			paramitemlist = new ArrayList<ParamItem>();
			for (Map<?, ?> m : params) {
				ParamItem p = new ParamItem();
				p.setAttributes(m);
				paramitemlist.add(p);
			}
		}
	}

	public List<ElementGroupVO4Header> getHeaderList() {
		return headerList;
	}

	public ElementGroupVO4Header getHeaderbound() {
		return headerbound;
	}

	public List<ElementGroupVO4Body> getBodyList() {
		return bodyList;
	}

	public List<ResFomulaVO> getFomulastruct() {
		return fomulastruct;
	}

	/** The refer filters, or null when the template has none. */
	public ArrayList<RelateFilterVO> getRelatedfilterlist() {
		return relatedfilterlist;
	}

	/** The template's parameters, or null. */
	public List<ParamItem> getParamitemlist() {
		return paramitemlist;
	}

	public boolean isAddBodyEnable() {
		return addBodyEnable;
	}

	public void setAddBodyEnable(boolean addBodyEnable) {
		this.addBodyEnable = addBodyEnable;
	}

	public boolean isDelBodyEnable() {
		return delBodyEnable;
	}

	public void setDelBodyEnable(boolean delBodyEnable) {
		this.delBodyEnable = delBodyEnable;
	}

	/** Whether some formula reads the field itemkey. */
	public boolean isFomulaItem(String itemkey) {
		// A null key is never a formula input. Otherwise a linear scan stops at the first formula
		// whose trigger key equals itemkey.
		if (itemkey == null || fomulastruct == null) {
			return false;
		}
		for (ResFomulaVO f : fomulastruct) {
			if (itemkey.equals(f.getItemkey())) {
				return true;
			}
		}
		return false;
	}
}
