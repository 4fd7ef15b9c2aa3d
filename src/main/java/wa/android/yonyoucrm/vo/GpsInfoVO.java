/*
 * Holds one location as four strings (latitude, longitude, elevation and place name) and packs it
 * into a named parameter group for a network request. getParams puts the four values into a single
 * WAParValueVO under the keys jlongitude, wlatitude, helevation and address. It wraps that value
 * in a one-item WAParValueList and names the group with the caller's key.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;

import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;

public class GpsInfoVO implements Serializable {
    private String wlatitude;//纬度
    private String helevation;//海拔
    private String address;//poi名称
    private String jlongitude;//经度

    public String getWlatitude() {
        return wlatitude;
    }

    public void setWlatitude(String wlatitude) {
        this.wlatitude = wlatitude;
    }

    public String getHelevation() {
        return helevation;
    }

    public void setHelevation(String helevation) {
        this.helevation = helevation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Longitude comes first, before latitude. Because both are plain strings, swapping the first
     * two arguments compiles but stores each value in the other's field.
     */
    public GpsInfoVO(String longtitude, String wlatitude, String helevation, String address){
        this.jlongitude = longtitude;
        this.wlatitude = wlatitude;
        this.helevation = helevation;
        this.address = address;
    }

    /**
     * Leaves all four fields null, so the setters must fill them before getParams is called.
     */
    public GpsInfoVO(){

    }

    public String getJlongitude() {
        return jlongitude;
    }

    public void setJlongitude(String jlongitude) {
        this.jlongitude = jlongitude;
    }

    /**
     * Reads the fields through the getters at call time, so values set after construction are the
     * ones sent. Null fields are passed to addField unchanged.
     */
    public WAParameterExt getParams(String paramKey){
        WAParValueList sendList= new WAParValueList();
        WAParValueVO taskdetail = new WAParValueVO();
        taskdetail.addField("jlongitude", getJlongitude());
        taskdetail.addField("wlatitude", getWlatitude());
        taskdetail.addField("helevation", getHelevation());
        taskdetail.addField("address", getAddress());
        sendList.addItem(taskdetail);
        WAParameterExt objDetailExt = WAParameterExt.newWAParameterGroup(paramKey,sendList);
        return objDetailExt;
    }

}
