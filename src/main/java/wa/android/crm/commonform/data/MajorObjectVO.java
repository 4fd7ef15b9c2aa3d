/*
 * Describes one major object parsed from a map: its id and name, the ObjectListItem rows under
 * "item" and the ConfigureItem entries under "configureitem", each filled by that class's own
 * setAttributes. It also carries three selection markers (isSelected, isChecked and isse) that
 * setAttributes never touches. MajorObjectList creates one instance for each entry of its
 * "majorobject" list.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ConfigureItem;
import wa.android.libs.commonform.data.ObjectListItem;

public class MajorObjectVO implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private String name;
    private String id;
    private List<ObjectListItem> objectListItemList;
    /**
     * A boxed Boolean that starts at false; setIsSelected accepts null, so a reader that unboxes
     * it can get a NullPointerException.
     */
    private Boolean isSelected = false;
    private List<ConfigureItem> configureItemList;
    /**
     * Public with no accessors, so it can only be set by direct field access; it starts at 0.
     */
    public int isChecked;
    private boolean isse=false;
    
    public Boolean getIsSelected() {
        return isSelected;
    }
    
    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public List<ObjectListItem> getObjectListItemList() {
        return objectListItemList;
    }
    
    public void setObjectListItemList(List<ObjectListItem> objectListItemList) {
        this.objectListItemList = objectListItemList;
    }
    
    /**
     * Both lists are replaced with new empty lists before parsing, so earlier contents are
     * dropped. After a call with a non-null map neither list is null, even if its key is missing.
     * A null map changes nothing.
     */
    public void setAttributes(Map mapvalue) {
        
        if (mapvalue != null) {
            this.objectListItemList = new ArrayList<ObjectListItem>();
            this.id = (String) mapvalue.get("id");
            this.name = (String) mapvalue.get("name");
            configureItemList = new ArrayList<ConfigureItem>();
            List<Map<String, String>> itemlist = (List<Map<String, String>>) mapvalue.get("item");
            if (itemlist != null) {
                ObjectListItem objectListItem = null;
                for (Map<String, String> map : itemlist) {
                    objectListItem = new ObjectListItem();
                    objectListItem.setAttributes(map);
                    objectListItemList.add(objectListItem);
                }
            }
            
            List<Map<String, String>> configureitemlist = (List<Map<String, String>>) mapvalue.get("configureitem");
            if(configureitemlist!=null){
                ConfigureItem configureItem = null;
                for(Map<String, String> map:configureitemlist){
                    configureItem = new ConfigureItem();
                    configureItem.setAttributes(map);
                    this.configureItemList.add(configureItem);
                }
            }
        }
    }
    
    public List<ConfigureItem> getConfigureItemList() {
        return configureItemList;
    }
    
    public void setConfigureItemList(List<ConfigureItem> configureItemList) {
        this.configureItemList = configureItemList;
    }
    
    public boolean isIsse() {
        return isse;
    }
    
    public void setIsse(boolean isse) {
        this.isse = isse;
    }
        
}
