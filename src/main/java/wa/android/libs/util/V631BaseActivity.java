/*
 * Base activity that runs AMap location updates while a subclass is in the foreground. onResume
 * records itself as the current activity and starts a new client if the coarse-location check
 * passes; onPause clears the reference and shuts that client down. The MapUtil callback passes
 * each fix to whichever activity is current, and setLocation copies it into static coordinates,
 * the static gpsInfo shared by every subclass, and preferences.
 */
package wa.android.libs.util;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.poisearch.PoiResult;

import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.location.MapUtil;

/**
 * 带定位功能的界面基类
 *
 */

public class V631BaseActivity extends BaseActivity {
    protected static final int SHISTORYRECORDCOUNT = 10;//历史记录的保存条数
    protected String clientId;
    protected String componentID;
    protected Map<String, String> actions;
    /**
     * Points to the resumed activity, or null between onPause and the next onResume. Location
     * callbacks that arrive while it is null are dropped.
     */
    private static V631BaseActivity activie;
    protected static double longitude = 0;
    protected static double lantitude = 0;

    /**
     * Static, so every subclass reads the same last fix. Until the first fix, the static block
     * below leaves "0.0" in each field.
     */
    protected static GpsInfoVO gpsInfo;
    private AMapLocationClient mlocationClient;
    private Runnable run;
    private static MapUtil mu;
    private static AMapLocationListener listener;
    private AMapLocationClientOption aMapLocationClientOption;

    static {
        setGpsInfo(new GpsInfoVO());
        getGpsInfo().setHelevation("0.0");
        getGpsInfo().setJlongitude("0.0");
        getGpsInfo().setWlatitude("0.0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String clientid = PreferencesUtil.readPreference(this, "USER_ID");
        // The client id is the current time in milliseconds followed by the stored user id, for
        // example 123 and "u1" give "123u1".
        clientId = new String(System.currentTimeMillis() + clientid);
        // mu is static and replaced on every onCreate. Its callback writes to activie, not to the
        // activity that created it.
        mu = new MapUtil(this) {
            @Override
            public void onLocatedSuccess(AMapLocation amapLocation) {
                if (activie != null) {
                    activie.setLocation(amapLocation);
                }
            }

            @Override
            public void onPoiSuccess(PoiResult result) {

            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activie = this;
        // If the permission is denied, the settings dialog appears and no client is started for
        // this resume.
        if (PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, true)) {
            // A new client is made on every resume and destroyed in onPause, so clients are never
            // reused.
            mlocationClient = new AMapLocationClient(this.getApplicationContext());
            mu.initLocationClient(mlocationClient, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.startLocation();
        }

    }

    @Override
    protected void onPause() {
        activie = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        super.onPause();
    }

    /**
     * 保存定位结果
     */
    protected void setLocation(final Location loc) {
        if (getGpsInfo() == null) {
            setGpsInfo(new GpsInfoVO());
        }
        // The static fields keep raw doubles, while gpsInfo and preferences store the same values
        // as strings.
        longitude = loc.getLongitude();
        lantitude = loc.getLatitude();
        getGpsInfo().setJlongitude(loc.getLongitude() + "");
        getGpsInfo().setWlatitude(loc.getLatitude() + "");
        getGpsInfo().setHelevation(loc.getAltitude() + "");
        //保存经纬度
        PreferencesUtil.writePreference(this, "jlongitude", String.valueOf(loc.getLongitude()));
        PreferencesUtil.writePreference(this, "wlatitude", String.valueOf(loc.getLatitude()));
    }

    /**
     * 获得存储主键换成字符串
     */
    protected String getKey(String prdPrice) {
        // The key is the server IP, port and user name concatenated with the argument, with no
        // separators. For example "s", "80", "u" and "k" give "s80uk".
        String userId_1 = PreferencesUtil.readPreference(this, "SERVER_IP")
                + PreferencesUtil.readPreference(this, "SERVER_PORT")
                + PreferencesUtil.readPreference(this, "USER_NAME");
        String userId = userId_1 + prdPrice;
        return userId;
    }

    public static GpsInfoVO getGpsInfo() {
        return gpsInfo;
    }

    public static void setGpsInfo(GpsInfoVO gpsInfo) {
        V631BaseActivity.gpsInfo = gpsInfo;
    }
}
