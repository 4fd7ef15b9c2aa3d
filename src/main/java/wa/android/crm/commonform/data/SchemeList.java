/*
 * Parses a scheme response map into three lists, each entry filled by its own class's
 * setAttributes in source order: SchemeVO entries from "scheme", SortVO entries from "sort" and
 * FilterVO entries from "filter". The version string is not read from the map and changes only
 * through setVersion.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SchemeList implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private List<SchemeVO> schemeList;
    private List<SortVO> sortlist;
    private List<FilterVO> filterlist;
    private String version;
    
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
    
    public void setAttributes(Map mapvalue) {
        // schemeList is reset to an empty list before the null check, so it is non-null after any
        // call, even with a null map, and earlier schemes are discarded.
        schemeList = new ArrayList<SchemeVO>();
        if (mapvalue != null) {
            List<Map<String, Object>> majorlist = (List<Map<String, Object>>) mapvalue.get("scheme");
            if (majorlist != null) {
                SchemeVO schemeVO = null;
                for (Map<String, Object> map : majorlist) {
                    schemeVO = new SchemeVO();
                    schemeVO.setAttributes(map);
                    schemeList.add(schemeVO);
                }
            }
            
            // Unlike schemeList, sortlist and filterlist are replaced only when their keys are
            // present. Otherwise they keep their earlier values, which are null on a fresh
            // instance.
            List<Map> tempsortlist = (List<Map>) mapvalue.get("sort");
            if (tempsortlist != null) {
                // Sorts go into a LinkedList rather than an ArrayList, so index-based access on
                // the returned list walks the nodes.
                List<SortVO> sorts = new LinkedList<SortVO>();
                SortVO sort = null;
                for (Map<String, Object> map : tempsortlist) {
                    sort = new SortVO();
                    sort.setAttributes(map);
                    sorts.add(sort);
                }
                setSortlist(sorts);
            }
            
            List<Map> tempfilterlist = (List<Map>) mapvalue.get("filter");
            if (tempfilterlist != null) {
                List<FilterVO> filters = new ArrayList<FilterVO>();
                FilterVO filter = null;
                for (Map<String, Object> map : tempfilterlist) {
                    filter = new FilterVO();
                    filter.setAttributes(map);
                    filters.add(filter);
                }
                setFilterlist(filters);
            }
        }
    }
}
