/*
 * Parses a form display map into a header list and a body list built from nested maps.
 * setAttributes copies the top-level strings, turns each "header" entry's "group" list into Group
 * objects through processDataVO, and turns each "body" entry's "row" list into a Body through
 * processBody. Both paths send every row map through processRowVO, which builds items and child
 * rows with processListItem, so header, body and child items share one parser. The four helpers
 * write only local variables and return null for null input.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ParamItem;

public class ShowFormDataVO implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private List<Body> bodylist;
    private List<HeaderVO> header;
    
    private String style;
    private String subbnstype;
    private String misoffical;
    private String detailtype;
    
    public List<Body> getBodylist() {
        return bodylist;
    }
    
    public void setBodylist(List<Body> bodylist) {
        this.bodylist = bodylist;
    }
    
    public List<HeaderVO> getHeader() {
        return header;
    }
    
    public void setHeader(List<HeaderVO> header) {
        this.header = header;
    }
    
    public String getStyle() {
        return style;
    }
    
    public void setStyle(String style) {
        this.style = style;
    }
    
    public String getSubbnstype() {
        return subbnstype;
    }
    
    public void setSubbnstype(String subbnstype) {
        this.subbnstype = subbnstype;
    }
    
    public String getMisoffical() {
        return misoffical;
    }
    
    public void setMisoffical(String misoffical) {
        this.misoffical = misoffical;
    }
    
    public String getDetailtype() {
        return detailtype;
    }
    
    public void setDetailtype(String detailtype) {
        this.detailtype = detailtype;
    }
    
    public void setAttributes(Map mapvalue) {
        
        if (mapvalue != null) {
            // These three strings are copied as they are, so a missing key sets them to null; only
            // detailtype gets a default.
            this.style = (String) mapvalue.get("style");
            this.misoffical = (String) mapvalue.get("misoffical");
            this.subbnstype = (String) mapvalue.get("subbnstype");
            // A null or empty "detailtype" is stored as "1". Any other value, for example "2",
            // is kept as is.
            String type = (String) mapvalue.get("detailtype");
            if (type == null || type.equals("")) {
                this.detailtype = "1";
            } else {
                this.detailtype = type;
            }
            Map mapTemp = null;
            // header and bodylist are created only when their keys are present; otherwise they
            // keep earlier values, which are null on a fresh instance.
            List<Map> listHeader = (List<Map>) mapvalue.get("header");
            if (listHeader != null) {
                header = new ArrayList<HeaderVO>();
                for (int i = 0; i < listHeader.size(); i++) {
                    mapTemp = (Map) listHeader.get(i);
                    HeaderVO headervo = new HeaderVO();
                    // A header entry without "group" gets a null group list from processDataVO. A
                    // null header entry throws NullPointerException at mapTemp.get.
                    List<Group> grouplist = processDataVO((List<Map>) mapTemp.get("group"));
                    headervo.setListgroup(grouplist);
                    header.add(headervo);
                }
            }
            List<Map> listBody = (List<Map>) mapvalue.get("body");
            if (listBody != null) {
                bodylist = new ArrayList<Body>();
                for (Map map : listBody) {
                    // A body entry without "row" makes processBody return null, and that null is
                    // still added, so bodylist can hold null elements.
                    List<Map> listmap = (List<Map>) map.get("row");
                    Body bodyvo = processBody(listmap);
                    bodylist.add(bodyvo);
                }
            }
        }
    }
    
    /**
     * Builds one Group for each map, in order. groupid and groupname are set even when the map has
     * no "row" key; in that case setRow is not called.
     */
    private List<Group> processDataVO(List<Map> listmap) {
        List<Group> listgroup = null;
        if (listmap != null) {
            listgroup = new ArrayList<Group>();
            for (int i = 0; i < listmap.size(); i++) {
                Group group = new Group();
                Map dataMap = (Map) listmap.get(i);
                List<Map> listMap2 = (List<Map>) dataMap.get("row");
                if (listMap2 != null) {
                    List<RowVO> listRow = new ArrayList<RowVO>();
                    for (int j = 0; j < listMap2.size(); j++) {
                        Map mapTemp2 = (Map) listMap2.get(j);
                        // A null row map yields a null RowVO, which is still added to the list.
                        RowVO row = processRowVO(mapTemp2);
                        listRow.add(row);
                    }
                    group.setRow(listRow);
                }
                group.setGroupid((String) dataMap.get("groupid"));
                group.setGroupname((String) dataMap.get("groupname"));
                listgroup.add(group);
            }
        }
        return listgroup;
    }
    
    /**
     * Wraps the rows of one body entry in a Body. An empty list gives a Body with an empty row
     * list, while null gives null.
     */
    private Body processBody(List<Map> listmap) {
        Body body = null;
        if (listmap != null) {
            body = new Body();
            List<RowVO> listrow = new ArrayList<RowVO>();
            for (Map map : listmap) {
                RowVO rowvo = processRowVO(map);
                listrow.add(rowvo);
            }
            body.setBody(listrow);
        }
        return body;
    }
    
    /**
     * Builds a RowVO from its "item" list, its "child" list and the style and id strings; the
     * strings are read whether or not the lists exist.
     */
    private RowVO processRowVO(Map mapTemp2) {
        RowVO row = null;
        if (mapTemp2 != null) {
            row = new RowVO();
            
            List<Map> listItem = (List<Map>) mapTemp2.get("item");
            if (listItem != null) {
                List<ItemVO> itemlist = processListItem(listItem);
                
                row.setItem(itemlist);
            }
            
            // Child rows are flattened: every map in each child entry's "row" list becomes one
            // ChildRowVO in a single list. For example, child entries holding 2 rows and 1 row
            // give 3 child rows. A child row without an "item" list is skipped.
            List<Map> listChild = (List<Map>) mapTemp2.get("child");
            if (listChild != null) {
                List<ChildRowVO> childRowList = new ArrayList<ChildRowVO>();
                for (Map map : listChild) {
                    List<Map> listItem3 = (List<Map>) map.get("row");
                    if (listItem3 != null) {
                        for (Map mapItem : listItem3) {
                            ChildRowVO childRow = new ChildRowVO();
                            List<Map> listItem4 = (List<Map>) mapItem.get("item");
                            if (listItem4 != null) {
                                List<ItemVO> itemList = processListItem(listItem4);
                                childRow.setItem(itemList);
                                childRowList.add(childRow);
                            }
                        }
                    }
                    
                }
                row.setChild(childRowList);
            }
            row.setStyle((String) mapTemp2.get("style"));
            row.setId((String) mapTemp2.get("id"));
        }
        
        return row;
    }
    
    /**
     * Turns each item map into an ItemVO, keeping list order. A null entry throws
     * NullPointerException at the first get.
     */
    private List<ItemVO> processListItem(List<Map> listItem) {
        List<ItemVO> itemlist = null;
        if (listItem != null) {
            itemlist = new ArrayList<ItemVO>();
            
            Map mapTemp3 = null;
            
            for (int k = 0; k < listItem.size(); k++) {
                mapTemp3 = (Map) listItem.get(k);
                
                ItemVO item;
                // Keys prefixed with "@" win over plain ones: a map holding both "@name" and
                // "name" uses "@name", and "@id" is used over "id" in the same way. The value
                // always comes from "value".
                if (mapTemp3.get("@name") != null) {
                    item = new ItemVO((String) mapTemp3.get("@name"), (String) mapTemp3.get("value"));
                } else {
                    item = new ItemVO((String) mapTemp3.get("name"), (String) mapTemp3.get("value"));
                }
                if (mapTemp3.get("@id") != null) {
                    item.id = (String) mapTemp3.get("@id");
                } else {
                    item.id = (String) mapTemp3.get("id");
                }
                // These strings and valuedesc are copied as they are, so absent keys set them to
                // null.
                item.setCheckstatus((String) mapTemp3.get("checkstatus"));
                item.setMode((String) mapTemp3.get("mode"));
                item.setReadonly((String) mapTemp3.get("readonly"));
                item.setReferid((String) mapTemp3.get("referid"));
                item.setRefertype((String) mapTemp3.get("refertype"));
                
                item.setValuedesc((String) mapTemp3.get("valuedesc"));
                // If "paramitem" is absent, iterating the null list throws and the catch skips
                // setParamitemlist. A bad entry likewise leaves the item with none of its
                // parameters, because the list is set only after the loop finishes.
                try {
                    List<Map<String, Object>> paramitemmaplist = (List<Map<String, Object>>) mapTemp3.get("paramitem");
                    List<ParamItem> paramitemlist = new ArrayList<ParamItem>();
                    for (Map<String, Object> parammap : paramitemmaplist) {
                        ParamItem paramItem = new ParamItem();
                        paramItem.setAttributes(parammap);
                        paramitemlist.add(paramItem);
                    }
                    item.setParamitemlist(paramitemlist);
                } catch (Exception e) {
                    
                }
                itemlist.add(item);
            }
        }
        return itemlist;
    }
}
