/*
 * Fetches messages from the server under component "WA00049" using one of two actions: a paged
 * message list, or the churned-customer list behind one message. Both request methods add the
 * organisation id from Constants and send through the inherited request method. onRequested reads
 * only the first action of that component and picks a branch by its action type. It sends 222 with
 * a list of MessageDataVO, 99 with a MajorObjectList, or -111 with error text. Exactly one message
 * goes to the handler per reply.
 */
package wa.android.yonyoucrm.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.dataprovider.WAVORequester;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.vo.MessageDataVO;

public class MessageListProvider extends WAVORequester {

	public MessageListProvider(BaseActivity context,Handler handler) {
		// Delegates with request code 100; the two assignments that follow set the inherited
		// fields again to the same values.
		this(context, handler, 100);
		this.context = context;
		this.handler=handler;
	}

	public MessageListProvider(BaseActivity context,Handler handler,int reqCode) {
		super(context, handler, reqCode);
	}

	/**
	 * All paging values are passed as strings exactly as given; startline and count are not
	 * checked here.
	 */
	public void getMessageList(String filter, String sorter, String msgtype, String startline, String count)  {

		WARequestVO waRequestVO=new WARequestVO(this);

		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getMessageList");
		actionVO.addPar("orgid",Constants.getOrgId(context));
		actionVO.addPar("filter",filter);
		actionVO.addPar("sorter",sorter);
		actionVO.addPar("type",msgtype);
		actionVO.addPar("startline",startline);
		actionVO.addPar("count",count);
		waRequestVO.addWAActionVO("WA00049", actionVO);

		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	public void getMessageCusLoseList(String msgid, ArrayList<ParamItem> paramItems){
		WARequestVO waRequestVO=new WARequestVO(this);

		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getChurnCustList");
		actionVO.addPar("orgid",Constants.getOrgId(context));
		actionVO.addPar("msgid",msgid);
		WAParameterExt paramitemlist = ParamItem.getListParams("paramitemlist", paramItems);
		// paramItems is turned into a "paramitemlist" group and added as it comes back from
		// getListParams.
		actionVO.addPar(paramitemlist);
		waRequestVO.addWAActionVO("WA00049", actionVO);

		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	@SuppressWarnings("unchecked")
	@Override 
	public void onRequested(WARequestVO wavo) {
		// what starts at 0 and obj at null, so an action type that matches neither branch is sent
		// as what 0 with no payload.
		Message message = Message.obtain();
		ArrayList<MessageDataVO> list =new ArrayList<MessageDataVO>();
		WAReqActionVO reqActionVO = wavo.getReqComponentVO("WA00049").actionList.get(0);
		WAResActionVO resVO = reqActionVO.resActionVO;
		String actionType = reqActionVO.getActiontype();
		if(resVO.flag == 0) {
			try {
				if("getMessageList".equals(actionType)){
					WAResStructVO structVO = resVO.responseList.get(0);
					// Each map in returnValue becomes one MessageDataVO, kept in server order; an
					// empty list still sends 222 with an empty list.
					ArrayList<HashMap> maplist = (ArrayList<HashMap>) structVO.returnValue;
					for(HashMap map:maplist){
						MessageDataVO messageDataVO=new MessageDataVO();
						messageDataVO.setAttributes(map);
						list.add(messageDataVO);
					}
					message.what = 222;
					message.obj = list;
				}else if("getChurnCustList".equals(actionType)){
					WAResStructVO structVO = resVO.responseList.get(0);
					Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
					MajorObjectList rra = new MajorObjectList();
					// Only the "majorlist" entry of the first return value is used.
					Map dataM= data.get("majorlist");
					rra.setAttributes(dataM);
					message.what = 99;
					message.obj = rra;

				}

			} catch (Exception e) {
				e.printStackTrace();
				// Parse failures and server failures share -111; obj holds the exception message
				// here and the server description in the else branch.
				message.what = -111;
				message.obj = e.getMessage();

			}
		}else{
			message.what = -111;
			message.obj = resVO.desc;
		}
		handler.sendMessage(message);

	}

}
