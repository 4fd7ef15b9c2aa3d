/*
 * Keeps a GPS fix current through the AMap location client while an activity of this type is in
 * the foreground. Location state is static, so all subclasses share the last fix in longitude,
 * lantitude and gpsInfo. onCreate builds the MapUtil callback, onResume creates and starts a fresh
 * client, and onPause stops and destroys it. Located fixes reach setLocation through the static
 * activie reference, which onPause clears so that later callbacks are dropped.
 */
package wa.android.libs.commonform.activity;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.poisearch.PoiResult;

import wa.android.common.activity.BaseActivity;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.location.MapUtil;

public class CommitBaseActivity extends BaseActivity {
    //定位服务
    private static AMapLocationClient mlocationClient;
    //定位结果监听器
    private static AMapLocationListener listener;
    //定位参数
    private AMapLocationClientOption aMapLocationClientOption;
    //最大纪录条数
    protected static final int SHISTORYRECORDCOUNT = 10;

    private Runnable run;

    //经度
    protected static double longitude;
    //纬度
    protected static double lantitude;
    //客户端ID
    protected String clientId;
    //工具类
    private static MapUtil mu;
    //创建显示回话标记
    public static String EXTRE_COMPONENTID= "componentid";
    //组件id
    protected String componentid;
    //组件提交地址位置
    protected static GpsInfoVO gpsInfo;
    static {
        // Until a fix arrives, gpsInfo carries "0.0" for elevation, longitude and latitude.
        setGpsInfo(new GpsInfoVO());
        getGpsInfo().setHelevation("0.0");
        getGpsInfo().setJlongitude("0.0");
        getGpsInfo().setWlatitude("0.0");

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String id = PreferencesUtil.readPreference( this,
                "USER_ID");
        // The id is the current time in milliseconds followed by the stored user id; for example,
        // time 12345 and user u7 give "12345u7".
        clientId = new String(System.currentTimeMillis()+id);
        mu = new MapUtil(this) {
            @Override
            public void onLocatedSuccess(AMapLocation lo) {
                if(activie!=null)
                    activie.setLocation(lo);
            }
            @Override
            public void onPoiSuccess(PoiResult result) {

            }
        };
        super.onCreate(savedInstanceState);
    }
    private static CommitBaseActivity activie;
    @Override
    protected void onResume() {
        super.onResume();
        activie = this;
        // A new client is built on every resume because onPause destroys the previous one, and mu
        // must already exist from onCreate.
        mlocationClient = new AMapLocationClient(getApplicationContext());
        mu.initLocationClient(mlocationClient,AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mlocationClient.startLocation();
    }


    @Override
    protected void onPause() {
        activie=null;
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
        super.onPause();
    }



    /**
     * Recreates gpsInfo if it was set to null, then stores the fix both as doubles and as strings.
     */
    protected void setLocation (Location lo){
        if(getGpsInfo() == null){
            setGpsInfo(new GpsInfoVO());
        }
        longitude = lo.getLongitude();
        lantitude = lo.getLatitude();
        getGpsInfo().setJlongitude(""+lo.getLongitude());
        getGpsInfo().setWlatitude(""+lo.getLatitude());

        getGpsInfo().setHelevation(""+lo.getAltitude());

    }

    protected String getKey(String name){
        String  key =  PreferencesUtil.readPreference(this, "SERVER_IP")+
                PreferencesUtil.readPreference(this,"SERVER_PORT")+
                PreferencesUtil.readPreference(this,"USER_NAME")+name;
        return key;
    }

    public static GpsInfoVO getGpsInfo() {
        return gpsInfo;
    }

    public static void setGpsInfo(GpsInfoVO gpsInfo) {
        CommitBaseActivity.gpsInfo = gpsInfo;
    }
}
