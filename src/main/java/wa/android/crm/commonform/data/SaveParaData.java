/*
 * Holds four string fields (client id, submit type, main id, action type) and a list of FunInfoVO
 * entries, with plain getters and setters and no parsing or checks, so each field stays null until
 * it is set. Because the class implements Serializable, serializing an instance also needs the
 * FunInfoVO objects in the list to be serializable.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.List;

import wa.android.libs.commonform.data.FunInfoVO;

public class SaveParaData implements Serializable {
    
    private String clientid;
    private String submittype;
    private String mainid;
    private String actiontype;
    
    private List<FunInfoVO> mainfuninfo;
    
    public String getClientid() {
        return clientid;
    }
    
    public void setClientid(String clientid) {
        this.clientid = clientid;
    }
    
    public String getSubmittype() {
        return submittype;
    }
    
    public void setSubmittype(String submittype) {
        this.submittype = submittype;
    }
    
    public String getMainid() {
        return mainid;
    }
    
    public void setMainid(String mainid) {
        this.mainid = mainid;
    }
    
    public List<FunInfoVO> getMainfuninfo() {
        return mainfuninfo;
    }
    
    public void setMainfuninfo(List<FunInfoVO> mainfuninfo) {
        this.mainfuninfo = mainfuninfo;
    }
    
    public String getActiontype() {
        return actiontype;
    }
    
    public void setActiontype(String actiontype) {
        this.actiontype = actiontype;
    }
    
}
