/*
 * Holds a work plan for one date, with a description and a list of Customer entries, and turns it
 * into the nested request value built by getParams. For each customer, getParams makes one
 * WAParValueVO holding its ids, five visit-note fields, a popsaflag and its parameter items. It
 * collects these into a list and then adds the plan date and description at the top level.
 */
package wa.android.yonyoucrm.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.libs.commonform.data.ParamItem;

public class WorkPlanVO implements Serializable {
    private String plandate;
    private String workplandesc;
    private List<Customer> customerlist;//客户信息（里面包含备注信息）

    public List<Customer> getCustomerlist() {
        return customerlist;
    }

    public void setCustomerlist(List<Customer> customerlist) {
        this.customerlist = customerlist;
    }

    public String getPlandate() {
        return plandate;
    }

    public void setPlandate(String plandate) {
        this.plandate = plandate;
    }

    public String getWorkplandesc() {
        return workplandesc;
    }

    public void setWorkplandesc(String workplandesc) {
        this.workplandesc = workplandesc;
    }

    /**
     * customerlist must be set before this call, because looping over a null list throws
     * NullPointerException. An empty list yields an empty customerlist value.
     */
    public WAParValueVO getParams() {
        WAParValueVO workplanparam = new WAParValueVO();
        WAParValueList cusList = new WAParValueList();
        for (Customer c : getCustomerlist()) {
            WAParValueVO cusParam = new WAParValueVO();
            cusParam.addField("customerid", c.getCustomerid());
            // contactid and assitid become empty strings when null, while customerid and the five
            // note fields are passed to addField as they are.
            cusParam.addField("contactid", c.getContactid() == null ? "" : c.getContactid());
            cusParam.addField("assitid", c.getAssitid() == null ? "" : c.getAssitid());
            cusParam.addField("visitpurpose", c.getVisitpurpose());
            cusParam.addField("visitaim", c.getVisitaim());
            cusParam.addField("customersituation", c.getCustomersituation());
            cusParam.addField("visitstrategy", c.getVisitstrategy());
            cusParam.addField("customerproblem", c.getCustomerproblem());
            // A non-null popsaflag, even an empty one, is sent unchanged. Example: with popsaflag
            // null and four notes filled but customerproblem empty or null, the flag sent is N; it
            // is Y only when all five are non-empty.
            if (c.getPopsaflag() != null) { //如果之前的值是编辑过的，使用原来编辑的值
                cusParam.addField("popsaflag", c.getPopsaflag());
            } else {    //如果之前的值没有编辑过，进行判断，popsa都填写时为Y，否则为N
                if (TextUtils.isEmpty(c.getVisitpurpose()) || TextUtils.isEmpty(c.getVisitaim()) || TextUtils.isEmpty(c.getCustomersituation()) || TextUtils.isEmpty(c.getVisitstrategy()) || TextUtils.isEmpty(c.getCustomerproblem())) {
                    cusParam.addField("popsaflag", "N");
                } else {
                    cusParam.addField("popsaflag", "Y");
                }
            }
            WAParValueList paramValue = new WAParValueList();
            // A customer with no parameter items still gets a paramitemlist field, holding an
            // empty list.
            if (c.getParamitemlist() != null) {
                for (ParamItem param : c.getParamitemlist()) {
                    WAParValueVO pandv = new WAParValueVO();
                    pandv.addField("paramid", param.getParamid());
                    pandv.addField("paramvalue", param.getParamvalue());
                    paramValue.addItem(pandv);
                }
            }
            cusParam.addField("paramitemlist", paramValue);
            cusList.addItem(cusParam);
        }
        workplanparam.addField("customerlist", cusList);
        workplanparam.addField("plandate", getPlandate());
        // The description falls back to an empty string, but plandate is sent even when it is
        // null.
        workplanparam.addField("workplandesc", getWorkplandesc() == null ? "" : getWorkplandesc());
        return workplanparam;
    }
}
