/*
 * Asks the server for a customer's related-info status under component WA00053 and turns the reply
 * into a LocationVO for the calling screen. getPOPSACustomerRelateInfoStatus builds one action
 * holding the id and any optional funinfo and paramitemlist parameters, then passes it to the
 * inherited request method. The reply comes back through onRequested, which reads each action's
 * result. For each action it posts either a success message carrying the location or an error
 * message to the handler given at construction, so that handler is the only way results reach the
 * caller.
 */
package wa.android.yonyoucrm.visitschedule.provider;

import android.os.Handler;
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
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.visitschedule.vo.LocationVO;

public class POPSACustomerRelateInfoStatusProvider extends WAVORequester {

    public POPSACustomerRelateInfoStatusProvider(BaseActivity context,
                                                 Handler handler) {
        super(context, handler, 100);
    }

    /**
     * Message code for a parsed reply; failures are posted with code 0 instead, so a handler must
     * check for this value to tell the two apart.
     */
    public static final int FLAG_POPSACRISTATUS_OK = 111;
    public static final String GETPOPSACUSTOMERRELATEINFOSTATUS ="getPOPSACustomerRelateInfoStatus";
    /**
     * A null funinfo or paramitemlist just leaves those parameters out, but the id is always
     * added, even when null. The component key WA00053 used below must match the key onRequested
     * reads back.
     */
    public void getPOPSACustomerRelateInfoStatus(String id,FunInfoVO funinfo,List<ParamItem> paramitemlist){
        WARequestVO waRequestVO = new WARequestVO(this);
        WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(GETPOPSACUSTOMERRELATEINFOSTATUS);
        actionVO.addPar("id",id);
        if (funinfo!=null){

            WAParameterExt listFuninfo = funinfo.getParams("funinfo");
            if (listFuninfo!=null) {
                actionVO.addPar(listFuninfo);
            }
        }
        if(paramitemlist!=null){

            WAParameterExt listParamitem = ParamItem.getListParams("paramitemlist", paramitemlist);
            if (listParamitem!=null){
                actionVO.addPar(listParamitem);
            }
        }

        waRequestVO.addWAActionVO("WA00053",actionVO);
        request(CommonServers.getServerAddress(context)+ CommonServers.SERVER_SERVLET_WA,waRequestVO);
    }
    @Override
    public void onRequested(WARequestVO requstVO) {
        List<WAReqActionVO> listAction = requstVO.getReqComponentVO("WA00053").actionList;
        // This one map is shared by every action in the loop, so a later success replaces the
        // earlier "location" entry.
        Map dataMap = new HashMap();

        for(WAReqActionVO action : listAction){
            WAResActionVO resVO= action.resActionVO;
            String actionType = action.getActiontype();

            // A missing resActionVO goes to the else branch and reaches the noDataReturn message.
            if (resVO != null && resVO.flag == 0) {
                try {
                    // 此方法只有一个action，所以下面只用了get(0)
                    WAResStructVO structVO = resVO.responseList.get(0);
                    Map<String,Map> data = (Map<String,Map>) structVO.returnValue
                            .get(0);

                    LocationVO location = new LocationVO();

                    location.setAttributes(data.get("location"));
                    dataMap.put("location", location);

                    // A message is posted for each successful action as it is handled, not once
                    // after the loop.
                    handler.sendMessage(makeMessage(FLAG_POPSACRISTATUS_OK,
                            dataMap));
                } catch (Exception e) {
                    // A parse failure, such as an empty responseList or returnValue, is only
                    // logged, so the handler gets no message at all for that action.
                    Log.e(getClass().getSimpleName(),
                            e.getMessage());
                }
            }  else {
                String errorDesc;
                if(resVO != null){
                    errorDesc = resVO.desc;
                }else{
                    errorDesc = actionType+context.getString(R.string.noDataReturn);
                }
                // The error path hands makeMessage the description string rather than a map, so
                // the handler has to branch on the message code before treating the payload as a
                // map.
                handler.sendMessage(makeMessage(0, errorDesc));
            }
        }



    }
}
