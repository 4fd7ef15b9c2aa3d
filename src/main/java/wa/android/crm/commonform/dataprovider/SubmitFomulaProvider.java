/*
 * Sends the changed formula inputs as one submitFomula action, together with the object type, the
 * record id and function info. The reply's computed fields are parsed into a ResComputeList. The
 * isdelete flag given to the request is stored and read again on reply to choose the message code,
 * so the handler can tell a recompute after clearing a field from an ordinary one.
 */
package wa.android.crm.commonform.dataprovider;

import android.os.Handler;

import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.ResComputeList;
import wa.android.crm.commonform.data.SubmitFomulaVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.RelateFomula;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.WAVORequester;

/**
 * Has the server compute the template's formulas from a changed field and the fields they read.
 * Messages: 7 {"resComputeList": ResComputeList} (17 when the field was cleared); 4 "exception";
 * 5 "flagexception"; -10 transport failure (arg1 = code).
 */
public class SubmitFomulaProvider extends WAVORequester {

	private static final String COMPONENT = "WA00053";

	public static final int COMPUTED = 7;

	public static final int COMPUTED_DELETE = 17;

	/**
	 * Set by each submitFomula call and read when the reply arrives, to choose between COMPUTED
	 * and COMPUTED_DELETE.
	 */
	private boolean isdelete;

	public SubmitFomulaProvider(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}

	/**
	 * Each SubmitFomulaVO: the changed item, its value and position, and the values of the other
	 * items its formulas read.
	 */
	public void submitFomula(String objectType, String objectid, FunInfoVO funInfo, List<SubmitFomulaVO> fomulas,
			boolean isdelete) {
		this.isdelete = isdelete;
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("submitFomula");
		actionVO.addPar("objecttype", objectType == null ? "" : objectType);
		actionVO.addPar("id", objectid == null ? "" : objectid);
		// Sent as "Y" or "N".
		actionVO.addPar("isdelete", isdelete ? "Y" : "N");
		actionVO.addPar(BaseTempInitDataProvider.funInfoGroup("funinfo", funInfo));
		WAParValueList list = new WAParValueList();
		if (fomulas != null) {
			for (SubmitFomulaVO fomula : fomulas) {
				// Each item is built here field by field, with no replacement of nulls. A missing
				// related list is sent as an empty one.
				WAParValueVO item = new WAParValueVO();
				item.addField("itemkey", fomula.getItemkey());
				item.addField("itemvalue", fomula.getItemvalue());
				item.addField("position", fomula.getPosition());
				WAParValueList relates = new WAParValueList();
				if (fomula.getRelatefomulalist() != null) {
					for (RelateFomula relate : fomula.getRelatefomulalist()) {
						WAParValueVO r = new WAParValueVO();
						r.addField("rfkey", relate.getRfkey());
						r.addField("rfvalue", relate.getRfvalue());
						r.addField("position", relate.getPosition());
						relates.addItem(r);
					}
				}
				item.addField("relatefomulalist", relates);
				list.addItem(item);
			}
		}
		actionVO.addPar(WAParameterExt.newWAParameterGroup("fomulalist", list));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		sendEachReply(requestVO.getReqComponentVO(COMPONENT).actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				ResComputeList computed = new ResComputeList();
				// A missing resComputeList key gives a null map, which ResComputeList turns into
				// an empty list.
				computed.setAttributes((Map<?, ?>) data.get("resComputeList"));
				map.put("resComputeList", computed);
				return isdelete ? COMPUTED_DELETE : COMPUTED;
			}
		});
	}
}
