/*
 * String constants for named actions, plus a lookup from a numeric object type to the pair of
 * action names for that object's detail and its related-object list.
 */
package wa.android.crm.comstants;

public class ActionTypes {
	public static final String GET_ORGLIST = "getOrgList";
	public static final String GET_GROUP_ORG_PARAM = "getGroupOrgParameter";
	public static final String GET_FUNLIST = "getYYCRMFunList";
	public static final String GET_DEFAULTORG = "getDefaultOrg";
	public static final String MODIFY_PWD = "modifyPwd";
	public static final String GET_BOOBJECT_DETAIL = "getBOObjectDetail";
	public static final String GET_BORELATEOBJECT_DETAIL = "getBORelateObjectList";
	public static final String GET_CUSTOMER_DETAIL = "getCustomerObjectDetail";
	public static final String GET_CUSTOMER_RELATEOBJECT_LIST = "getCustomerRelateObjectList";
	public static final String GET_SCHEDULE_DATELIST = "getScheduleDateList";
	public static final String GET_SUBSCHEDULE_DATELIST = "getSubScheduleDateList";
	public static final String GET_VISITOR_SIGN_DETAIL = "getVisitorSignDetail";
	public static final String GET_VISIT_RANK_LIST = "getVisitRankList";
	public static final String GET_VISIT_TASK_COMPLETE_RATE = "getVisitTaskCompleteRate";
	public static final String GET_BANNERLIST = "getBannerList";
	public static final String GET_WORKPLAN_LIST = "getWorkPlansList";
	//获取我的客户回访记录
	public static final String GET_CUSTOMER_VISITLIST = "getCustomerVisitList";
	//获取我下属回访记录
	public static final String GET_SUB_VISITLIST = "getSubVisitList";
	public static final String GET_BADGE = "getBadge";
	
	//获取引用
	public static final String GET_CUSTOMER_REFERLIST = "getReferCustomerList";
	
	//提交工作计划
	public static final String SUBMIT_WORKPLANS= "submitWorkPlans";
	
	/**
	 * Returns a new two-element array on each call: index 0 holds the detail action and index 1
	 * the related-list action. Only types 1 to 9 are mapped. Any other number, including 0 or a
	 * negative, leaves both entries null, so callers must check before use. Example: 4 gives
	 * getBOObjectDetail and getBORelateObjectList.
	 */
	public static String[] getObjDetailActionTypeByObjectType(int objecttype) {
		String[] strs = new String[] { null, null};
		switch (objecttype) {
		case 1:
			strs[0] = ActionTypes.GET_CUSTOMER_DETAIL;
			strs[1] = ActionTypes.GET_CUSTOMER_RELATEOBJECT_LIST;
			break;
		case 2:
			// Cases other than 1 and 4 use literal names with no matching constant above, so
			// renaming one of these actions means editing the string in this switch.
			strs[0] = "getLeadObjectDetail";
			strs[1] = "getLeadRelateObjectList";
			break;
		case 3:
			strs[0] = "getContactorDetail";
			strs[1] = "getContactorROList";
			break;
		case 4:
			strs[0] = ActionTypes.GET_BOOBJECT_DETAIL;
			strs[1] = ActionTypes.GET_BORELATEOBJECT_DETAIL;
			break;
		case 5:
			strs[0] = "getActionObjectDetail";
			strs[1] = "getActionRelateObjectList";
			break;
		case 6:
			strs[0] = "getCFormDetail";
			strs[1] = "getCFormRelateObjectList";
			break;
		case 7:
			strs[0] = "getSeviceOrderDetail";
			strs[1] = "getServiceOrderRelateObjectList";
			break;
		case 8:
			strs[0] = "getReceiptObjectDetail";
			strs[1] = "getReceiptRelateObjectList";
			break;
		case 9:
			strs[0] = "getAssistOrderDetail";
			strs[1] = "getAssistOrderRelateObjectList";
			break;
		default:
			break;
		}
		return strs;
	}
}
