/*
 * Configures an AMap location client for repeated location fixes and runs nearby POI searches
 * asynchronously. Both results are handed to abstract hooks that a subclass implements.
 * initLocationClient must run before the caller starts the client, because that is where this
 * object becomes the client's listener; fixes then pass through onLocationChanged to
 * onLocatedSuccess. poiSearch builds a query bounded around a point, and its asynchronous answer
 * comes back through onPoiSearched to onPoiSuccess. The constructor's context is used for the
 * permission check, the toasts and the PoiSearch.
 */
package wa.android.libs.location;

import android.Manifest;
import android.content.Context;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import wa.android.libs.util.PermissionUtils;

/**
 * 位置信息的获取和查找
 * - 获取定位信息
 * - 搜索周边数据
 *
 */
public abstract class MapUtil implements AMapLocationListener, PoiSearch.OnPoiSearchListener{

    /**
     * A new option object is built on every initLocationClient call, so only the latest call's
     * settings reach the client.
     */
    private AMapLocationClientOption mLocationOption = null;
    private Context context;


    public MapUtil(Context context) {
        this.context=context;
    }


    /**
     * 初始化定位参数
     *
     * @param mlocationClient AMapLocationClient
     */
    public void initLocationClient(AMapLocationClient mlocationClient, AMapLocationClientOption.AMapLocationMode locationMode) {
        // 权限检查
        PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION, true);
        // 初始化定位
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式
        mLocationOption.setLocationMode(locationMode);
        // 设置返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置持续定位，不只定位一次
        mLocationOption.setOnceLocation(false);
        // 设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        // 设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(5000);
        // The options are applied and then this object is registered, so every callback from this
        // client lands in onLocationChanged.
        mlocationClient.setLocationOption(mLocationOption);
        // 绑定监听
        mlocationClient.setLocationListener(this);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is never forwarded; the user sees a short toast and the subclass hook is
        // not called.
        if (aMapLocation != null) {
            onLocatedSuccess(aMapLocation);
        } else {
            Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
        }
    }

    // 默认的 POI 搜索类型
    private String poiSearchString = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";
    // 当前 POI 搜索的查询请求参数
    private PoiSearch.Query query;

    /**
     * 开始进行poi搜索
     */
    public void poiSearch(String keyWord, String poiType, String citycode, LatLonPoint latLonPoint, int range) {
        // 判断mPoiType是否有值，如果无值，则使用默认搜索值;否则使用设置值
        String str = poiType;
        // A null or empty type falls back to the default category list, so a search without a type
        // still covers all of those categories.
        if (poiType == null || poiType.isEmpty()) {
            str = poiSearchString;
        }
        // 第一个参数表示关键字，第二个参数表示POI搜索类型，第三个参数表示城市区号或城市名。
        query = new PoiSearch.Query(keyWord, str, citycode);
        // 设置每页最多返回多少条poi项
        query.setPageSize(10);
        // 设置查第一页
        query.setPageNum(0);
        // 创建poiSearch对象
        PoiSearch poiSearch = new PoiSearch(context, query);
        // 设置查询区域
        poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, range, true));
        // 设置查询结果监听
        poiSearch.setOnPoiSearchListener(this);
        // 开始搜索
        poiSearch.searchPOIAsyn();
    }

    /**
     * POI 信息查询回调方法
     *
     * @param result
     * @param rcode
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // Only code 1000 passes the real result on.
        if (rcode == 1000) {
            onPoiSuccess(result);
        } else {
            // Any other code still calls the hook, with null, so onPoiSuccess must accept a null
            // result.
            onPoiSuccess(null);
            Toast.makeText(context, "周边搜索失败。", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Called on the search callback with either the results or null on failure.
     */
    public abstract void onPoiSuccess(PoiResult poiResult);

    public abstract void onLocatedSuccess(AMapLocation aMapLocation);


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
