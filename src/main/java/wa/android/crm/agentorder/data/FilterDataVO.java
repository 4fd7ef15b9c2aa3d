/*
 * One selectable filter option, possibly with nested child options, built from a parsed key/value
 * map. setAttributes recurses, so one map produces a whole option tree. The selection flag is not
 * read from the map and starts false.
 */
package wa.android.crm.agentorder.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterDataVO implements Serializable {
	private String id ;
	private String name ;
	private boolean mIsSelected ;
	private List<FilterDataVO> filterdata ;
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
	public List<FilterDataVO> getFilterdata() {
		return filterdata;
	}
	public void setFilterdata(List<FilterDataVO> filterdata) {
		this.filterdata = filterdata;
	}
	public boolean isSelected() {
		return mIsSelected;
	}
	public void setSelected(boolean isSelected) {
		this.mIsSelected = isSelected;
	}
	/**
	 * A null map leaves every field unchanged, and a missing "filterdata" key leaves the child
	 * list as it was (null on a new object). Each child map becomes a new FilterDataVO parsed by
	 * this same method, so the tree's depth follows the data.
	 */
	public void setAttributes(Map mapvalue) {
		if (mapvalue != null) {
			setId((String) mapvalue.get("id"));
			setName((String) mapvalue.get("name"));
			// The value must be a List of Maps, and id and name must be Strings, or the casts
			// throw ClassCastException.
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
		}
	}
}
