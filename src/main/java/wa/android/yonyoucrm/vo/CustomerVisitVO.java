/*
 * Holds one customer visit: customer, event and business identifiers and states, phone numbers,
 * and lists of work items, start positions, parameter items and pending actions, each with a plain
 * getter and setter. Every field is a string or a list that starts as null and is stored and
 * returned exactly as given, with no parsing, checks or defaults. Each of its fields also appears,
 * with the same name and type, in SubVisitVO, but the two classes share no parent, so moving data
 * between them means copying field by field. Because it is Serializable, serializing an instance
 * also serializes the elements of its four lists.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.List;

import wa.android.crm.agentorder.data.ActionVO;
import wa.android.libs.commonform.data.ParamItem;

public class CustomerVisitVO implements Serializable {

    private String customerid;
    private String customername;
    /**
     * Kept as the raw text received; nothing here parses it as a date or checks its format.
     */
    private String lastvisittime;
    private String visittype;
    private String eventid;
    private String eventstatus;
    /**
     * businessid and businessstate are independent of eventid and eventstatus; no setter here
     * updates one from another.
     */
    private String businessid;
    private String businessstate;
    private String eventsrctype;
    private String tel;//联系电话
    private String vofficephone;//VOIP电话
    // 本次拜访所需工作项
    private List<WorkItemVO> workitem;
    // 本次拜访开始位置
    private List<GpsInfoVO> gpsinfo;
    private List<ParamItem> paramitemlist;
    private List<ActionVO> scheactionlist;//客户拜访下访问代办列表


    /**
     * Returns the stored list itself rather than a copy, so a caller that adds to or clears it
     * changes this visit's data.
     */
    public List<ParamItem> getParamitemlist() {
        return paramitemlist;
    }

    public void setParamitemlist(List<ParamItem> paramitemlist) {
        this.paramitemlist = paramitemlist;
    }

    public List<ActionVO> getScheactionlist() {
        return scheactionlist;
    }

    public void setScheactionlist(List<ActionVO> scheactionlist) {
        this.scheactionlist = scheactionlist;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }

    public List<GpsInfoVO> getGpsinfo() {
        return gpsinfo;
    }

    /**
     * Each GpsInfoVO in the list can turn itself into request parameters through its own
     * getParams; this setter only keeps the list.
     */
    public void setGpsinfo(List<GpsInfoVO> gpsinfo) {
        this.gpsinfo = gpsinfo;
    }

    public String getLastvisittime() {
        return lastvisittime;
    }

    public void setLastvisittime(String lastvisittime) {
        this.lastvisittime = lastvisittime;
    }


    public String getBusinessstate() {
        return businessstate;
    }

    public void setBusinessstate(String businessstate) {
        this.businessstate = businessstate;
    }

    public String getCustomerid() {
        return customerid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public String getEventstatus() {
        return eventstatus;
    }

    public void setEventstatus(String eventstatus) {
        this.eventstatus = eventstatus;
    }


    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getVisittype() {
        return visittype;
    }

    public void setVisittype(String visittype) {
        this.visittype = visittype;
    }

    public String getVofficephone() {
        return vofficephone;
    }

    public void setVofficephone(String vofficephone) {
        this.vofficephone = vofficephone;
    }

    public List<WorkItemVO> getWorkitem() {
        return workitem;
    }

    public void setWorkitem(List<WorkItemVO> workitem) {
        this.workitem = workitem;
    }

    public String getEventsrctype() {
        return eventsrctype;
    }

    public void setEventsrctype(String eventsrctype) {
        this.eventsrctype = eventsrctype;
    }
}
