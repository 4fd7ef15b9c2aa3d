/*
 * Holds a single public string constant for use elsewhere in the app.
 */
package wa.android.crm.commonform.data;

public class NC631Constants {	
	
	public static final String CID_QDBS="WA00053";
	

}
