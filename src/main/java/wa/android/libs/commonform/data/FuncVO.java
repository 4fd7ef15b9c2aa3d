/*
 * Models one entry of the home function menu and keeps the per-type function lists that the menu
 * screens read. resFunList turns the server's "funlist" response into FuncVO objects through
 * createFuncVO, splits them by position into bottom-bar, header and main lists, and hands each
 * list to saveFuncList, which caches it in a static map and serializes it to a private file named
 * after the type. getFuncList reads the cache first and then the file, falling back to a default
 * list. A version string stored per server address records which list was last saved, and getPic
 * or getReportFormPic choose each entry's icon.
 */
package wa.android.libs.commonform.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.Base64;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.attachment.util.SaveObjectUtil;
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.dragablegrid.MenuItemVO;
import wa.android.uniteentrance.data.AppItemVO;

/**
 * Instances are written whole with ObjectOutputStream in saveFuncList, so the non-null value of
 * every non-transient field, including the nested child and URL lists, must be serializable, and
 * serialVersionUID must stay fixed for files already written to be read back.
 */
public class FuncVO extends MenuItemVO {
    private static final long serialVersionUID = 1L;
    private String name;
    private String code;
    /**
     * Raw image bytes decoded from the base64 string given to setIcon; null means no server icon,
     * and the drawable is then chosen by code.
     */
    private byte[] icon;
    private String wInid;
    private String badge;
    private String bnstype;
    private String position;
    /**
     * Parsed form of the server's redirect list, built by createFuncVO through UrlVO.creatUrlVO;
     * createAppItem reads its first entry.
     */
    private ArrayList<UrlVO> urlVos;
    private ArrayList<FuncVO> childList;
    private String functiontype;
    /**
     * Filled by createFuncVO with the response's list as received, so its elements are the raw
     * response maps rather than UrlVO objects; resFunList reads them back as maps.
     */
    private List<UrlVO> redirectlist;
    /**
     * Each type string is both the key into the static cache and the suffix of the file name, so
     * the show list is stored in the file "FuncVOshow_list".
     */
    public static final String TYPE_SHOW_LIST = "show_list";

    private boolean removed;
    private boolean isSon;
    public static final String TYPE_REMOVE_LIST = "remove_list";
    public static final String TYPE_SHORTCUT_LIST = "shortcut_list";
    public static final String TYPE_BOTTOM_BAR="bottom_bar";
    public static final String TYPE_MAIN_LIST="main_list";
    public static final String TYPE_HEADER_LIST="header_list";
    /**
     * Appended to the server address to form the preference key, so a version saved for one server
     * is not returned while a different server address is configured.
     */
    private static final String SP_KEY_VERSION = "func_list_version";
    public static final String SP_KEY_LISTCHANGED = "sp_key_listchanged";
    /**
     * Returns the empty string when no version has been saved for the current server address,
     * which resFunList treats as having no stored list.
     */
    public static String getFuncVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("VERSION",
                Context.MODE_PRIVATE);
        String serverAddress = Constants.getServerAddress(context);
        System.out.println(serverAddress);
        String version = sp.getString(serverAddress+SP_KEY_VERSION, "");
        return version;
    }
    @SuppressLint("NewApi")
	public static void saveFuncVersion(Context context, String newVersion) {
        SharedPreferences sp = context.getSharedPreferences("VERSION",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.putString(Constants.getServerAddress(context)+SP_KEY_VERSION, newVersion);
        edit.apply();
    }
    @SuppressLint("NewApi")
    public static void deleteFuncList(Context context) {
        context.getFilesDir();
        SharedPreferences sp = context.getSharedPreferences("VERSION",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.apply();

        ArrayList<FuncVO> showList =  new ArrayList<FuncVO>();
        ArrayList<FuncVO> removeList =  new ArrayList<FuncVO>();
        ArrayList<FuncVO> shortcutList =  new ArrayList<FuncVO>();
        FuncVO funcVO = new FuncVO();
        funcVO.setName(context.getResources().getString(R.string.setting));
        funcVO.setCode("M03");
        // saveFuncList may still append the M16 entry to this list, so the stored show list can
        // hold two entries.
        showList.add(funcVO);
        FuncVO.saveFuncList(showList, FuncVO.TYPE_SHOW_LIST, context);
        FuncVO.saveFuncList(removeList, FuncVO.TYPE_REMOVE_LIST, context);
        FuncVO.saveFuncList(shortcutList, FuncVO.TYPE_SHORTCUT_LIST, context);
    }

    /**
     * In-memory copy of each list by type, filled only by saveFuncList; getFuncList hands out
     * these same list objects, so a caller that changes a returned list changes what later callers
     * see without the file being rewritten.
     */
    private static Map<String, ArrayList<FuncVO>> temp = new HashMap<String, ArrayList<FuncVO>>();

    /**
     * Synchronized on the class together with getFuncList, so cache and files are written and read
     * one call at a time. The cache is updated before the file write, so if the write fails the
     * new list is still served from memory for the rest of the process.
     */
    public synchronized static void saveFuncList(ArrayList<FuncVO> data,
                                                 String type, Context context) {
        // Only the show list gets this check; it changes the caller's list in place, and every
        // entry in it must have a non-null code.
        if (type.equals(TYPE_SHOW_LIST)) {
            // Append the colleagues entry when contacts are enabled and it is missing
            boolean ishasM16 = false;
            for (int i = 0; i < data.size(); i++) {
                FuncVO item = data.get(i);
                if (item.getCode().equals("M16")) {
                    ishasM16 = true;
                    break;
                }

            }
            if (!ishasM16) {
                String isMAContact = wa.android.common.network.localrequest.Constants.IsMAContact;
                // The entry is added only when the stored contact preference equals Y ignoring
                // case, so both "y" and "Y" qualify.
                if (PreferencesUtil.readPreference(context, isMAContact)
                        .equalsIgnoreCase("Y")) {
                    FuncVO funcVO = new FuncVO();
                    funcVO.setCode("M16");
                    funcVO.setName("同事");
                    data.add(funcVO);
                }
            }
        }
        temp.put(type, data);
        FileOutputStream out = null;
        try {
            // Each type writes its own private file, and MODE_PRIVATE replaces any earlier
            // contents rather than appending.
            out = context.openFileOutput(FuncVO.class.getSimpleName() + type,
                    Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // out is still null if openFileOutput threw; the resulting exception is swallowed
                // here along with any failure of close.
                out.close();
            } catch (Exception e) {
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized ArrayList<FuncVO> getFuncList(String type,
                                                             Context context) {
        ArrayList<FuncVO> cached = temp.get(type);
        if (cached != null) {
            return cached;
        }
        FileInputStream in = null;
        try {
            in = context.openFileInput(FuncVO.class.getSimpleName() + type);
            ObjectInputStream ois = new ObjectInputStream(in);
            return (ArrayList<FuncVO>) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            ArrayList<FuncVO> result = new ArrayList<FuncVO>();
            if (type.equals(TYPE_SHOW_LIST)) {
                FuncVO funcVO = new FuncVO();
                funcVO.setName(context.getResources().getString(R.string.setting));
                funcVO.setCode("M03");
                result.add(funcVO);
            }
            return result;
        } finally {
            try {

                // in is null when openFileInput failed, so this close throws and only the stack
                // trace is printed.
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects data to hold a "funlist" map whose "func" entry is the list of top-level function
     * maps and whose "versionnum" is the list version.
     */
    public static void resFunList(Map<String, Map> data, Context context) {
        Map funRoot = data.get("funlist");
        ArrayList<FuncVO> funcVOList = new ArrayList<FuncVO>();
        List<Map<String, Object>> funcList = (List<Map<String, Object>>) funRoot
                .get("func");

        // With no function list in the response, the stored lists are reset to defaults only when
        // no version was ever saved for this server; otherwise the existing lists stay as they
        // are.
        if (funcList == null) {
            String funcVersion = getFuncVersion(context);
            if ("".equals(funcVersion)) {
                deleteFuncList(context);
            }
        } else {
            boolean addSet=true;
            // hasscore is reset to N on every refresh that returns a list and set to Y only if an
            // MEX10233 entry appears, so the flag matches the latest list.
            PreferencesUtil.writePreference("hasscore","N");
            for (Map<String, Object> func : funcList) {

                FuncVO funcVO = createFuncVO(func);
                if("M03".equals(funcVO.code))
                {
                    addSet=false;
                }else if("MEX10233".equals(funcVO.code)){
                    PreferencesUtil.writePreference("hasscore","Y");
                    // The first redirect entry's url is stored as scoreurl and its paramlist
                    // object is saved under the key param; an entry without redirects only sets
                    // the flag.
                    List<Map> urlVOs = (List<Map>) (List) funcVO.getRedirectlist();
                    if(urlVOs != null && urlVOs.size()>0){
                        HashMap urlVO = (HashMap)urlVOs.get(0);
                        String url = (String) urlVO.get("url");
                        PreferencesUtil.writePreference("scoreurl",url);
                        SaveObjectUtil util = new SaveObjectUtil(context);
                        util.saveObject(urlVO.get("paramlist"),"param");
                    }
                }
                // Only one level of nesting is read: each child is built with createFuncVO, and a
                // child's own "func" entry is ignored.
                ArrayList<Map<String, Object>> childList = (ArrayList<Map<String, Object>>) func
                        .get("func");
                if (childList != null) {
                    ArrayList<FuncVO> funcVOchildList = new ArrayList<FuncVO>();
                    for (Map<String, Object> funcChild : childList) {
                        FuncVO funcVOchild = createFuncVO(funcChild);
                        funcVOchildList.add(funcVOchild);
                    }
                    funcVO.setChildList(funcVOchildList);
                }
                funcVOList.add(funcVO);
            }
            // A setting entry is appended when the server sent none, so a refreshed list is never
            // without one; it has no position and so lands in the main list.
            if(addSet){
                FuncVO funcVO = new FuncVO();
                funcVO.setName("设置");
                funcVO.setCode("M03");
                funcVOList.add(funcVO);
            }
            // Entries are split by position: "tabbar" goes to the bottom bar, "header" to the
            // header list, and anything else, including the "" that createFuncVO sets for a
            // missing position, to main. For example, entries with positions tabbar, header and
            // none give one entry in each list, plus the added setting entry in main.
            ArrayList<FuncVO> bottomBarList=new ArrayList<FuncVO>();
            ArrayList<FuncVO> mainList=new ArrayList<FuncVO>();
            ArrayList<FuncVO> headerList=new ArrayList<FuncVO>();
            if(funcVOList !=null){
                for(FuncVO funcVO : funcVOList){
                    if("tabbar".equals(funcVO.getPosition())){
                        bottomBarList.add(funcVO);
                    }else if("header".equals(funcVO.getPosition())){
                        headerList.add(funcVO);
                    }else{
                        mainList.add(funcVO);
                    }
                }
            }
            // The full list is saved as the show list after partitioning, so an M16 entry appended
            // by saveFuncList appears only in the show list, not in the main list.
            FuncVO.saveFuncList(funcVOList, FuncVO.TYPE_SHOW_LIST, context);
            FuncVO.saveFuncList(bottomBarList, FuncVO.TYPE_BOTTOM_BAR, context);
            FuncVO.saveFuncList(mainList, FuncVO.TYPE_MAIN_LIST, context);
            FuncVO.saveFuncList(headerList, FuncVO.TYPE_HEADER_LIST, context);
            // The remove and shortcut lists are emptied on every refresh that returns a list.
            ArrayList<FuncVO> removeList =  new ArrayList<FuncVO>();
            ArrayList<FuncVO> shortcutList =  new ArrayList<FuncVO>();
            FuncVO.saveFuncList(removeList, FuncVO.TYPE_REMOVE_LIST, context);
            FuncVO.saveFuncList(shortcutList, FuncVO.TYPE_SHORTCUT_LIST,
                    context);
            // The version is saved last, after every list has been handed to saveFuncList.
            FuncVO.saveFuncVersion(context, (String) funRoot.get("versionnum"));
        }
    }

    /**
     * Builds one entry from a response map. Missing wInid and bnstype become "" through their
     * setters and a missing position becomes "", while name, code and functiontype may stay null.
     * An empty or missing icon leaves icon null, so getPic falls back to a bundled drawable.
     */
    public static FuncVO createFuncVO(Map<String, Object> func) {
        FuncVO funcVO = new FuncVO();
        String name = (String) func.get("name");
        String code = (String) func.get("code");
        String bnstype = (String) func.get("bnstype");
        String wInid = (String) func.get("wInid");
        String icon = (String) func.get("icon");
        String functiontype = (String) func.get("functiontype");
        String position=func.get("position") == null ? "" :(String)func.get("position");
        // The same response list is kept twice: raw in redirectlist and converted to UrlVO objects
        // in urlVos; an empty list leaves urlVos null but still sets redirectlist.
        List<UrlVO> redirectlist=(List<UrlVO>)func.get("redirectlist");
        ArrayList<Map<String, Object>> redlist = (ArrayList<Map<String, Object>>) func
                .get("redirectlist");
        funcVO.setName(name);
        funcVO.setCode(code);
        funcVO.setwInid(wInid);
        funcVO.setBnstype(bnstype);
        funcVO.setPosition(position);
        if (redlist != null && redlist.size() > 0) {
            ArrayList<UrlVO> vos = new ArrayList<UrlVO>();
            for (Map<String, Object> urlVO : redlist) {
                UrlVO urlVo = UrlVO.creatUrlVO(urlVO);
                vos.add(urlVo);
            }
            funcVO.setUrlVos(vos);
        }

        if (icon != null && !"".equals(icon)) {
            funcVO.setIcon(icon);
        }

        if(functiontype != null){
            funcVO.setFunctiontype(functiontype);
        }

        if(redirectlist != null){
            funcVO.setRedirectlist(redirectlist);
        }

        return funcVO;
    }

    public String getFunctiontype() {
        return functiontype;
    }

    public void setFunctiontype(String functiontype) {
        this.functiontype = functiontype;
    }

    public List<UrlVO> getRedirectlist() {
        return redirectlist;
    }

    public void setRedirectlist(List<UrlVO> redirectlist) {
        this.redirectlist = redirectlist;
    }

    public boolean isSon() {
        return isSon;
    }

    public void setSon(boolean isSon) {
        this.isSon = isSon;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBnstype() {
        return bnstype;
    }

    public void setBnstype(String bnstype) {
        // A null argument is stored as "", so getBnstype never returns null once this setter has
        // run; setwInid below follows the same rule.
        if (bnstype == null) {
            this.bnstype = "";
        } else {
            this.bnstype = bnstype;
        }
    }

    public String getwInid() {
        return wInid;
    }

    public void setwInid(String wInid) {
        if (wInid == null) {
            this.wInid = "";
        } else {
            this.wInid = wInid;
        }
    }
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
    public ArrayList<UrlVO> getUrlVos() {
        return urlVos;
    }

    public void setUrlVos(ArrayList<UrlVO> urlVos) {
        this.urlVos = urlVos;
    }

    /**
     * Decodes the base64 text into raw image bytes, which getPic and getReportFormPic later turn
     * into a bitmap.
     */
    public void setIcon(String iconInBase64) {
        this.icon = Base64.decodeBase64(iconInBase64);
    }

    public ArrayList<FuncVO> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<FuncVO> childList) {
        this.childList = childList;
    }

    @SuppressWarnings("deprecation")
    public Drawable getPic(Context context) {
        Drawable drawable = null;
        if (icon != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Server icons are drawn for 480 dpi and are scaled to the screen's density.
            options.inDensity = (int) (480);
            // With inDensity 480 and a 240 dpi screen, a 96-pixel server icon decodes to 48
            // pixels; on a 480 dpi screen it keeps its size.
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            options.inScaled = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length, options);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } else {
            if (code.equals("CA330002")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_customer);
            } else if (code.equals("M01")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_notice);
            } else if (code.equals("M02")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_attachment);
            } else if (code.equals("CA340011")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_schedule);
            } else if (code.equals("CA211040")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_funnel);
            } else if (code.equals("CA211010")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_businessopportunity);
            } else if (code.equals("CA330200")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_contacts);
            } else if (code.equals("CA010008")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_action);
            } else if (code.equals("M04")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_actiontrajectory);
            } else if (code.equals("CA2120")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_salefcst);
            } else if (code.equals("CA212030")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_salefcst_number);
            } else if (code.equals("CA212010")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_salefcst_success);
            } else if (code.equals("CA212020")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_salefcst_transform);
            } else if (code.equals("CA210002")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_clue);
            } else if (code.equals("M03")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_setting);
            } else if (code.equals("M05")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_ambitus);
            } else if (code.equals("CA402000")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_serviceorder);
            } else if (code.equals("M10")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_gtasks);
            } else if (code.equals("M07")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_availablequantity);
            } else if (code.equals("CA213000")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_salesorder);
            } else if (code.equals("M16")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_salefcst_colleagues);
            } else if (code.equals("dbl_khzc")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_icon_kehushebei);
            } else if (code.equals("dbl_popsa")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_icon_baifangjihua);
            } else if (code.equals("dbl_schdcj")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_icon_baifangjieguo);
            } else if (code.equals("CA340020")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_assist);
            } else if (code.contains("RF")) {
                if (code.equals("RF340001")) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_cumreport);
                } else if (code.equals("RF340002")) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_cptreport);
                } else if (code.equals("RF340003")) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_salereport);
                } else if (code.equals("RF340004")) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_rank);
                } else if (code.equals("RF340100")) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_report_collection);
                } else {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_reportc);
                }
            } else if (code.equals("M10230")
                    || code.equals("MEX10230")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.knowledge);
            } else if (code.equals("M21")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_ic_announcement);
            } else if (code.equals("MEX10233")) {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_ic_market);
            } else {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_customobject);
            }
        }
        return drawable;
    }

    @SuppressWarnings("deprecation")
    public Drawable getReportFormPic(Context context) {
        Drawable drawable = null;
        if (icon != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = (int) (480);
            options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            options.inScaled = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length, options);
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } else {
            if (code.contains("RF")) {

                if (code.equals("RF340001")) {

                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_cumreport_dialog);

                } else if (code.equals("RF340002")) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_cptreport_dialog);
                } else if (code.equals("RF340003")) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_salereport_dialog);

                } else if (code.equals("RF340004")) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_rank);
                }
                else if(code.equals("MEX10233")) {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_market);
                }else {
                    drawable = context.getResources().getDrawable(
                            R.drawable.home_ic_reportc);
                }
            } else {
                drawable = context.getResources().getDrawable(
                        R.drawable.home_menu_ic_customobject);
            }
        }
        return drawable;
    }

    @Override
    public boolean isBlank() {

        return super.isBlank();
    }

    @Override
    public void setBlank(boolean isBlank) {
        super.setBlank(isBlank);
    }

    /**
     * Reads a different map shape from createFuncVO: the window id comes from the lowercase key
     * "winid", each missing value becomes "", and all other fields are left unchanged.
     */
    public void setAttributes(Map<String, Object> funinfolistmap) {
        this.name = (String) (funinfolistmap.get("name") == null ? ""
                : funinfolistmap.get("name"));
        this.code = (String) (funinfolistmap.get("code") == null ? ""
                : funinfolistmap.get("code"));
        this.wInid = (String) (funinfolistmap.get("winid") == null ? ""
                : funinfolistmap.get("winid"));
        this.bnstype = (String) (funinfolistmap.get("bnstype") == null ? ""
                : funinfolistmap.get("bnstype"));

    }

    /**
     * Builds an app launcher item from the first URL entry; a null or empty urlVos throws before
     * the try block is reached.
     */
    public AppItemVO createAppItem() {
        AppItemVO appItemVO = new AppItemVO();
        appItemVO.setPakagename(getUrlVos().get(0).getUrl());
        appItemVO.setName(name);
        // A url containing wa.android marks the app as internal; any other url marks it external.
        if (getUrlVos().get(0).getUrl().contains("wa.android")) {
            appItemVO.setInternalApp(true);
        } else {
            appItemVO.setInternalApp(false);
        }
        try {
            // Scans every parameter of the first URL entry; a later loadurl or firstpagedesc
            // overwrites an earlier one, and a null value is stored as "".
            for (int i = 0; i < getUrlVos().get(0).getParamItems().size(); i++) {
                ParamItem paramItem = (ParamItem) getUrlVos().get(0)
                        .getParamItems().get(i);
                if (paramItem.getId().equals("loadurl")) {
                    appItemVO.setLoadurl((paramItem.getValue() == null ? ""
                            : paramItem.getValue()));
                }
                if (paramItem.getId().equals("firstpagedesc")) {
                    appItemVO.setFirstPageDesc((paramItem.getValue() == null ? ""
                            : paramItem.getValue()));
                }
            }
        } catch (Exception e) {
            // Any failure while scanning, such as a null parameter list or id, resets loadurl to
            // "" but keeps a firstpagedesc already set.
            appItemVO.setLoadurl("");
        }
        return appItemVO;
    }
}
