package wa.android.libs.commonform.dataprovider;

import android.os.Handler;

import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ActionRelatedListVO;
import wa.android.libs.commonform.data.FunInfoVO;

/**
 * Asks for the choices of one level of the related-object chain ("getActionRelatedList"): type
 * "1" the related objects of a kind (relatetype), "2" the records of the kind contextid, "3" the
 * stages of the chosen object, "4" the actions of the chosen stage (contextid is the chosen upper
 * level). Replies: 0 {actionrelatedList}, 4 {exception}, 5 {flagexception}, -10 on a transport
 * failure.
 */
public class ActionRListProvider extends WAVORequester {

	public final int OK = 0;
	public final int PART_ACTION_FAILED = 4;
	public final int FLAG_PART_ACTION_FAILED = 5;

	private String componentid;

	public ActionRListProvider(BaseActivity context, String componentid, Handler handler) {
		super(context, handler, 100);
		this.componentid = componentid == null || componentid.length() == 0 ? "WA00053" : componentid;
	}

	public void getActionRelatedList(String type, String contextid, String relatetype, FunInfoVO funInfo,
			String actiontype, String startline) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(actiontype);
		actionVO.addPar("startline", startline);
		actionVO.addPar("type", type == null ? "" : type);
		actionVO.addPar("contextid", contextid == null ? "" : contextid);
		actionVO.addPar("relatetype", relatetype == null ? "" : relatetype);
		WAParValueList funList = new WAParValueList();
		if (funInfo != null) {
			WAParValueVO fun = new WAParValueVO();
			fun.addField("orgid", funInfo.getOrgid());
			fun.addField("funcode", funInfo.getFuncode());
			fun.addField("bnstype", funInfo.getBnstype());
			fun.addField("winid", funInfo.getWinid());
			fun.addField("subbnstype", funInfo.getSubbnstype());
			funList.addItem(fun);
		}
		actionVO.addPar(WAParameterExt.newWAParameterGroup("funinfo", funList));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, componentid, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		sendEachReply(vo.getReqComponentVO(componentid).actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				ActionRelatedListVO list = new ActionRelatedListVO();
				list.setAttributes((Map) data.get("actionrelatedlist"));
				map.put("actionrelatedList", list);
				return OK;
			}
		}, FLAG_PART_ACTION_FAILED, PART_ACTION_FAILED);
	}
}
