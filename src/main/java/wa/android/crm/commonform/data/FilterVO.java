/*
 * Holds one filter definition built from a response map: four string fields, a list of
 * FilterDataVO entries, a list of ParamItem entries, and a selection flag that is never filled
 * from the map. SchemeList.setAttributes creates one instance for each entry of its "filter" list
 * and calls setAttributes on it. The two lists stay null until setAttributes sees their key, so
 * callers must check them for null.
 */
package wa.android.crm.commonform.data;

import wa.android.crm.agentorder.data.FilterDataVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ParamItem;

public class FilterVO implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String id;
    private String name;
    private String showtype;
    private String issingleselected;
    
    private List<FilterDataVO> filterdata;
    
    private List<ParamItem> paramitemlist;
    
    /**
     * Selection state is not read from the map; it starts at false and changes only through
     * setSelected.
     */
    private boolean mIsSelected;
    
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
    
    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }
    
    /**
     * Copies the four string fields straight from their keys, so a missing key sets that field to
     * null and a non-string value throws ClassCastException. A null map leaves every field
     * unchanged.
     */
    public void setAttributes(Map mapvalue) {
        if (mapvalue != null) {
            setId((String) mapvalue.get("id"));
            setName((String) mapvalue.get("name"));
            setShowtype((String) mapvalue.get("showtype"));
            setIssingleselected((String) mapvalue.get("issingleselected"));
            
            // Each map in the list becomes one FilterDataVO, filled by its own setAttributes and
            // kept in the same order. An absent list leaves filterdata as it was, while an empty
            // list yields an empty one.
            List<Map> tempfilterdata = (List<Map>) mapvalue.get("filterdata");
            if (tempfilterdata != null) {
                List<FilterDataVO> filterdatalist = new ArrayList<FilterDataVO>();
                FilterDataVO filterdataVO = null;
                for (Map map : tempfilterdata) {
                    filterdataVO = new FilterDataVO();
                    filterdataVO.setAttributes(map);
                    filterdatalist.add(filterdataVO);
                }
                setFilterdata(filterdatalist);
            }
            
            List<Map> temparamlist = (List<Map>) mapvalue.get("filterdata");
            if (temparamlist != null) {
                List<ParamItem> paramitems = new ArrayList<ParamItem>();
                ParamItem item = null;
                for (Map map : temparamlist) {
                    item = new ParamItem();
                    item.setAttributes(map);
                    paramitems.add(item);
                }
                setParamitemlist(paramitems);
            }
        }
    }
}
