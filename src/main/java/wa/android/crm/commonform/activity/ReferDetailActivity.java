/*
 * Opens the full detail of the record that a tapped detail row refers to, or falls back to showing
 * that row by itself. initialData reads the row from the intent and takes the title from its first
 * cell. It then walks the value cell's param items to collect the record id and a FunInfoVO. If a
 * type with a known action is found, it sets the inherited objectType, objectid, actionType, listf
 * and funInfo fields and asks CFDetailProvider for the detail, whose reply goes to the inherited
 * handler. Otherwise showRow builds a single name/value group from the row's first two cells.
 */
package wa.android.crm.commonform.activity;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.commonform.data.ItemVO;
import wa.android.crm.commonform.data.RowVO;
import wa.android.crm.commonform.dataprovider.CFDetailProvider;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.commonform.view.NameValueView;
import wa.android.libs.groupview.WAGroupView;

/**
 * The detail of a record a detail row points to (extra "row", the row tapped in ViewCFUtil). When
 * the row's value names the record (param item "mainid") and its type is known ("nextobjectType",
 * or "objecttype" among the param items), that record's detail is loaded; otherwise the row's own
 * name/value cells are shown.
 */
public class ReferDetailActivity extends CFDetailActivity {

	private RowVO row;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialViews();
		initialData();
	}

	@Override
	protected void initialData() {
		// row may be null; item() then returns null for every index and showRow shows the no-data
		// view.
		row = (RowVO) getIntent().getSerializableExtra("row");
		String nextType = getIntent().getStringExtra("nextobjectType");
		String objectName = getIntent().getStringExtra("objectName");
		ItemVO label = item(0);
		ItemVO value = item(1);
		// The first value of the label cell is the title; a missing label cell or empty value list
		// falls back to the objectName extra.
		titleStr = label != null && label.getValue() != null && !label.getValue().isEmpty() ? label.getValue().get(0)
				: objectName;
		initTitleText(null);

		FunInfoVO fun = new FunInfoVO();
		// The org starts as the current one; a non-empty orgid param item replaces it, while an
		// empty one is ignored.
		fun.setOrgid(Constants.getOrgId(this));
		String id = null;
		if (value != null && value.getParamitemlist() != null) {
			for (ParamItem p : value.getParamitemlist()) {
				if (p == null || p.getId() == null) {
					continue;
				}
				if ("mainid".equals(p.getId()) || "id".equals(p.getId())) {
					// Both "mainid" and "id" set the record id, so whichever comes later in the
					// list wins.
					id = p.getValue();
				} else if ("orgid".equals(p.getId()) && !TextUtils.isEmpty(p.getValue())) {
					fun.setOrgid(p.getValue());
				} else if ("funcode".equals(p.getId())) {
					fun.setFuncode(p.getValue());
				} else if ("bnstype".equals(p.getId())) {
					fun.setBnstype(p.getValue());
				} else if ("winid".equals(p.getId())) {
					fun.setWinid(p.getValue());
				} else if ("subbnstype".equals(p.getId())) {
					fun.setSubbnstype(p.getValue());
				} else if ("objecttype".equals(p.getId()) && TextUtils.isEmpty(nextType)) {
					nextType = p.getValue();
				}
			}
		}
		if (!TextUtils.isEmpty(nextType) && !TextUtils.isEmpty(id)
				&& !TextUtils.isEmpty(getActionType(nextType)[0])) {
			objectType = nextType;
			objectid = id;
			actionType = getActionType(nextType);
			listf = new ArrayList<FunInfoVO>();
			// The detail request carries a list holding just this one function info.
			listf.add(fun);
			funInfo = fun;
			progressDlg.show();
			new CFDetailProvider(this, handler, actionType, objectType).getCFDetail(objectid, listf, false);
		} else {
			showRow();
		}
	}

	private ItemVO item(int i) {
		List<ItemVO> items = row == null ? null : row.getItem();
		// Bounds are checked, so item(1) on a row with a single cell returns null instead of
		// throwing.
		return items != null && items.size() > i ? items.get(i) : null;
	}

	/** The row's cells, label and value, as the detail. */
	private void showRow() {
		// At least two cells are needed, a label and a value; otherwise the no-data view shows.
		if (row == null || row.getItem() == null || row.getItem().size() < 2) {
			showNoDataView();
			return;
		}
		WAGroupView group = new WAGroupView(this);
		NameValueView view = new NameValueView(this);
		ItemVO label = item(0);
		ItemVO value = item(1);
		view.setValue(first(label), first(value));
		group.addRow(view);
		detailView.addGroup(group);
		detailContent.addView(detailView);
		hideNoDataView();
	}

	private static String first(ItemVO item) {
		// Missing cells or values give "" rather than null to the name/value view.
		return item == null || item.getValue() == null || item.getValue().isEmpty() ? "" : item.getValue().get(0);
	}
}
