/*
 * Builds and sends the network requests that list, delete and save comments, and turns the
 * server's replies into messages on the handler passed to the constructor. Each public method
 * creates one action named by one of the three constants and adds its plain parameters. It then
 * adds any optional GPS, function or item parameter groups, files the action under componentid,
 * and posts the request to the server address plus the WA servlet path. onRequested walks the
 * actions of that same component and sends one handler message per action: code 1 carries an error
 * text, 2 a CommentListVO, 3 marks a delete and 4 a save.
 */
package wa.android.yonyoucrm.comment;

import android.os.Handler;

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
import wa.android.yonyoucrm.vo.GpsInfoVO;

public class CommentProvider extends WAVORequester{

	public static final String GETCOMMENTLIST = "getCommentList";
	public static final String DELCOMMENT = "delComment";
	public static final String SAVECOMMENT = "saveComment";

	/**
	 * Every request files its action under this id, and onRequested looks the results up by the
	 * same id, so the two must agree.
	 */
	private String componentid = "WA00053";
	public CommentProvider(BaseActivity content, Handler handler) {
		super(content, handler, 100);

	}

	public void getCommentList(String id, FunInfoVO funinfo){
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(GETCOMMENTLIST);
		actionVO.addPar("id", id);

		// A null funinfo, or one whose params come back null, still sends the request, only
		// without a funinfo group.
		if (null != funinfo){
			WAParameterExt listFuninfo = funinfo.getParams("funinfo");
			if(null != listFuninfo){
				actionVO.addPar(listFuninfo);
			}
		}

		waRequestVO.addWAActionVO(componentid, actionVO);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);		
	}

	public void delComment(String clientid, String id, GpsInfoVO gpslocation){
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(DELCOMMENT);
		actionVO.addPar("clientid", clientid);
		actionVO.addPar("id", id);

		if (null != gpslocation){
			WAParameterExt listGpslocation = gpslocation.getParams("gpslocation");
			if(null != listGpslocation){
				actionVO.addPar(listGpslocation);
			}
		}

		waRequestVO.addWAActionVO(componentid, actionVO);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}	

	/**
	 * All five string values are added as given, null included. The three object arguments are
	 * optional, and each is skipped when it, or the parameter group built from it, is null.
	 */
	public void saveComment(String clientid, String id, String commentid, String comment, String score,  GpsInfoVO gpslocation, FunInfoVO funinfo, List<ParamItem> paramitemlist){
		WARequestVO waRequestVO = new WARequestVO(this);
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(SAVECOMMENT);
		actionVO.addPar("clientid", clientid);
		actionVO.addPar("id", id);
		actionVO.addPar("commentid", commentid);
		actionVO.addPar("comment", comment);
		actionVO.addPar("score", score);

		if (null != gpslocation){
			WAParameterExt listGpslocation = gpslocation.getParams("gpslocation");
			if(null != listGpslocation){
				actionVO.addPar(listGpslocation);
			}
		}

		if(null != funinfo){
			WAParameterExt listFuninfo = funinfo.getParams("funinfo");
			if(null != listFuninfo){
				actionVO.addPar(listFuninfo);
			}
		}

		if (null != paramitemlist){
			WAParameterExt listParamitem = ParamItem.getListParams("paramitemlist", paramitemlist);
			if(null != listParamitem){
				actionVO.addPar(listParamitem);
			}
		}		

		waRequestVO.addWAActionVO(componentid, actionVO);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, waRequestVO);
	}

	@Override
	public void onRequested(WARequestVO vo) {

		// Only actions under componentid are read. A null list is guarded, and an empty list sends
		// no message at all.
		List<WAReqActionVO> listAction = vo.getReqComponentVO(componentid).actionList;
		if(null != listAction){
			for(WAReqActionVO action : listAction){
				// Any exception while reading one action, such as an empty responseList, a missing
				// key or a null actiontype, is reported as message 1, and the loop goes on to the
				// next action.
				try {
					WAResActionVO waResActionVO = action.resActionVO;
					String actiontype = waResActionVO.actiontype;

					// A flag of 0 marks success. The first return value of the first response
					// struct is then taken as a map of named results.
					if (waResActionVO.flag == 0) {
						WAResStructVO structVO = waResActionVO.responseList.get(0);
						Map<String, Map> returnlist = (Map) structVO.returnValue.get(0);
						if(actiontype.equals(CommentProvider.GETCOMMENTLIST)){
							Map<String, Object> commentlistMap = returnlist.get("commenlist");
							CommentListVO commentListVO = new CommentListVO();
							commentListVO.setAttribute(commentlistMap);
							handler.obtainMessage(2, commentListVO).sendToTarget();
						}else if(actiontype.equals(CommentProvider.DELCOMMENT)){
							handler.obtainMessage(3, "").sendToTarget();
						}else if(actiontype.equals(CommentProvider.SAVECOMMENT)){
							handler.obtainMessage(4, "").sendToTarget();
						}
					}else{
						// When the server gives no desc, a fixed failure text is sent instead, so
						// the handler always gets a non-null string.
						handler.obtainMessage(1, waResActionVO.desc==null?"请求失败":waResActionVO.desc).sendToTarget();
					}

				} catch (Exception e) {
					handler.obtainMessage(1, "请求异常").sendToTarget();
				}

			}

		}
	}

}
