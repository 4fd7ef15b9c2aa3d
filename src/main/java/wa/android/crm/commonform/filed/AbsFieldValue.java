/*
 * Base for a form field's value, keyed by field key; subclasses give its text and
 * network-parameter forms.
 */
package wa.android.crm.commonform.filed;

import wa.android.common.network.WAParValueVO;

public abstract class AbsFieldValue {
	public String key = null;
	public AbsFieldValue(String key){
		this.key = key;
	}
	
	public abstract String getValue();
	public abstract WAParValueVO toWAParameter();
	public boolean getRealValueEmpty(){
		return false;
	}
}
