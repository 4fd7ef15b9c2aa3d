/*
 * Reuses ReferInventoryRequester's request flow, but asks for the getReferInventoryClassValues
 * action and reads its results from the "inventoryclass" key.
 */
package wa.android.crm.commonform.view.refer;

import android.os.Handler;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.commonform.dataprovider.ReferInventoryRequester;

public class ReferInventoryClassRequester extends ReferInventoryRequester {
	public ReferInventoryClassRequester(
			BaseActivity context, Handler handler,int what) {
		super(context, handler,what);
	}

	@Override
	protected String getDefedActionType() {
		return "getReferInventoryClassValues";
	}

	
	@Override
	protected String getDefedKeyOfDataList() {
		return "inventoryclass";
	}
	
}
