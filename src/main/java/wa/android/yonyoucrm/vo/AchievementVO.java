/*
 * Carries one achievement item, made of id, name and value strings plus its own parameter items,
 * which setAttributes reads from a map.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wa.android.signin.data.ParamItemVO;

public class AchievementVO implements Serializable {
    private String id;
    private String name;
    private String value;
    /**
     * Uses ParamItemVO, not the ParamItem type that AchievementType uses for its own list.
     */
    private List<ParamItemVO> paramitemlist;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    public List<ParamItemVO> getParamitemlist() {
        return paramitemlist;
    }

    public void setParamitemlist(List<ParamItemVO> paramitemlist) {
        this.paramitemlist = paramitemlist;
    }
    /**
     * A null map leaves everything untouched. Every call overwrites id, name and value, which
     * become null when their key is absent and must be strings or the cast fails. paramitemlist is
     * replaced only when its key holds a list, and each element must be a Map that ParamItemVO
     * parses.
     */
    public void setAttributes(Map mapvalue){
        if (mapvalue!=null){
            id =(String)mapvalue.get("id");
            name=(String)mapvalue.get("name");
            value=(String)mapvalue.get("value");
            List paramItemList = (List<Object>) mapvalue.get("paramitemlist");
            if( paramItemList != null ){
                this.paramitemlist = new ArrayList<ParamItemVO>();
                Iterator iter =paramItemList.iterator();
                while(iter.hasNext()){
                    Map map = (Map)iter.next();
                    ParamItemVO paramitemvo=new ParamItemVO();
                    paramitemvo.setAttributes(map);
                    this.paramitemlist.add(paramitemvo);
                }
            }
        }
    }

}
