/*
 * Builds requests for a business record's detail form, its related objects, its action lists and a
 * set of company lookups whose action names carry "TYC", and turns the server's replies into a map
 * posted to the caller's Handler. Every request method puts its actions under the component key
 * "WA00053" and sends them to the WA servlet address from CommonServers. onRequested later reads
 * that same component back and parses each successful action by its action type. It then picks one
 * message code from the keys that ended up in the result map, and falls back to failure codes when
 * none of the expected keys were filled.
 */
package wa.android.crm.commonform.dataprovider;

import wa.android.libs.commonform.dataprovider.WAVORequester;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.constants.CommonServers;
import wa.android.crm.commonform.data.CFAttachListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.commonform.data.ShowFormDataVO;
import wa.android.crm.object.data.ROListDataVO;
import wa.android.crm.opportunity.data.BOActionList;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;

public class CFDetailProvider extends WAVORequester{

	/**
	 * Index 0 names the main detail action and index 1 the related-items action. Only the
	 * four-argument constructor sets this, so requests built through the other constructors must
	 * not reach code that reads it.
	 */
	public String[] actiontype;
	/**
	 * Compared with "4", "7" and "8" to choose which extra action-list request rides along with
	 * the related items. Set only by the four-argument constructor.
	 */
	private String objectType;
	public final static int MSG_CHANNEL_FAILED = -1;
	public final int OK = 0;
	//公司信息获取
	public final int SHOWDIALOG = 145;
	/**
	 * Sent when a confirmTYCInfo reply returned a non-empty string and neither detail, related nor
	 * lookup data was collected.
	 */
	public final int submit = 146;
	//天眼查添加客户
	public final int tycMapBackData = 147;
	/**
	 * Posted directly from the parse loop, with the objectdetail map of a getBasicInfoByTYC reply
	 * as the payload.
	 */
	public final int  BasicInfoBackData =148;
	
	public CFDetailProvider(BaseActivity content, Handler handler) {
		// Defaults the requester code to 100 and leaves actiontype and objectType null.
		super(content, handler, 100);
	}
	public CFDetailProvider(BaseActivity content, Handler handler,int requester) {
		super(content, handler, requester);
	}
	public CFDetailProvider(BaseActivity content, Handler handler,String[] actiontype,String objectType) {
		super(content, handler, 100);
		this.actiontype = actiontype;
		this.objectType=objectType;
	}


	/**
	 * Sends two separate requests, so onRequested runs once per reply and posts one message for
	 * each. Related items are skipped when isFunl is true or actiontype[1] is the empty string.
	 */
	public void getCFDetail(String id,List<FunInfoVO> list,boolean isFunl){

		getMajorDetail(id,list); 
		if(!isFunl&&!"".equals(actiontype[1]))
		{
			getRelatedItems(id,list);
		}
	}

	public void getRelatedItems(String id,List<FunInfoVO> list){

		WARequestVO requestVO = new WARequestVO(this);

		//关联项目数据
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(actiontype[1]);
		actionVO.addPar("id",id);
		WAParValueList assistantList = new WAParValueList();
		// Each FunInfoVO becomes one row of the "funinfo" group with orgid, funcode, bnstype and
		// winid. The list must be non-null here, unlike in the TYC lookups.
		for (FunInfoVO fun:list){
			WAParValueVO taskdetail = new WAParValueVO();
			taskdetail.addField("orgid", fun.getOrgid());
			taskdetail.addField("funcode", fun.getFuncode());
			taskdetail.addField("bnstype", fun.getBnstype());
			taskdetail.addField("winid", fun.getWinid());
			assistantList.addItem(taskdetail);
		}
		WAParameterExt ROListExt = WAParameterExt.newWAParameterGroup("funinfo", assistantList);
		actionVO.addPar(ROListExt);

		// onRequested reads only the "WA00053" component, so every action has to be registered
		// under this key.
		requestVO.addWAActionVO("WA00053", actionVO);

		// The extra action list travels in the same request as the related list, so both replies
		// arrive in one onRequested call. That is what lets objectType "4" produce message code 2.
		if(objectType.equals("4")){
			WAReqActionVO boActionVO = getBOActionList(id);
			requestVO.addWAActionVO("WA00053", boActionVO);
		}

		if(objectType.equals("7")){
			WAReqActionVO soActionVO = getSOActionList(id);
			requestVO.addWAActionVO("WA00053", soActionVO);
		}
		
		if(objectType.equals("8")){
			WAReqActionVO receiptActionVO = getReceiptOBJActionList(id,list);
			requestVO.addWAActionVO("WA00053", receiptActionVO);
		}

		// The target URL is the configured server address followed by the WA servlet path.
		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA, requestVO);

	}
	
	public void getMajorDetail(String id,List<FunInfoVO> list){
		WARequestVO requestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(actiontype[0]);

		//MAJOR业务对象的详情信息
		actionVO.addPar("id", id);
		// The row limit for the main detail is fixed at "50", sent as a string.
		actionVO.addPar("maxrows", "50");
		
		WAParValueList assistantList = new WAParValueList();
		for (FunInfoVO fun:list){
			WAParValueVO taskdetail = new WAParValueVO();
			taskdetail.addField("orgid", fun.getOrgid());
			taskdetail.addField("funcode", fun.getFuncode());
			taskdetail.addField("bnstype", fun.getBnstype());
			taskdetail.addField("winid", fun.getWinid());
			assistantList.addItem(taskdetail);
		}
		WAParameterExt objDetailExt = WAParameterExt.newWAParameterGroup("funinfo", assistantList);
		actionVO.addPar(objDetailExt);	 
		requestVO.addWAActionVO("WA00053", actionVO);

		
		
		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA, requestVO);
	}
	
	/*
	 * 天眼查 begin
	 */
	public void getTianYanIdentifyCustomer(String id, List<FunInfoVO> list,String type,String cusName,String groupId,String usrId){
		// The reply is handled as soon as it is parsed and posted as tycMapBackData. A null or
		// empty list still sends an empty "funinfo" group.
		WARequestVO requestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getCustomerInfoByTYC");
		actionVO.addPar("id", id);
		actionVO.addPar("groupid", groupId);
		actionVO.addPar("usrid", usrId);
		
		WAParValueList assistantList = new WAParValueList();
		if(list != null && list.size() > 0) {
			for (FunInfoVO fun:list){
				WAParValueVO taskdetail = new WAParValueVO();
				taskdetail.addField("orgid", fun.getOrgid());
				taskdetail.addField("funcode", fun.getFuncode());
				taskdetail.addField("bnstype", fun.getBnstype());
				taskdetail.addField("winid", fun.getWinid());
				assistantList.addItem(taskdetail);
			}
		}
		WAParameterExt objDetailExt = WAParameterExt.newWAParameterGroup("funinfo", assistantList);
		actionVO.addPar(objDetailExt);

		// "paramitemlist" holds a single row carrying the search type and the customer name.
		WAParValueList paramList = new WAParValueList();
		WAParValueVO paramDetail = new WAParValueVO();
		paramDetail.addField("type", type);
		paramDetail.addField("name", cusName);
		paramList.addItem(paramDetail);
		WAParameterExt paramExt = WAParameterExt.newWAParameterGroup("paramitemlist", paramList);
		actionVO.addPar(paramExt);
		requestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA, requestVO);
	}
	
	/**
	 * 天眼查基础信息的获取
	 */
	public void getBasicInfoByTYC(String id, List<FunInfoVO> list,String type,String cusName,String cusType, String groupId,String usrId){
		// Same layout as getTianYanIdentifyCustomer, plus companyType in the parameter row. The
		// reply is posted as BasicInfoBackData.
		WARequestVO requestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getBasicInfoByTYC");
		actionVO.addPar("id", id);
		actionVO.addPar("groupid", groupId);
		actionVO.addPar("usrid", usrId);

		WAParValueList assistantList = new WAParValueList();
		if(list != null && list.size() > 0) {
			for (FunInfoVO fun:list){
				WAParValueVO taskdetail = new WAParValueVO();
				taskdetail.addField("orgid", fun.getOrgid());
				taskdetail.addField("funcode", fun.getFuncode());
				taskdetail.addField("bnstype", fun.getBnstype());
				taskdetail.addField("winid", fun.getWinid());
				assistantList.addItem(taskdetail);
			}
		}
		WAParameterExt objDetailExt = WAParameterExt.newWAParameterGroup("funinfo", assistantList);
		actionVO.addPar(objDetailExt);

		WAParValueList paramList = new WAParValueList();
		WAParValueVO paramDetail = new WAParValueVO();
		paramDetail.addField("type", type);
		paramDetail.addField("name", cusName);
		paramDetail.addField("companyType", cusType);
		paramList.addItem(paramDetail);
		WAParameterExt paramExt = WAParameterExt.newWAParameterGroup("paramitemlist", paramList);
		
		actionVO.addPar(paramExt);
		requestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA, requestVO);
	}
	
	
	
	/**
	 * Sends only id, groupid, usrid and the "funinfo" group. For SHOWDIALOG to fire, the reply's
	 * objectdetail must carry both name and pk_company.
	 */
	public void getTianYanIdentifyCustomerInfo(String id, List<FunInfoVO> list,String type,String cusName,String groupId,String usrId){
		WARequestVO requestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getTYCLikeInfo");
		actionVO.addPar("id", id);
		actionVO.addPar("groupid", groupId);
		actionVO.addPar("usrid", usrId);

		WAParValueList assistantList = new WAParValueList();
		if(list != null && list.size() > 0) {
			for (FunInfoVO fun:list){
				WAParValueVO taskdetail = new WAParValueVO();
				taskdetail.addField("orgid", fun.getOrgid());
				taskdetail.addField("funcode", fun.getFuncode());
				taskdetail.addField("bnstype", fun.getBnstype());
				taskdetail.addField("winid", fun.getWinid());
				assistantList.addItem(taskdetail);
			}
		}
		WAParameterExt objDetailExt = WAParameterExt.newWAParameterGroup("funinfo", assistantList);
		actionVO.addPar(objDetailExt);

		requestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA, requestVO);
	}

	
	public void getTianYanIdentifyCustomerByClickEnter(String id, List<FunInfoVO> list,String type,String cusName,String groupId,String usrId,String pk_company){
		WARequestVO requestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("confirmTYCInfo");
		actionVO.addPar("id", id);
		actionVO.addPar("groupid", groupId);
		actionVO.addPar("usrid", usrId);
		// pk_company is sent as a top-level parameter, under the same key that the getTYCLikeInfo
		// handling stores in the result map.
		actionVO.addPar("pk_company", pk_company);

		WAParValueList assistantList = new WAParValueList();
		if(list != null && list.size() > 0) {
			for (FunInfoVO fun:list){
				WAParValueVO taskdetail = new WAParValueVO();
				taskdetail.addField("orgid", fun.getOrgid());
				taskdetail.addField("funcode", fun.getFuncode());
				taskdetail.addField("bnstype", fun.getBnstype());
				taskdetail.addField("winid", fun.getWinid());
				assistantList.addItem(taskdetail);
			}
		}
		WAParameterExt objDetailExt = WAParameterExt.newWAParameterGroup("funinfo", assistantList);
		actionVO.addPar(objDetailExt);

		WAParValueList paramList = new WAParValueList();
		WAParValueVO paramDetail = new WAParValueVO();
		paramDetail.addField("type", type);
		paramDetail.addField("name", cusName);
		paramList.addItem(paramDetail);
		WAParameterExt paramExt = WAParameterExt.newWAParameterGroup("paramitemlist", paramList);
		actionVO.addPar(paramExt);
		requestVO.addWAActionVO("WA00053", actionVO);
		request(CommonServers.getServerAddress(context)+CommonServers.SERVER_SERVLET_WA, requestVO);
	}
	
	/*
	 * 天眼查 end
	 */
	
	public final int PART_ACTION_FAILED = 4;
	/**
	 * These are fallback codes for onRequested when no result keys were filled. Flag failures win
	 * over parse failures, and NO_RESPONSE_ACTION_FAILED is used when neither list has entries.
	 */
	public final int FLAG_PART_ACTION_FAILED = 5;
	public final int NO_RESPONSE_ACTION_FAILED = 6;

	/**
	 * Built only for objectType "8" and returned without being sent. Unlike the other funinfo
	 * rows, each row here also carries subbnstype.
	 */
	private WAReqActionVO getReceiptOBJActionList(String id,
			List<FunInfoVO> list) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getReceiptActionList");
		
		actionVO.addPar("id",id);
		WAParValueList parList = new WAParValueList();
		for(FunInfoVO fun : list){
			WAParValueVO funInfoPar = new WAParValueVO();
			funInfoPar.addField("bnstype", fun.getBnstype());
			funInfoPar.addField("funcode", fun.getFuncode());
			funInfoPar.addField("orgid", fun.getOrgid());
			funInfoPar.addField("subbnstype", fun.getSubbnstype());
			funInfoPar.addField("winid", fun.getWinid());
			parList.addItem(funInfoPar);
		}
		WAParameterExt parameter = WAParameterExt.newWAParameterGroup("funinfo", parList);
		actionVO.addPar(parameter);
		return actionVO;
	}
	/**
	 * Defaults isFunl to false, so related items are requested unless actiontype[1] is empty.
	 */
	public void getCFDetail(String id,List<FunInfoVO> list)
	{
		getCFDetail(id,list,false);
	}


	
	/**
	 * Takes orgid from Constants for the current context rather than from a FunInfoVO. It returns
	 * the action for the caller to add to a request.
	 */
	public WAReqActionVO getBOActionList(String id){
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getBOActionList");
		actionVO.addPar("id",id);
		actionVO.addPar("orgid",Constants.getOrgId(context));
		return actionVO;
	}
	
	/**
	 * Its reply is parsed into the same BOActionList and "boactionlist" key as the BO and receipt
	 * lists.
	 */
	public WAReqActionVO getSOActionList(String id){
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO("getSOActionList");
		actionVO.addPar("id",id);
		actionVO.addPar("orgid",Constants.getOrgId(context));
		return actionVO;
	}

	@Override
	public void onRequested(WARequestVO vo) {

		// Each action in this list carries its own resActionVO, which holds the server's reply for
		// that action, or null if none came back.
		List<WAReqActionVO> listAction = vo.getReqComponentVO("WA00053").actionList;	
		Map dataMap = new HashMap(); 
		// partExceptionvo collects the types of successful actions whose parsing threw.
		// flagpartExceptionvo collects error descriptions for actions the server flagged or left
		// unanswered.
		ExceptionEncapsulationVO partExceptionvo = new ExceptionEncapsulationVO();
		ExceptionEncapsulationVO flagpartExceptionvo = new ExceptionEncapsulationVO();

		ShowFormDataVO rra = null;
		ROListDataVO rod = null;
		CFAttachListVO attlist = null;
		BOActionList actionlist = null;
		
		String companyName = "";
		String pk_company = "";
		String commitResult = "";
		
		//天眼查
		ArrayList<Map<String,Object>> tycMap = null;
		Map<String, Object> basicMap = null;
		
		for (WAReqActionVO action : listAction) {
			WAResActionVO resVO = action.resActionVO;
			String actionType = action.getActiontype();
			// A flag of 0 marks success. Every branch reads the first map in returnValue of the
			// first response struct.
			if(resVO != null && resVO.flag == 0){
				try{
					// This branch reads "showformdata", while the actiontype[0] branch reads
					// "objectdetail". Both assign rra, so a later action in the list replaces an
					// earlier result.
					if (action.getActiontype().equals("getCFDetail")) {
						WAResStructVO structVO = resVO.responseList.get(0);

						Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);

						rra = new ShowFormDataVO();
						Map dataM = data.get("showformdata");

						rra.setAttributes(dataM);

					}
					
					//天眼查资信详情
					else if (action.getActiontype().equals("getCustomerInfoByTYC")) {
						WAResStructVO structVO = resVO.responseList.get(0);

						Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
						tycMap = (ArrayList<Map<String, Object>>) data.get("objectdetail");
						// The loop goes on after this message. If nothing else fills the result
						// map, the dispatch below also sends NO_RESPONSE_ACTION_FAILED with an
						// empty map.
						handler.sendMessage(makeMessage(tycMapBackData, tycMap));

					}
					
					//基础信息 
					else if (action.getActiontype().equals("getBasicInfoByTYC")){
						WAResStructVO structVO = resVO.responseList.get(0);
						
						Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
						
						basicMap = (Map<String, Object>) data.get("objectdetail");
						
						handler.sendMessage(makeMessage(BasicInfoBackData,basicMap));
					}
					
					//公司信息模糊查询成功
					else
						if(action.getActiontype().equals("getTYCLikeInfo")) {
						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String,Map> data = (Map<String, Map>) structVO.returnValue.get(0);
						
						// A missing objectdetail or a non-string value throws here and lands in
						// the catch. The action type is then recorded as a parse failure.
						companyName  = (String)(data.get("objectdetail").get("name"));
						pk_company = (String)(data.get("objectdetail").get("pk_company"));
					}
					//公司信息提交
					else
						if(action.getActiontype().equals("confirmTYCInfo")) {
						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String,Object>  data = (Map<String, Object>) structVO.returnValue.get(0);
						commitResult = (String)data.get("objectdetail");				
					}				
					else if (action.getActiontype().equals("getCFAttachList")) {
						WAResStructVO structVO = resVO.responseList.get(0);

						Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);

						attlist = new CFAttachListVO();
						Map dataM = data.get("attendattachlist");

						attlist.setAttributes(dataM);

					}
					
					else if (action.getActiontype().equals(actiontype[0])) {

						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);

						rra = new ShowFormDataVO();
						Map dataM = data.get("objectdetail");

						rra.setAttributes(dataM);

					} 
					else if (actiontype.length>1 &&action.getActiontype().equals(actiontype[1])) {
						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
						rod = new ROListDataVO();
						Map dataM = data.get("relateobjlist");
						rod.setAttributes(dataM);
					}
					else if (action.getActiontype().equals("getBOActionList")){
						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String, Map> data = (Map<String, Map>) structVO.returnValue.get(0);
						actionlist = new BOActionList();
						Map dataM = data.get("boactionlist");
						actionlist.setAttributes(dataM);
					}
					else if (action.getActiontype().equals("getSOActionList")){
						WAResStructVO structVO = resVO.responseList.get(0);
						Map<String,Map> data = (Map<String,Map>)structVO.returnValue.get(0);
						actionlist = new BOActionList();
						Map dataM = data.get("boactionlist");
						actionlist.setAttributes(dataM);
					}
					else if (action.getActiontype().equals("getReceiptActionList")){
						WAResStructVO structVO = resVO.responseList.get(0);		
						Map<String,Map> data = (Map<String,Map>)structVO.returnValue.get(0);
						actionlist = new BOActionList();
						Map dataM = data.get("boactionlist");
						actionlist.setAttributes(dataM);
					}
				}catch(Exception e){
					partExceptionvo.getMessageList().add(actionType + " ");
					e.printStackTrace();
				} 	

			}else{
				// A flagged reply uses the server's desc. A missing reply uses the action type
				// followed by the noDataReturn string resource.
				String errorDesc;
				if(resVO!=null)
					errorDesc = resVO.desc;
				else
					errorDesc = actionType+context.getString(R.string.noDataReturn);
				flagpartExceptionvo.getFlagmessageList().add(errorDesc);
			}
		}	
		if(rra!=null){
			dataMap.put("showformdata", rra);
		}
		if(attlist!=null){
			dataMap.put("attendattachlist", attlist);
		}
		if(rod!=null){
			dataMap.put("rod", rod);
		}

		//天眼查Like绑定回填基础信息时所获得的对象名
		if(!TextUtils.isEmpty(companyName)&&!TextUtils.isEmpty(pk_company)){
			dataMap.put("companyName", companyName);
			dataMap.put("pk_company", pk_company);
		}
		if(!TextUtils.isEmpty(commitResult)){
			dataMap.put("commitResult", commitResult);
		}

		if(actionlist!=null){
			dataMap.put("actionlist", actionlist);
		}
		// Detail or related data takes precedence over every other outcome. For example, with
		// objectType "4", the related request's reply gives code 2 when getBOActionList parsed,
		// and OK when it failed; either way the failure lists are not sent.
		if(dataMap.size()>0&&(dataMap.get("showformdata") !=null||dataMap.get("rod")!= null))
		{
			if(objectType.equals("4")){
				if(actionlist!=null)
					handler.sendMessage(makeMessage(2,dataMap));
				else
					handler.sendMessage(makeMessage(OK,dataMap));
			}
			else{

				handler.sendMessage(makeMessage(OK,dataMap));
			}
		}
		//天眼查 
		else if ((!TextUtils.isEmpty((String)dataMap.get("companyName")))&&(!TextUtils.isEmpty((String)dataMap.get("pk_company")))) {
			handler.sendMessage(makeMessage(SHOWDIALOG, dataMap));
		}
		else if (!TextUtils.isEmpty((String)dataMap.get("commitResult"))) {
			handler.sendMessage(makeMessage(submit, dataMap));
		}
		else
		{
			// Runs only when no usable keys were collected. Any entries already stored in the map
			// still travel with the failure message.
			if(flagpartExceptionvo.getFlagmessageList().size() != 0){
				dataMap.put("flagexception", flagpartExceptionvo);
				handler.sendMessage(makeMessage(FLAG_PART_ACTION_FAILED, dataMap));
			}else if(partExceptionvo.getMessageList().size() != 0){
				dataMap.put("exception", partExceptionvo);
				handler.sendMessage(makeMessage(PART_ACTION_FAILED, dataMap));
			}else{
				handler.sendMessage(makeMessage(NO_RESPONSE_ACTION_FAILED, dataMap));
			}
		}

	}

	@Override
	public void onRequestFailed(int aErrorCode) {
		// Posts code -10 with the network error code in arg1 and no payload.
		Message msg = makeMessage(-10, null);
		msg.arg1 = aErrorCode;
		handler.sendMessage(msg);
	}

}
