/*
 * Requests tree-reference data in two ways: the parent nodes of a reference (getParentTreeValues),
 * or one page of child nodes under a given node (getChildTreeValues). Both builders store the
 * action name and component id in fields and post the action. onRequested then uses commid to
 * locate the component's actions in the reply. Successful payloads become TreeParentNodeListVO or
 * ChildNodeListVO objects, and the child branch also keeps its pnodeid. All results go to the
 * Handler in a single message. Failures are sorted into server-flagged errors and payload-parsing
 * errors.
 */
package wa.android.libs.commonform.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameter;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAParameterStr;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.data.ChildNodeListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.RelateFomula;
import wa.android.libs.commonform.data.TreeParentNodeListVO;

public class TreeReferValuesRequester extends WAVORequester{

	public static final int MSG_CHANNEL_FAILED = -1;

	/**
	 * These codes differ from SubmitObjectActionProvider, where PART_ACTION_FAILED is 5. Handlers
	 * must compare against this class's own constants.
	 */
	public final int OK = 0;

	public final int PART_ACTION_FAILED = 4;

	public final int FLAG_PART_ACTION_FAILED = 5;

	public TreeReferValuesRequester(BaseActivity context, Handler handler) {
		super(context, handler, 100);
	}


	public TreeReferValuesRequester(BaseActivity context, Handler handler, int msgId) {
        super(context, handler, msgId);
    }

    public TreeReferValuesRequester(BaseActivity content, Handler handler, boolean isOrder) {
		super(content, handler, 100);
	}

	/**
	 * Set by both builders before request and read in onRequested to find the component in the
	 * reply.
	 */
	private String commid;
	/**
	 * Records the last action built. onRequested declares a local of the same name, taken from
	 * each returned action instead.
	 */
	private String actionType;
	private boolean withFilter;

	//getParentTree方法专用请求,请求参照的所有父节点
	public void getParentTreeValues(String orgid,  String referTo,List<RelateFomula> rlist,List<ParamItem>paramlist) {
		actionType = "getParentTreeValues";
		commid = "WA00053";
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(actionType);
		// A null orgid is sent as an empty string.
		actionVO.addPar("orgid", orgid==null?"":orgid);
		actionVO.addPar("referto", referTo);
		
		WAParValueList pvlist = new WAParValueList();

		// Each RelateFomula becomes one submitfilter row of rfkey, rfvalue and position. A null
		// rlist still sends an empty submitfilter group.
		if(rlist!=null){
			for(RelateFomula f:rlist){
				WAParValueVO pvo = new WAParValueVO();
				pvo.addField("rfkey", f.getRfkey());
				pvo.addField("rfvalue", f.getRfvalue());
				pvo.addField("position", f.getPosition());
				pvlist.addItem(pvo);
			}
		}
		
		actionVO.addPar(WAParameterExt.newWAParameterGroup("submitfilter",pvlist));
		
		actionVO.addPar(ParamItem.getListParams("paramitemlist",paramlist));
		
        request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, commid , actionVO, this);
	}
	
	//getChildTree方法专用请求,请求下一级子节点
	public void getChildTreeValues(String orgid,  String referTo, String searchContent, String pageIndex,String pid,String pnodedepth,List<ParamItem>paramlist)
	{
		actionType = "getChildTreeValues";
		commid = "WA00053";
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(actionType);
		
		actionVO.addPar("condition", searchContent);
		actionVO.addPar("orgid", orgid==null?"":orgid);
		actionVO.addPar("referto", referTo);
		// Paging starts at pageIndex and requests a fixed 25 nodes per page.
		actionVO.addPar("startline", pageIndex);
		actionVO.addPar("ispaging", "Y");
		actionVO.addPar("count", "25");
		actionVO.addPar("pnodeid", pid);
		actionVO.addPar("pnodedepth", pnodedepth);
		
		WAParValueList pvlist = new WAParValueList();//子节点暂时不维护pvlist
		actionVO.addPar(WAParameterExt.newWAParameterGroup("submitfilter",pvlist));
		
		actionVO.addPar(ParamItem.getListParams("paramitemlist",paramlist));
		
        request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, commid , actionVO, this);
	}
	
	
	@Override
	public void onRequested(WARequestVO vo) {
		List<WAReqActionVO> listAction = vo.getReqComponentVO(commid).actionList;
		Map<String,Object> dataMap = new HashMap<String,Object>();
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();
		TreeParentNodeListVO pnodes = null;
		ChildNodeListVO childnodes = null;
		String pid = "";
		
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			// Only the first response struct, and its first return value, is read. An empty list
			// or an unexpected type throws and falls into the catch below.
			if (resVO != null && resVO.flag ==0) {
				try {
					WAResStructVO structVO = resVO.responseList.get(0);
					Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
					
					if ("getParentTreeValues".equals(actionType)) {
						pnodes = new TreeParentNodeListVO();
						Map dataM = (Map) data.get("parenttreelist");
						pnodes.setAttributes(dataM);
						
						continue;
					}
					else {
						// Any successful action whose type is not getParentTreeValues is parsed as
						// a child list.
						childnodes = new ChildNodeListVO();
						
						// the parent node id is taken from the request parameters
						List<WAParameter> params =  action.getParams();
						// Scans the action's own request parameters for pnodeid. It casts that
						// parameter to WAParameterStr, and pid stays "" if the key is absent.
						for(WAParameter parameter : params){
							if("pnodeid".equals(parameter.key)){
								pid = ((WAParameterStr)parameter).value;
								break;
							}
							
						}
						
						
						Map dataM = (Map) data.get("childtreelist");
						childnodes.setAttributes(dataM);
						continue;
					}
					
				} catch (Exception e) {
					// Parsing failures record only the action type and a space. They are kept
					// apart from server-flagged errors.
					partExceptionvo.getMessageList().add(actionType + " ");
					e.printStackTrace();
				}
			}
			else {
				String errorDesc = null;
				if (resVO!=null) {
					errorDesc = resVO.desc; 
				}
				else {
					// A missing response is reported as the action type followed by the localized
					// no-data text.
					errorDesc = actionType + context.getString(R.string.noDataReturn);
				}
				flagpartExceptionvo.getFlagmessageList().add(errorDesc); 
				
			}
		}
		
		
		if (pnodes!=null) {
			dataMap.put("pnodes", pnodes);
		}
		
		// pid is published only alongside childnodes, so receivers can tell which parent the page
		// belongs to.
		if (childnodes!=null) {
			dataMap.put("childnodes", childnodes);
			dataMap.put("pid", pid);
		}
		
		
		// Failures are reported only when neither node list was produced. Flagged errors then take
		// precedence over parsing errors. If both lists are empty, for example when there are no
		// actions, no message is sent.
		if (dataMap.get("childnodes") == null&&dataMap.get("pnodes") == null) {
			if(flagpartExceptionvo.getFlagmessageList().size()!= 0) {
				dataMap.put("flagexception", flagpartExceptionvo);
				handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
			}else if (partExceptionvo.getMessageList().size() != 0) {
				dataMap.put("exception", partExceptionvo);
				handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
			}
		}
		else {
			// Sends OK whenever at least one node list parsed, even if other actions in the same
			// reply failed.
			handler.sendMessage(makeMessage(OK, dataMap));
		}
	}

	@Override
    public void onRequestFailed(int code) {
        // -10 marks a transport failure, with the error code carried in arg1.
        Message msg = makeMessage(-10, null);
        msg.arg1 = code;
        handler.sendMessage(msg);
    }
}
