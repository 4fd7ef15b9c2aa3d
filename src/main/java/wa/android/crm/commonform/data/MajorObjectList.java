/*
 * Parses a response map into MajorObjectVO objects, one for each entry under "majorobject", each
 * filled by MajorObjectVO.setAttributes. The "paramitem" entries are kept as raw maps without
 * conversion.
 */
package wa.android.crm.commonform.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MajorObjectList {
    private List<MajorObjectVO> majorObjectVOList;
    private List<Map<String,Object>> paramItemList;
    public List<MajorObjectVO> getMajorObjectVOList() {
        return majorObjectVOList;
    }
    public void setMajorObjectVOList(List<MajorObjectVO> majorObjectVOList) {
        this.majorObjectVOList = majorObjectVOList;
    }
    public List<Map<String,Object>> getParamItemList() {
        return paramItemList;
    }
    public void setParamItemList(List<Map<String,Object>> paramItemList) {
        this.paramItemList = paramItemList;
    }
    
    /**
     * Each list is replaced only when its key is present. A later call with a map that lacks a key
     * keeps the earlier list, and on a first call without the key the list stays null.
     */
    public void setAttributes(Map mapvalue){
        
        if(mapvalue!=null){
            List<Map<String, Object>> majorlist = (List<Map<String, Object>>) mapvalue.get("majorobject");
            if(majorlist!=null){
                majorObjectVOList = new ArrayList<MajorObjectVO>();
                MajorObjectVO majorObjectVO = null;
                for(Map<String,Object> map:majorlist){
                    majorObjectVO = new MajorObjectVO();
                    majorObjectVO.setAttributes(map);
                    majorObjectVOList.add(majorObjectVO);
                }
            }
            
            List<Map<String, Object>> paramList = (List<Map<String, Object>>) mapvalue.get("paramitem");
            if(paramList!=null){
                paramItemList = paramList;
            }
            
        }
    }

}
