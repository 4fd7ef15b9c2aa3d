/*
 * One filter group for a list screen: its id, name, display type, a single-select setting kept as
 * a raw string, and its options. setAttributes fills these from a parsed map. It turns each option
 * map into a FilterDataVO, which recursively parses nested options, and it also fills a ParamItem
 * list. The selected flag is not set from the map.
 */
package wa.android.crm.agentorder.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ParamItem;

public class FilterVO implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible class changes,
	 * instead of failing on a recomputed id.
	 */
	private static final long serialVersionUID = 1L;
	private String id ;
	private String name ;
	private String showtype ;
	/**
	 * Kept as the string from the map and not converted to a boolean, so callers compare the text
	 * themselves.
	 */
	private String issingleselected ;
	private List<FilterDataVO> filterdata ;
	private List<ParamItem> paramitemlist ;
	private boolean mIsSelected ;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShowtype() {
		return showtype;
	}
	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}
	public String getIssingleselected() {
		return issingleselected;
	}
	public void setIssingleselected(String issingleselected) {
		this.issingleselected = issingleselected;
	}
	public List<FilterDataVO> getFilterdata() {
		return filterdata;
	}
	public void setFilterdata(List<FilterDataVO> filterdata) {
		this.filterdata = filterdata;
	}
	public List<ParamItem> getParamitemlist() {
		return paramitemlist;
	}
	public void setParamitemlist(List<ParamItem> paramitemlist) {
		this.paramitemlist = paramitemlist;
	}
	public boolean isSelected() {
		return mIsSelected;
	}
	public void setSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}
	/**
	 * A null map leaves everything unchanged. Absent string keys set the field to null, while the
	 * two lists are replaced only when their source list is present. Values must be Strings or
	 * Lists of Maps or the casts throw.
	 */
	public void setAttributes(Map mapvalue) {
		if (mapvalue != null) {
			setId((String) mapvalue.get("id"));
			setName((String) mapvalue.get("name"));
			setShowtype((String) mapvalue.get("showtype"));
			setIssingleselected((String) mapvalue.get("issingleselected"));
			List<Map> tempfilterdata = (List<Map>) mapvalue.get("filterdata");
			if (tempfilterdata != null) {
				List<FilterDataVO> filterdatalist = new ArrayList<FilterDataVO>();
				for (Map map : tempfilterdata) {
					FilterDataVO filterdataVO = new FilterDataVO();
					filterdataVO.setAttributes(map);
					filterdatalist.add(filterdataVO);
				}
				setFilterdata(filterdatalist);
			}
			List<Map> temparamlist = (List<Map>) mapvalue.get("filterdata");
			if (temparamlist != null) {
				List<ParamItem> paramitems = new ArrayList<ParamItem>();
				for (Map map : temparamlist) {
					// Each entry gets a new ParamItem that fills itself from the entry's map.
					ParamItem item = new ParamItem();
					item.setAttributes(map);
					paramitems.add(item);
				}
				setParamitemlist(paramitems);
			}
		}	
	}
	
}
