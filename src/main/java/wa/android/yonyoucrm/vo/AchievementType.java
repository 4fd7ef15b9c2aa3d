/*
 * Holds a list of achievement entries and a list of parameter items, both filled from a loosely
 * typed map such as a parsed server reply. setAttributes turns each map under "achievement" into
 * an AchievementVO and each map under "paramitemlist" into a ParamItem. The field parsing itself
 * is left to those two classes.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ParamItem;

public class AchievementType implements Serializable {
    private List<AchievementVO> achievement;
    private List<ParamItem> paramitemlist;
    public List<AchievementVO> getAchievement() {
        return achievement;
    }

    public void setAchievement(List<AchievementVO> achievement) {
        this.achievement = achievement;
    }
    public List<ParamItem> getParamitemlist() {
        return paramitemlist;
    }

    public void setParamitemlist(List<ParamItem> paramitemlist) {
        this.paramitemlist = paramitemlist;
    }

    /**
     * A null map changes nothing. If a list key is missing or null, that field keeps its previous
     * value; if the list is present, it replaces the field with a new list in the same order. Each
     * element must be a Map, or the cast throws ClassCastException.
     */
    public void setAttributes(Map mapvalue){
        if (mapvalue!=null){
            List achievement = (List<Object>) mapvalue.get("achievement");
            if( achievement != null ){
                this.achievement = new ArrayList<AchievementVO>();
                Iterator iter =achievement.iterator();
                while(iter.hasNext()){
                    Map map = (Map)iter.next();
                    AchievementVO paramitemvo=new AchievementVO();
                    paramitemvo.setAttributes(map);
                    this.achievement.add(paramitemvo);
                }
            }

            List paramItemList = (List<Object>) mapvalue.get("paramitemlist");
            if( paramItemList != null ){
                this.paramitemlist = new ArrayList<ParamItem>();
                Iterator iter =paramItemList.iterator();
                while(iter.hasNext()){
                    Map map = (Map)iter.next();
                    ParamItem paramitemvo=new ParamItem();
                    paramitemvo.setAttributes(map);
                    this.paramitemlist.add(paramitemvo);
                }
            }
        }
    }
}
