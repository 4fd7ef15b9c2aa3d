/*
 * Carries one location as strings, filled from an Android Location, from a response map, or field
 * by field, and turned back into a request parameter group by getParams. decode and decodeList
 * read server maps, including a nested map that is stored as received.
 */
package wa.android.libs.commonform.data;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;

/**
 * Implements Serializable, so an instance can only be written when the held map, if any, contains
 * serializable values.
 */
public class GpsInfoVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String jlongitude;
    private String wlatitude;
    private String helevation;
    private String address;
    private Map<?, ?> map;

    public String getJlongitude() {
        return jlongitude;
    }

    public void setJlongitude(String jlongitude) {
        this.jlongitude = jlongitude;
    }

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

    /**
     * Wraps the four string fields in a single-item list registered under paramKey; null fields
     * are passed to addField unchanged.
     */
    public WAParameterExt getParams(String paramKey) {
        WAParValueList assistantList = new WAParValueList();
        WAParValueVO taskdetail = new WAParValueVO();
        taskdetail.addField("jlongitude", getJlongitude());
        taskdetail.addField("wlatitude", getWlatitude());
        taskdetail.addField("helevation", getHelevation());
        taskdetail.addField("address", getAddress());
        assistantList.addItem(taskdetail);
        WAParameterExt objDetailExt = WAParameterExt.newWAParameterGroup(
                paramKey, assistantList);
        return objDetailExt;
    }

    public static GpsInfoVO decode(Map<?, ?> data) {
        GpsInfoVO gps = new GpsInfoVO();
        String longitude = (String) data.get("jlongitude");
        String latitude = (String) data.get("wlatitude");
        String helevation = (String) data.get("helevation");
        String address = (String) data.get("address");
        // The nested map is read from the literal key "(map)" and stored as the same object,
        // without checking its contents.
        Map<?, ?> map = (Map<?, ?>) data.get("(map)");
        gps.setHelevation(helevation);
        gps.setJlongitude(longitude);
        gps.setWlatitude(latitude);
        gps.setAddress(address);
        gps.setMap(map);
        return gps;
    }

    /**
     * Returns null rather than an empty list for null input; each element must be a Map, or the
     * cast throws ClassCastException.
     */
    public static ArrayList<GpsInfoVO> decodeList(List<?> data) {

        ArrayList<GpsInfoVO> result;
        if (data == null) {
            result = null;
        } else {
            result = new ArrayList<GpsInfoVO>();
            for (Object obj : data) {
                Map datamap = (Map) obj;
                GpsInfoVO decode = decode(datamap);
                result.add(decode);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public void setAttributes(Map gpsdataM) {
        this.jlongitude = (String) gpsdataM.get("jlongitude");
        this.wlatitude = (String) gpsdataM.get("wlatitude");
        this.helevation = (String) gpsdataM.get("helevation");
    }

    /**
     * Double.toString turns 116.397 into "116.397"; getAltitude returns 0.0 when the location has
     * no altitude, which is stored as "0.0".
     */
    public void setLocation(Location location) {
        this.jlongitude = Double.toString(location.getLongitude());
        this.wlatitude = Double.toString(location.getLatitude());
        this.helevation = Double.toString(location.getAltitude());
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Map<?, ?> getMap() {
        return map;
    }

    public void setMap(Map<?, ?> map) {
        this.map = map;
    }
}
