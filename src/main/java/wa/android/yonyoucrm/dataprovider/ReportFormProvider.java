/*
 * Requests report definitions with the "getReportForms" action under component "WA00053", sending
 * the version plus optional funinfo and paramitemlist groups. onRequested handles every action of
 * that component. A successful one becomes a ReportFormsVO built from the "reportforms" entry and
 * is sent as FLAG_REPORTFORM_OK. A failed one sends what 0 with a description string. A parse
 * exception is only logged, so the caller receives no message in that case.
 */
package wa.android.yonyoucrm.dataprovider;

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
import wa.android.yonyoucrm.vo.ReportFormsVO;

public class ReportFormProvider extends WAVORequester{

    /**
     * 获取报表请求成功
     */
    public static final int FLAG_REPORTFORM_OK=0x01;

    /**
     * 服务的操作名
     */
    private static final String GETREPORTFORMS = "getReportForms";

    public ReportFormProvider(BaseActivity content, Handler handler) {
        super(content, handler, 100);
    }

    /**
     * 获取报表
     *
     * @param version   版本号
     * @param funinfo   功能信息
     * @param paramitemlist 扩展的参数
     */
    public void getReportForms(String version, FunInfoVO funinfo, List<ParamItem> paramitemlist) {

        WARequestVO waRequestVO = new WARequestVO(this);
        WAReqActionVO actionVO;
        actionVO = WAReqActionVO.createCommonActionVO(GETREPORTFORMS);

        actionVO.addPar("version", version);

        // Each optional group is added only when both the input and the group built from it are
        // non-null.
        if (funinfo != null) {
            WAParameterExt listFuninfo = funinfo.getParams("funinfo");
            if (listFuninfo != null) {
                actionVO.addPar(listFuninfo);
            }
        }

        if (paramitemlist != null) {
            WAParameterExt listParamitem = ParamItem.getListParams("paramitemlist", paramitemlist);
            if (listParamitem != null) {
                actionVO.addPar(listParamitem);
            }
        }

        // This component key must match the one onRequested looks up.
        waRequestVO.addWAActionVO("WA00053", actionVO);

        request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);

    }

    @Override
    public void onRequested(WARequestVO vo) {
        List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;

        // One map is shared across the loop, so each successful action sends the same map under
        // the same key.
        Map dataMap = new HashMap();

        for (WAReqActionVO actionVO : listAction) {
            WAResActionVO resVO = actionVO.resActionVO;
            String actionType = actionVO.getActiontype();
            if (resVO != null && resVO.flag == 0) {
                try {
                    WAResStructVO structVO = resVO.responseList.get(0);
                    @SuppressWarnings("unchecked")
                    Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
                    ReportFormsVO reportForms=new ReportFormsVO();
                    // Only the "reportforms" entry of the first return value is read; other
                    // entries are ignored.
                    reportForms.setAttributes(data.get("reportforms"));
                    dataMap.put("reportforms", reportForms);
                    handler.sendMessage(makeMessage(FLAG_REPORTFORM_OK,dataMap));
                } catch (Exception e) {
                    // No handler message follows a parse failure, so the caller should not wait on
                    // one.
                    Log.e(getClass().getSimpleName(), e.getMessage());
                }
            } else {
                String errorDesc;
                // A null resVO yields the action type followed by the noDataReturn resource text.
                if (resVO != null)
                    errorDesc = resVO.desc;
                else
                    errorDesc = actionType + context.getString(R.string.noDataReturn);
                // Failure uses what 0, which differs from FLAG_REPORTFORM_OK (1), and obj is a
                // String, not a map.
                handler.sendMessage(makeMessage(0,errorDesc));
            }
        }


    }
}
