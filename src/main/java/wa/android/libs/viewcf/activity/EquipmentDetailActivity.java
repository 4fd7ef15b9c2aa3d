/*
 * Builds the function info and record id from the "paramlist" extra and sends one detail request,
 * whose reply goes to this screen's handler. It extends the base detail screen directly, so none
 * of the hook-driven CFDetailActivity's buttons or delete handling apply here.
 */
package wa.android.libs.viewcf.activity;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.commonform.dataprovider.CFDetailProvider;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;

/**
 * The read-only detail of a customer's related record, a piece of equipment ("CustomerEquipment")
 * or a competitor brand ("CompeteOrder"), opened from its row in a customer's detail. The extra
 * "paramlist" names the record (id) and its function (orgid, funcode, subbnstype, winid); it is
 * loaded with getCustomerRelateObjectDetail.
 */
public class EquipmentDetailActivity extends wa.android.crm.commonform.activity.CFDetailActivity {

	public static final String ACTION_DETAIL = "getCustomerRelateObjectDetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initialData() {
		titleStr = getIntent().getStringExtra("title");
		objectTypeStr = getIntent().getStringExtra("type");
		// Not one of the major object types: no edit from here.
		objectType = "";
		initEditActionType = "";
		initTitleText(objectType);
		FunInfoVO fun = new FunInfoVO();
		List<ParamItem> params = (List<ParamItem>) getIntent().getSerializableExtra("paramlist");
		if (params != null) {
			// Null items and unknown ids are skipped. If an id appears twice, the later value
			// wins.
			for (ParamItem p : params) {
				if (p == null || p.getId() == null) {
					continue;
				}
				if ("id".equals(p.getId())) {
					objectid = p.getValue();
				} else if ("orgid".equals(p.getId())) {
					fun.setOrgid(p.getValue());
				} else if ("funcode".equals(p.getId())) {
					fun.setFuncode(p.getValue());
					fun.setBnstype(p.getValue());
				} else if ("subbnstype".equals(p.getId())) {
					fun.setSubbnstype(p.getValue());
				} else if ("winid".equals(p.getId())) {
					fun.setWinid(p.getValue());
				}
			}
		}
		funInfo = fun;
		// The list is built even when no params came, so the request always carries one FunInfoVO.
		listf = new ArrayList<FunInfoVO>();
		listf.add(fun);
		actionType = new String[] { ACTION_DETAIL, "" };
		// Without a record id, no request is sent and the empty view is shown instead.
		if (TextUtils.isEmpty(objectid)) {
			showNoDataView();
			return;
		}
		progressDlg.show();
		new CFDetailProvider(this, handler, actionType, objectType).getMajorDetail(objectid, listf);
	}
}
