/*
 * Serializable holder for a customer summary: id, name, address, industry, type and last visit
 * date as strings, plus a list of parameter items. It is filled only through its setters, so every
 * field is null until it is set.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.List;

import wa.android.libs.commonform.data.ParamItem;

public class CustomerVO implements Serializable {
    private String customerid;
    private String customername;
    private String customeraddr;
    private String customerindustry;
    private String customertype;
    /**
     * Kept as a string; nothing here parses the date or checks its format.
     */
    private String lastvisitdate;
    /**
     * The setter stores the caller's list object itself, so the caller and this object share one
     * list and later changes show up in both.
     */
    private List<ParamItem> paramitemlist;
    public List<ParamItem> getParamitemlist() {
        return paramitemlist;
    }

    public void setParamitemlist(List<ParamItem> paramitemlist) {
        this.paramitemlist = paramitemlist;
    }


    public String getCustomertype() {
        return customertype;
    }

    public void setCustomertype(String customertype) {
        this.customertype = customertype;
    }

    public String getLastvisitdate() {
        return lastvisitdate;
    }

    public void setLastvisitdate(String lastvisitdate) {
        this.lastvisitdate = lastvisitdate;
    }

    public String getCustomerid() {
        return customerid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public String getCustomerindustry() {
        return customerindustry;
    }

    public void setCustomerindustry(String customerindustry) {
        this.customerindustry = customerindustry;
    }

    public String getCustomeraddr() {
        return customeraddr;
    }

    public void setCustomeraddr(String customeraddr) {
        this.customeraddr = customeraddr;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }
}
