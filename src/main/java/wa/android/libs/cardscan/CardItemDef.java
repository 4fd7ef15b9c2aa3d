/*
 * Defines string keys for the fields of a recognized business card and of company lookup data.
 * These are public constants with no behavior. Several keys share a value: CARDSCAN_NAME and
 * TYC_CUSTOMER_NAME are both "name", and CARDSCAN_FAX_TYC and TAX_NUMBER are both "taxNumber".
 * Code that maps by key value therefore cannot tell the two members of either pair apart.
 */
package wa.android.libs.cardscan;

/**
 * A holder of constants only: every member is a static final String, used as CardItemDef.X, and
 * the class has no state or methods.
 */
public class CardItemDef {
	//名字
	public static final String CARDSCAN_NAME = "name";
	//昵称
	public static final String CARDSCAN_NICKNAME= "nickname";
	//部门
	public static final String CARDSCAN_DEPT ="dept";
	//标题
	public static final String CARDSCAN_TITLE = "title";
	//公司
	public static final String CARDSCAN_COMP = "comp";
	//省份
	public static final String CARDSCAN_REGION = "region";
	//城市
	public static final String CARDSCAN_LOC = "locality";
	//街道
	public static final String CARDSCAN_STREET = "street";
	//国家
	public static final String CARDSCAN_COUNTRY = "country";
	//邮编
	public static final String CARDSCAN_POSTCAODE = "postal_code";
	//"Label"
	public static final String CARDSCAN_LABEL = "label";
	//地址
	public static final String CARDSCAN_ADDR = "addr";
	//电话
	public static final String CARDSCAN_TEL = "tel";
	//手机
	public static final String CARDSCAN_MOBILE = "mobile";
	//传真
	public static final String CARDSCAN_FAX = "fax";
	
	//邮箱
	public static final String CARDSCAN_EMAIL = "email";
	//网站
	public static final String CARDSCAN_WEB = "web";
	
	/**IM */
	public static final String CARDSCAN_IM = "im";  
	/**社交网站 */
	public static final String CARDSCAN_SNS = "sns";
	/**个人简介 */
	public static final String CARDSCAN_PROFILE = "profile";
	/** 电话号码*/
	public static final String CARDSCAN_TELPHONE = "phoneNumber";
	/**note */
	public static final String CARDSCAN_NOTE = "note";
	/**天眼查 */
	public static final String CARDSCAN_WEB_LIST = "websiteList"; 
	/**
	 * Despite the fax-like name, its value is "taxNumber", the same as TAX_NUMBER, so a lookup
	 * with it reads the tax number field.
	 */
	public static final String CARDSCAN_FAX_TYC = "taxNumber";
	/**
	 * Its value is "regLocation", distinct from CARDSCAN_ADDR's "addr", so address data from the
	 * lookup source is read under its own key.
	 */
	public static final String CARDSCAN_ADDR_TYC = "regLocation";

	//name字段  singleArea 字段
	public static final String TYC_CUSTOMER_NAME = "name";
	//统一客户名称
	public static final String ORIGIN_CUSOMER_NAME="legalPersonName";
	//行业  字段 oppoIndustry
	public static final String INDUSTRY_BY_TYC ="industry";
	//下面三个为天眼查分类字段
	/** 小类*/
	public static final String TYC_CATEGORY = "category";
	/** 大类*/
	public static final String TYC_CATEGORY_BIG = "categoryBig";
	/** 中类 */
	public static final String TYC_CATEGORY_MIDDLE = "categoryMiddle";
	/**纳税人识别码*/
	public static final String TAX_NUMBER = "taxNumber";
	/** 注册状态  评级等级 */
	public static final String REG_STATUS = "regStatus";
	
	


}
