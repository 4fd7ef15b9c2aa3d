/*
 * Carries one id/value parameter pair that is read from a reply map, set by hand, or turned into
 * request parameters. The paramid/paramvalue accessors are aliases over the same two fields as
 * id/value, so setting one pair changes what the other returns. getListParams is the outbound
 * path: it wraps a whole list into one named parameter group, with one item per entry.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;

/**
 * One parameter of a function or request: an id and its value (paramid/paramvalue are the same
 * pair under the names the request and some replies use).
 */
public class ParamItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String value;

    /** Reads {paramid, paramvalue}. */
    public void setAttributes(Map<?, ?> map) {
        // A null map leaves both fields unchanged. Otherwise both are overwritten with whatever
        // MapReader.str gives for their keys.
        if (map == null) {
            return;
        }
        id = MapReader.str(map, "paramid");
        value = MapReader.str(map, "paramvalue");
    }

    /**
     * The list as a request parameter group key → [{paramid, paramvalue}], or null for a null list
     * (callers then send no such parameter).
     */
    public static WAParameterExt getListParams(String key, List<ParamItem> list) {
        if (list == null) {
            return null;
        }
        WAParValueList items = new WAParValueList();
        // Null entries are dropped, so the group can hold fewer items than the list has. An empty
        // list still yields a group, just one with no items.
        for (ParamItem item : list) {
            if (item == null) {
                continue;
            }
            WAParValueVO vo = new WAParValueVO();
            // Null ids and values are sent as empty strings. For example, an item with id
            // "isCheckCustomerInfo" and no value goes out with paramvalue "".
            vo.addField("paramid", item.getId() == null ? "" : item.getId());
            vo.addField("paramvalue", item.getValue() == null ? "" : item.getValue());
            items.addItem(vo);
        }
        return WAParameterExt.newWAParameterGroup(key, items);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParamid() {
        return id;
    }

    public void setParamid(String paramid) {
        this.id = paramid;
    }

    public String getParamvalue() {
        return value;
    }

    public void setParamvalue(String paramvalue) {
        this.value = paramvalue;
    }
}
