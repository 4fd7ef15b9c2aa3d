package wa.android.crm.customer.activity;

import android.os.Bundle;

import java.util.List;

import wa.android.crm.commonform.activity.CFDetailActivity;
import wa.android.crm.commonform.data.ChildRowVO;
import wa.android.crm.commonform.data.ShowFormDataVO;
import wa.android.libs.viewcf.utils.ViewCFUtil;

/**
 * The detail screen of a customer (object type 1): the generic read-only detail of the record. Its
 * rows of the customer's equipment ("客户设备") and competitor brands ("竞品品牌") open their own
 * detail, as the read-only renderer of wa.android.libs.viewcf does.
 */
public class CustomerDetailActivity extends CFDetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}

	@Override
	protected void renderForm(ShowFormDataVO data) {
		ViewCFUtil.createAllBy(this, data, detailContent, null, new ViewCFUtil.ChildOnClickListener() {
			@Override
			public void onChildClick(List<ChildRowVO> childList) {
				showChildRows(childList);
			}
		}, detailView);
	}
}
