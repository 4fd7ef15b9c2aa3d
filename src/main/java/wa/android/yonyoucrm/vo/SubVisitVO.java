/*
 * Holds one entry of a day's visit list. It carries customer and contact details, event and
 * business state, several flag strings, the work items and start positions for the visit, and
 * parameter items and pending actions. It has every field of CustomerVisitVO under the same name
 * and type, plus eleven more, but the two classes share no parent, so data moves between them only
 * by copying each field. There is no logic: every getter returns the stored value or list
 * reference, every setter replaces it, and each field is null until set.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.List;

import wa.android.crm.agentorder.data.ActionVO;
import wa.android.libs.commonform.data.ParamItem;

public class SubVisitVO implements Serializable {

    private String customerid;
    private String customername;
    private String lastvisittime;
    private String eventid;
    /**
     * eventstatus, businessstate and status are three separate fields; none is derived from
     * another here, so each must be set on its own.
     */
    private String eventstatus;
    private String businessid;
    private String businessstate;
    private String eventsrctype;
    private String level;//客户类别
    private String tel;//联系电话
    /**
     * This field and the other is-prefixed fields (isassist, ischanged, ispopsa, istemp) stay as
     * raw strings. Nothing here converts them to booleans, so callers compare the text themselves.
     */
    private String ishotspanco;//是否标准化门店
    private String isassist;//是否指定助销
    private String vofficephone;//VOIP电话
    private String visittype;//拜访类型
    /**
     * A single text address, separate from the address that each GpsInfoVO in gpsinfo carries;
     * neither is filled from the other.
     */
    private String address;
    private String processflag;
    /**
     * A single value string kept apart from paramitemlist; setting one leaves the other unchanged.
     */
    private String paramvalue;
    // 本次拜访所需工作项
    private List<WorkItemVO> workitem;
    // 本次拜访开始位置
    private List<GpsInfoVO> gpsinfo;


    private String status;//客户状态
    private String visitorinfo;//客户联系人
    private String ischanged;//该拜访路线是否已经执行
    private String ispopsa;//标示popsa
    private String istemp;//标示临时拜访
    /**
     * Stored by reference like the other lists, so editing the list returned by getParamitemlist
     * edits this visit, and a list passed to the setter stays shared with the caller.
     */
    private List<ParamItem> paramitemlist;
    private List<ActionVO> scheactionlist;//客户拜访下访问代办详情

    public String getParamvalue() {
        return paramvalue;
    }

    public void setParamvalue(String paramvalue) {
        this.paramvalue = paramvalue;
    }

    public String getProcessflag() {
        return processflag;
    }

    public void setProcessflag(String processflag) {
        this.processflag = processflag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVisitorinfo() {
        return visitorinfo;
    }

    public void setVisitorinfo(String visitorinfo) {
        this.visitorinfo = visitorinfo;
    }

    public String getIschanged() {
        return ischanged;
    }

    public void setIschanged(String ischanged) {
        this.ischanged = ischanged;
    }

    public String getIspopsa() {
        return ispopsa;
    }

    public void setIspopsa(String ispopsa) {
        this.ispopsa = ispopsa;
    }

    public String getIstemp() {
        return istemp;
    }

    public void setIstemp(String istemp) {
        this.istemp = istemp;
    }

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
     * Only stores the list. Each GpsInfoVO in it can build its own request group through getParams
     * when the positions are sent.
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

    public String getIshotspanco() {
        return ishotspanco;
    }

    public void setIshotspanco(String ishotspanco) {
        this.ishotspanco = ishotspanco;
    }

    public String getIsassist() {
        return isassist;
    }

    public void setIsassist(String isassist) {
        this.isassist = isassist;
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
}
