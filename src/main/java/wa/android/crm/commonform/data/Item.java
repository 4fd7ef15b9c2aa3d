/*
 * Holds one form item parsed from a map: key, name, type, display text and id as strings, the
 * ParamItem entries attached to it, and a boolean flag. setAttributes fills everything except the
 * flag, which changes only through setFlag.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ParamItem;

public class Item implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String id;
    private String key;
    private String name;
    private String type;
    private String displayvalue;
    private boolean flag;
    
    private List<ParamItem> paramitemlist;
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getDisplayvalue() {
        return displayvalue;
    }
    
    public void setDisplayvalue(String displayvalue) {
        this.displayvalue = displayvalue;
    }
    
    public boolean isFlag() {
        return flag;
    }
    
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
    
    public void setAttributes(Map mapvalue) {
        if (mapvalue != null) {
            // The display text comes from the "value" key, not from a key named displayvalue.
            key = (String) mapvalue.get("key");
            name = (String) mapvalue.get("name");
            type = (String) mapvalue.get("type");
            displayvalue = (String) mapvalue.get("value");
            id = (String) mapvalue.get("id");
            // The list is replaced with a new empty one before parsing, so it is never null after
            // setAttributes runs with a non-null map, even when no parameters arrive.
            paramitemlist = new ArrayList<ParamItem>();
            
            // When "paramitem" is missing, iterating the null list throws and the catch ends
            // parsing quietly, leaving the list empty. A malformed entry also stops parsing at
            // that point, and the items added before it are kept.
            try {
                List<Map<String, Object>> paramitemlist = (List<Map<String, Object>>) mapvalue.get("paramitem");
                for (Map<String, Object> parammap : paramitemlist) {
                    ParamItem paramItem = new ParamItem();
                    paramItem.setAttributes(parammap);
                    this.paramitemlist.add(paramItem);
                }
            } catch (Exception e) {
                
            }
        }
    }
    
    public List<ParamItem> getParamitemlist() {
        return paramitemlist;
    }
    
    public void setParamitemlist(List<ParamItem> paramitemlist) {
        this.paramitemlist = paramitemlist;
    }
}
