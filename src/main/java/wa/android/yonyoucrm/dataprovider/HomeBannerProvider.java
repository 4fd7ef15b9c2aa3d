/*
 * Requests the home-screen banner list and turns the reply into one handler message. getBannerList
 * builds a single "getBannerList" action under component "WA00053" and posts it to the server's WA
 * servlet through the inherited request method. The action carries a screen-width size code, the
 * OS name, the version and optional extra parameters. onRequested walks every action of that
 * component and turns a successful first return value into a BannerListVO. It then sends at most
 * one message, choosing in priority order: OK, server-flag failure (5), parse failure (4), and
 * otherwise -1000. Transport failures arrive through onRequestFailed as what -10, with the error
 * code in arg1.
 */
package wa.android.yonyoucrm.dataprovider;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.BannerListVO;

public class HomeBannerProvider extends WAVORequester {

    public final static int MSG_CHANNEL_FAILED = -1;
    /**
     * Handler what-codes used by onRequested: 4 when parsing a successful reply threw, 5 when the
     * server reported a failing flag, and 10 for a parsed banner list.
     */
    private final static int PART_ACTION_FAILED = 4;
    private final static int FLAG_PART_ACTION_FAILED = 5;
    public final static int OK = 10;

    public HomeBannerProvider(BaseActivity content, Handler handler, int reqCode) {
        super(content, handler, reqCode);
    }
    public HomeBannerProvider(BaseActivity content, Handler handler) {
        // Uses request code 100 when the caller gives none.
        super(content, handler, 100);
    }
    /**
     * paramItemList may be null; then no "paramitemlist" group is sent.
     */
    public void getBannerList(String version,List<ParamItem> paramItemList) {

        WARequestVO waRequestVO = new WARequestVO(this);

        WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getBannerList");
        String bannerSizeItem = null;
        DisplayMetrics dm = new DisplayMetrics();
        // Needs the activity's window manager, so the provider must hold a live activity before
        // this is called.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // banner size code by screen width; other widths send no size
        switch (dm.widthPixels){
            case 540:
                bannerSizeItem = "1";
                break;
            case 720:
                bannerSizeItem = "2";
                break;
            case 1080:
                bannerSizeItem = "3";
                break;

        }
        // bannerSizeItem is still null for widths not in the switch, for example 1440, and is
        // added as a null value.
        actionVO.addPar("bannersize", bannerSizeItem);
        actionVO.addPar("os","Android");
        actionVO.addPar("version",version);
        WAParameterExt paramitemext;
        // The assignment inside the condition means getListParams runs only for a non-null list,
        // and a null result from it also skips the group.
        if (paramItemList != null&&(paramitemext = ParamItem.getListParams("paramitemlist", paramItemList))!=null) {
            actionVO.addPar(paramitemext);
        }

        // This component key must match the one onRequested looks up, or the reply cannot be
        // found.
        waRequestVO.addWAActionVO("WA00053", actionVO);
        request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);

    }

    @Override
    public void onRequested(WARequestVO waRequestVO) {
        // Any failed action sets this flag, which blocks the OK message even when another action
        // in the same reply succeeded.
        boolean errorFlag=false;
        List<WAReqActionVO> listAction = waRequestVO.getReqComponentVO("WA00053").actionList;
        Map dataMap = new HashMap();
        ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
        ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
        BannerListVO bannerListVO =null;
        for(WAReqActionVO actionVO :listAction){
            WAResActionVO resVO = actionVO.resActionVO;
            String actionType = actionVO.getActiontype();
            if(resVO != null && resVO.flag == 0) {

                try {
                    // Only the first response struct and its first return value are read.
                    WAResStructVO structVO = resVO.responseList.get(0);
                    switch (actionType) {
                        case "getBannerList" :{
                            bannerListVO = new BannerListVO();
                            @SuppressWarnings("unchecked")
                            Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
                            bannerListVO.setAttributes(data);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is recorded and sets errorFlag, so the part-failure message is sent.
                    errorFlag = true;
                    partExceptionvo.getMessageList().add(actionType + " ");
                    e.printStackTrace();
                }
            }else {

                    // Example: if resVO is null, the text is the action type plus the noDataReturn
                    // string, and it goes into the flag list. If resVO.flag is -1, errorFlag is
                    // set but nothing is recorded.
                    errorFlag = true;
                    String errorDesc;
                    if (resVO != null)
                        errorDesc = resVO.desc;
                    else
                        errorDesc = actionType + context.getString(R.string.noDataReturn);
                    if (resVO == null || -1 != resVO.flag)
                        flagpartExceptionvo.getFlagmessageList().add(errorDesc);
            }

        }
        // With no error but no "getBannerList" action in the reply, bannerListVO stays null and no
        // message is sent at all.
        if(!errorFlag){
            if(bannerListVO!=null){
                dataMap.put("bannerlist",bannerListVO);
                handler.sendMessage(makeMessage(OK,dataMap));
            }
        }else if(flagpartExceptionvo.getFlagmessageList().size() != 0){
            dataMap.put("flagexception", flagpartExceptionvo);
            handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED,dataMap));
        }else if(partExceptionvo.getMessageList().size() != 0 ){
            dataMap.put("exception", partExceptionvo);
            handler.sendMessage(makeMessage(PART_ACTION_FAILED,dataMap));
        }
        else {
            // Reached when errors happened but neither list holds an entry, for example when the
            // only failure had flag -1.
            handler.sendMessage(makeMessage(-1000,null));
        }



    }

    @Override
    public void onRequestFailed(int errCode) {
        // The what-code is -10 and obj is the fixed text; the caller reads the failure code from
        // arg1.
        Message msg = makeMessage(-10,"MSG_REQUEST_FAILED");
        Log.w("W", "HomeBannerProvider ->  MSG_REQUEST_FAILED");
        msg.arg1 = errCode;
        handler.sendMessage(msg);
    }
}
