/*
 * Fetches the sub business types for a given org, function, business type, window and object type,
 * and reports them through the handler. getPOPSASubBnsType packs the five strings and an optional
 * paramitemlist into one action under component WA00053 and sends it with the inherited request.
 * onRequested then walks the returned actions and builds a SubBnsTypeListVO from the first result
 * map. After the loop it decides which summary message to send. Failures reported by the server
 * are posted for each action as they are met, before that summary.
 */
package wa.android.yonyoucrm.visitschedule.provider;

import android.os.Handler;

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
import wa.android.crm.object.data.SubBnsTypeListVO;
import wa.android.crm.object.dataprovider.SubBnsTypeProvider;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;

public class POPSASubBnsTypeProvider extends SubBnsTypeProvider {
    /**
     * Message code for every failure from this class, whether the payload is an error string or a
     * map with exception details.
     */
    public static final int REQUEST_FAILED = -1;
    public static final int FLAG_POPSASUBBNSTYPE_OK = 23;


    public POPSASubBnsTypeProvider(BaseActivity content, Handler handler) {
        super(content, handler, 100);
    }

    /**
     * Each of the five strings is added even when null; only paramitemlist is optional.
     */
    public void getPOPSASubBnsType(String orgid,String funcode,String bnstype,String winid,String objecttype,List<ParamItem> paramitemlist) {

        WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getPOPSASubBnsType");
        actionVO.addPar("orgid",orgid);
        actionVO.addPar("funcode",funcode);
        actionVO.addPar("bnstype",bnstype);
        actionVO.addPar("winid",winid);
        actionVO.addPar("objecttype",objecttype);
        if(paramitemlist!=null){
            WAParameterExt region = ParamItem.getListParams("paramitemlist",paramitemlist);
            actionVO.addPar(region);
        }
        // The component key passed here is the same one onRequested uses to read the actions back.
        request(CommonServers.getServerAddress(context)+ CommonServers.SERVER_SERVLET_WA, "WA00053", actionVO, this);
    }

    @Override
    public void onRequested(WARequestVO requestVO) {
        List<WAReqActionVO> listReqAction = requestVO.getReqComponentVO
                ("WA00053").actionList;
        Map dataMap=new HashMap();
        // Gets one entry per action whose reply reported success but could not be parsed: that
        // action's type followed by a space.
        ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
        ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
        // Stays null unless some action parses, and each later parsed action replaces it, so the
        // last one wins.
        SubBnsTypeListVO personList = null;
        for(WAReqActionVO action :listReqAction){
            WAResActionVO resVO= action.resActionVO;
            String actionType = action.getActiontype();
            if (resVO != null && resVO.flag == 0) {
                try {
                    // 此方法只有一个action，所以下面只用了get(0)
                    WAResStructVO structVO = resVO.responseList.get(0);
                    Map<String,Map> data = (Map<String,Map>) structVO.returnValue
                            .get(0);
                    personList = new SubBnsTypeListVO();
                    personList.setAttributes(data.get("subbnstypelist"));
                } catch (Exception e) {
                    partExceptionvo.getMessageList().add(actionType + " ");
                    e.printStackTrace();
                }
            } else {
                String errorDesc;
                if(resVO != null){
                    errorDesc = resVO.desc;
                }else{
                    errorDesc = actionType+context.getString(R.string.noDataReturn);
                }
                // This failure is sent at once for the action, with the description string, and
                // does not depend on the summary sent after the loop.
                handler.sendMessage(makeMessage(REQUEST_FAILED, errorDesc));
            }
        }
        if (personList!=null) {
            dataMap.put("subbnstypelist",personList);
        }
        // A size of 1 means the list was parsed, since it is the only key added before this test.
        // Because success is tested first, parse errors in other actions go unreported once any
        // action parsed. Example: the first action fails to parse and the second parses, so the
        // map holds one entry and only the success message is sent.
        if (dataMap.size() == 1){
            handler.sendMessage(makeMessage(FLAG_POPSASUBBNSTYPE_OK, dataMap));
        } else if (flagpartExceptionvo.getFlagmessageList().size() != 0){
            dataMap.put("flagexception",flagpartExceptionvo);
            handler.sendMessage(makeMessage(REQUEST_FAILED,dataMap));
        } else if (partExceptionvo.getMessageList().size() != 0){
            dataMap.put("exception",partExceptionvo);
            handler.sendMessage(makeMessage(REQUEST_FAILED,dataMap));
        }
    }
}
