/*
 * Holds the query schemes, sort options and filter groups for a list screen, plus a version
 * string. setAttributes builds the three lists from one parsed map under the keys "scheme", "sort"
 * and "filter", handing each entry to SchemeVO, SortVO or FilterVO to fill itself. version is not
 * set by setAttributes and has to be set through its setter.
 */
package wa.android.crm.agentorder.data;

import wa.android.crm.commonform.data.SchemeVO;
import wa.android.crm.commonform.data.SortVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SchemeList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<SchemeVO> schemeList ;
	private List<SortVO> sortlist ;
	private List<FilterVO> filterlist ;
	private String version ;
	public List<SchemeVO> getSchemeList() {
		return schemeList;
	}
	public void setSchemeList(List<SchemeVO> schemeList) {
		this.schemeList = schemeList;
	}
	public List<SortVO> getSortlist() {
		return sortlist;
	}
	public void setSortlist(List<SortVO> sortlist) {
		this.sortlist = sortlist;
	}
	public List<FilterVO> getFilterlist() {
		return filterlist;
	}
	public void setFilterlist(List<FilterVO> filterlist) {
		this.filterlist = filterlist;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	@SuppressWarnings("rawtypes")
	public void setAttributes(Map mapvalue) {
		// schemeList is reset before the null check, so even a null map leaves it empty and
		// non-null. sortlist and filterlist are replaced only when their keys are present;
		// otherwise they keep their previous values.
		schemeList = new ArrayList<SchemeVO>() ;
		if (mapvalue != null) {
			List<Map<String,Object>> majorlist = (List<Map<String, Object>>) mapvalue.get("scheme");
			if (majorlist != null) {
				for(Map<String,Object> map : majorlist) {
					SchemeVO schemeVO = new SchemeVO();
					schemeVO.setAttributes(map);
					schemeList.add(schemeVO);
				}
			}	
		
			List<Map> tempsortlist = (List<Map>) mapvalue.get("sort");
			if(tempsortlist != null) {
				// Sort entries keep the order in which they appear in the map's list.
				List<SortVO> sorts = new LinkedList<SortVO>();
				for (Map<String,Object> map : tempsortlist) {
					SortVO sort = new SortVO();
					sort.setAttributes(map);
					sorts.add(sort);
				}
				setSortlist(sorts);
			}
			// Each filter map is parsed by FilterVO, which in turn builds that group's option
			// tree.
			List<Map> tempfilterlist = (List<Map>) mapvalue.get("filter");
			if (tempfilterlist != null) {
				List<FilterVO> filters = new ArrayList<FilterVO>();
				for (Map<String,Object> map : tempfilterlist) {
					FilterVO filter = new FilterVO();
					filter.setAttributes(map);
					filters.add(filter);
				}
				setFilterlist(filters);
			}
		}
	}
}
