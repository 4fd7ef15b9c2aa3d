/*
 * Holds the data entered for one customer visit. The chosen customer, contact and assistant are
 * stored as id and name pairs, and purpose, aim, situation, strategy and problem are free-text
 * fields. inflateData routes either a picked archive record or typed text to the right field,
 * chosen by one of the int position codes declared here. The other methods are plain getters and
 * setters.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.List;

import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ParamItem;

public class Customer implements Serializable {
    /**
     * Position codes for inflateData. Codes 0 to 2 are filled from an ArchiveVO, and codes 3 to 7,
     * including the three declared further down, are filled from text. The values must stay
     * distinct because they are case labels in one switch.
     */
    public static final int CUSTOMER = 0;
    public static final int ASSISI = 2;
    public static final int CONTACT = 1;
    public static final int VISITPURPOSE = 3;
    public static final int VISITAIM = 4;

    public String getPopsaflag() {
        return popsaflag;
    }

    public void setPopsaflag(String popsaflag) {
        this.popsaflag = popsaflag;
    }

    public String getCustomerproblem() {
        return customerproblem;
    }

    public void setCustomerproblem(String customerproblem) {
        this.customerproblem = customerproblem;
    }

    public String getVisitstrategy() {
        return visitstrategy;
    }

    public void setVisitstrategy(String visitstrategy) {
        this.visitstrategy = visitstrategy;
    }

    public String getVisitaim() {
        return visitaim;
    }

    public void setVisitaim(String visitaim) {
        this.visitaim = visitaim;
    }

    public String getCustomersituation() {
        return customersituation;
    }

    public void setCustomersituation(String customersituation) {
        this.customersituation = customersituation;
    }

    public static final int CUSTOMERSITUATION = 5;
    public static final int VISITSTRATEGY = 6;
    public static final int CUSTOMERPROBLEM=7;
    private String customerid;
    private String customername;
    private String contactid;
    private String contactname;
    private String assitid;
    private String assitname;
    private String visitpurpose;
    /**
     * Neither paramitemlist nor popsaflag has a position code, so inflateData never writes them;
     * only their setters do.
     */
    private List<ParamItem> paramitemlist;
    private String popsaflag;
    private String customerproblem;
    private String visitaim;
    private String customersituation;
    private String visitstrategy;



    public String getCustomerid() {
        return customerid;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public String getCustomername() {
        return customername;
    }

    public void setCustomername(String customername) {
        this.customername = customername;
    }

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    public String getContactname() {
        return contactname;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    public String getAssitid() {
        return assitid;
    }

    public void setAssitid(String assitid) {
        this.assitid = assitid;
    }

    public String getAssitname() {
        return assitname;
    }

    public void setAssitname(String assitname) {
        this.assitname = assitname;
    }

    public String getVisitpurpose() {
        return visitpurpose;
    }

    public void setVisitpurpose(String visitpurpose) {
        this.visitpurpose = visitpurpose;
    }
    public List<ParamItem> getParamitemlist() {
        return paramitemlist;
    }

    public void setParamitemlist(List<ParamItem> paramitemlist) {
        this.paramitemlist = paramitemlist;
    }

    /**
     * For a text position, content is stored as given, even when null, and archiveVO is ignored.
     * For CUSTOMER, CONTACT or ASSISI, the guard skips the whole call when archiveVO is null, so
     * the old id and name stay; otherwise both come from archiveVO. Example: inflateData(null,
     * "x", VISITAIM) sets visitaim to "x", while inflateData(null, "x", CUSTOMER) changes nothing.
     * Unknown positions reach default and change nothing.
     */
    public void inflateData(ArchiveVO archiveVO, String content, int position) {
        if (position == VISITPURPOSE || position == VISITAIM || position == CUSTOMERSITUATION|| position == VISITSTRATEGY|| position == CUSTOMERPROBLEM||archiveVO != null){
            switch (position) {
                case CUSTOMER:
                    // Name and id are written together, so the pair always comes from the same
                    // record.
                    setCustomername(archiveVO.getName());
                    setCustomerid(archiveVO.getId());
                    break;
                case CONTACT:
                    setContactname(archiveVO.getName());
                    setContactid(archiveVO.getId());
                    break;
                case ASSISI:
                    setAssitname(archiveVO.getName());
                    setAssitid(archiveVO.getId());
                    break;
                case CUSTOMERSITUATION:
                	setCustomersituation(content);
                	break;
                case VISITAIM:
                	setVisitaim(content);
                	break;
                case VISITPURPOSE:
                    setVisitpurpose(content);
                    break;
                case VISITSTRATEGY:
                    setVisitstrategy(content);
                    break;
                case CUSTOMERPROBLEM:
                    setCustomerproblem(content);
                    break;
                default:
                    break;
            }
        }
    }
}
