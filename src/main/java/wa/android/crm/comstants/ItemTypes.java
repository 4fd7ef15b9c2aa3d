/*
 * String constants naming item and object kinds, plus three lower-case operation names; each is an
 * exact, case-sensitive value.
 */
package wa.android.crm.comstants;

public class ItemTypes {
	public static final String CONTACT = "Contact";
	public static final String LEAD = "Lead";
	public static final String BUSINESSDETAIL = "BusinessDetail";
	public static final String SALEORDER = "SaleOrder";// 订单
	public static final String REDIRECTURL = "redirecturl";// URL地址
	public static final String CUSTOMER = "Customer";

	public static final String ACTION = "Action";
	public static final String VISITACTION = "VisitAction";
	public static final String SIGNIN = "Signin";

	public static final String CUSTOMER_EQUIPMENT = "CustomerEquipment";
	public static final String CUSTOMER_DETAIL = "CustomerDetail";
	
	public static final String SIGNOUT = "Signout";
	/**
	 * Distinct from SALEORDER: the two values differ by one letter and are not interchangeable.
	 */
	public static final String SALESORDER = "SalesOrder";
	
	/**
	 * These three name operations rather than item kinds and are all lower case, unlike the
	 * entries above.
	 */
	public static final String EDIT = "edit";
	public static final String DELETE = "delete";
	public static final String EXTEND = "extend";
	
	public static final String CFORM = "CForm";//表单
	public static final String BNSOPORTUNITY = "BNSOportunity";//商机
	public static final String COMPETEORDER = "CompeteOrder";//竞争订单
	public static final String RECEIPTORDER = "ReceiptOrder";//收款计划
	public static final String ASSISITORDER = "AssistOrder";//技术支持
}
