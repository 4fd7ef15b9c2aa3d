/*
 * Holds a sales achievement summary: an over-target marker, an amount type and data, a list of
 * AchievementVO items and parameter items. setAttributes fills it from a map of parsed values. It
 * copies the three strings by key and turns each map in the achievementitems and paramitemlist
 * entries into an AchievementVO or ParamItem through that class's own setAttributes.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ParamItem;

public class TotalAchievements implements Serializable{
    private String overtime;// 是否超过销售指标
    private String type;// 金额type
    private String data;// 金额data
    private List<AchievementVO> achievementitems;
    private List<ParamItem> paramitemlist;

    public List<ParamItem> getParamitemlist() {
        return paramitemlist;
    }

    public void setParamitemlist(List<ParamItem> paramitemlist) {
        this.paramitemlist = paramitemlist;
    }

    public String getOvertime() {
        return overtime;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<AchievementVO> getAchievementitems() {
        return achievementitems;
    }

    public void setAchievementitems(List<AchievementVO> achievementitems) {
        this.achievementitems = achievementitems;
    }

    /**
     * A null map changes nothing. An absent list entry keeps the previous list, while a present
     * one replaces it with a new list, so an empty achievementitems entry leaves an empty list,
     * not null. The three strings are always overwritten, so a missing key sets them to null.
     */
    public void setAttributes(Map mapvalue) {
        if (mapvalue != null) {
            List achievement = (List) mapvalue.get("achievementitems");
            if (achievement != null) {
                achievementitems = new ArrayList<AchievementVO>();
                Iterator iter = achievement.iterator();
                while (iter.hasNext()) {
                    // Every element must be a Map, or the cast throws ClassCastException. Items
                    // keep the order of the input list.
                    Map map = (Map) iter.next();
                    AchievementVO paramitemvo = new AchievementVO();
                    paramitemvo.setAttributes(map);
                    achievementitems.add(paramitemvo);
                }
            }

            this.overtime = (String)mapvalue.get("overtime");
            this.type = (String)mapvalue.get("type");
            this.data = (String)mapvalue.get("data");

            List paramItemList = (List)mapvalue.get("paramitemlist");
            if (paramItemList != null)
            {
                // Same conversion as for achievementitems: a new list replaces the old one only
                // when the entry is present.
                paramitemlist = new ArrayList<ParamItem>();
                Iterator iter = paramItemList.iterator();
                while (iter.hasNext()) {
                    Map map = (Map) iter.next();
                    ParamItem paramitemvo = new ParamItem();
                    paramitemvo.setAttributes(map);
                    paramitemlist.add(paramitemvo);
                }
            }
        }
    }
}
