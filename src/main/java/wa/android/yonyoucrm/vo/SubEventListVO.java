/*
 * Holds a day's visit list with its done, undone and total counts and shared parameter items, as
 * plain fields with getters and setters. The counts are strings, and nothing here computes them or
 * checks them against dayeventlist or against each other.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.List;

import wa.android.libs.commonform.data.ParamItem;

public class SubEventListVO  implements Serializable{
    private String undonenum;
    private String donenum;
    private String totalnum;
    /**
     * Each entry is a SubVisitVO; the list is stored and returned by reference and stays null
     * until it is set.
     */
    private List<SubVisitVO> dayeventlist;
    private List<ParamItem> paramitemlist;

    public String getUndonenum() {
        return undonenum;
    }

    public void setUndonenum(String undonenum) {
        this.undonenum = undonenum;
    }

    public String getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(String totalnum) {
        this.totalnum = totalnum;
    }

    public String getDonenum() {
        return donenum;
    }

    public void setDonenum(String donenum) {
        this.donenum = donenum;
    }

    public List<ParamItem> getParamitemlist() {
        return paramitemlist;
    }

    public void setParamitemlist(List<ParamItem> paramitemlist) {
        this.paramitemlist = paramitemlist;
    }


    public List<SubVisitVO> getDayeventlist() {
        return dayeventlist;
    }

    public void setDayeventlist(List<SubVisitVO> dayeventlist) {
        this.dayeventlist = dayeventlist;
    }
}
