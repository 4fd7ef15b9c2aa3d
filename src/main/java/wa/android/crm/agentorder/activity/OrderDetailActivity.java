/*
 * Shows one sales order and the actions the server allows on it. onCreate sends a single
 * getOrderDetail request, whose ACTION_OK reply may carry the form data, the action list, or both.
 * The menu button appears only once some action is left after the copy filter. Delete confirms,
 * sends DelOrder, and closes with RESULT_OK on DEL_OK. Copy opens AgentOrderEditActivity with this
 * order's type and id, and a saved copy makes this screen return RESULT_OK when it closes. handle
 * dismisses the progress dialog after every message.
 */
package wa.android.crm.agentorder.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.agentorder.data.ActionListVO;
import wa.android.crm.agentorder.data.ActionVO;
import wa.android.crm.agentorder.data.OrderBnsTypeVO;
import wa.android.crm.agentorder.data.PrerequisiteVO;
import wa.android.crm.agentorder.dataprovider.OrderDetailProvider;
import wa.android.crm.commonform.activity.CFDetailActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;

/**
 * A sales order (the order list's row): its header and lines (getOrderDetail), and the actions the
 * server allows on it (getOrderActionList) in the title bar's menu. Delete asks, sends delOrder and
 * returns RESULT_OK so the list reloads; copy (offered only with the extra canCopy) opens a new order
 * of the same type. Extras: id, orgid, funInfo, canCopy.
 */
public class OrderDetailActivity extends CFDetailActivity {

	/** The most order lines the detail shows. */
	private static final String MAX_ROWS = "50";
	/**
	 * The request code for the copy screen, checked in onActivityResult.
	 */
	private static final int REQUEST_COPY = 3;

	private String orgid;
	private boolean canCopy;
	/**
	 * The filtered action list; its positions match the items of the action dialog.
	 */
	private final List<ActionVO> actions = new ArrayList<ActionVO>();

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handle(msg);
			}
		};
		initialViews();
		Intent intent = getIntent();
		objectid = intent.getStringExtra("id");
		orgid = intent.getStringExtra("orgid") == null ? "" : intent.getStringExtra("orgid");
		funInfo = (FunInfoVO) intent.getSerializableExtra("funInfo");
		if (funInfo == null) {
			funInfo = new FunInfoVO();
		}
		canCopy = intent.getBooleanExtra("canCopy", false);
		titleText.setText(R.string.orderdetail_title);
		// The menu button stays hidden until an action list arrives.
		editBtn.setVisibility(View.GONE);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActions();
			}
		});
		progressDlg.show();
		new OrderDetailProvider(this, handler, 0).getOrderDetail(objectid, orgid, MAX_ROWS);
	}

	@SuppressWarnings("rawtypes")
	private void handle(Message msg) {
		switch (msg.what) {
		case OrderDetailProvider.ACTION_OK: {
			Map map = (Map) msg.obj;
			// Either part of the reply may be missing, so each is applied only when present.
			if (map.get("showformdata") != null) {
				updateUI(map);
			}
			if (map.get("avo") != null) {
				setActions((ActionListVO) map.get("avo"));
			}
			break;
		}
		case OrderDetailProvider.DEL_OK:
			setResult(RESULT_OK);
			finish();
			break;
		case OrderDetailProvider.PART_ACTION_FAILED:
		case OrderDetailProvider.FLAG_PART_ACTION_FAILED: {
			Map map = (Map) msg.obj;
			ExceptionEncapsulationVO flag = (ExceptionEncapsulationVO) map.get("flagexception");
			ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map.get("exception");
			// A flag exception's messages are preferred over the plain exception's, and the last
			// one in the list is shown.
			List<String> messages = flag != null ? flag.getFlagmessageList() : ex == null ? null : ex.getMessageList();
			if (messages != null && !messages.isEmpty()) {
				// The latest failure of the request.
				toastMsg(messages.get(messages.size() - 1));
			}
			// showFormData stays null until a detail has been shown, so only a failed first load
			// swaps in the no-data view.
			if (showFormData == null) {
				showNoDataView();
			}
			break;
		}
		case -10:
			toastMsg(R.string.network_error);
			if (showFormData == null) {
				showNoDataView();
			}
			break;
		default:
			break;
		}
		// This runs after every message, including ones it does not know.
		progressDlg.dismiss();
	}

	/** The server's actions; copy only when the opener allows it. The menu button shows when any is left. */
	private void setActions(ActionListVO list) {
		actions.clear();
		for (ActionVO action : list.getActionVOs()) {
			// Example: the server offers delete and copy, and without canCopy only delete is kept.
			if (!"copy".equals(action.getType()) || canCopy) {
				actions.add(action);
			}
		}
		// The button's text is replaced by the "more" icon.
		editBtn.setText("");
		editBtn.setBackgroundResource(R.drawable.nav_ic_more_norm);
		editBtn.setVisibility(actions.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void showActions() {
		String[] names = new String[actions.size()];
		// Names are built in the order of actions, so the index the dialog reports points back to
		// the right action.
		for (int i = 0; i < names.length; i++) {
			names[i] = actions.get(i).getActionname();
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActionVO action = actions.get(which);
				if ("delete".equals(action.getType())) {
					askDelete();
				} else if ("copy".equals(action.getType())) {
					copy(action);
				}
			}
		}).setNegativeButton(com.galnovex.utils.R.string.cancel, null).show();
	}

	/** Confirm is the negative button, as on the other detail screens. */
	private void askDelete() {
		new AlertDialog.Builder(this).setMessage(R.string.isdelete)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDlg.show();
						new OrderDetailProvider(OrderDetailActivity.this, handler, 0).DelOrder(orgid, clientId, objectid,
								getGpsInfo());
					}
				}).setPositiveButton(com.galnovex.utils.R.string.cancel, null).show();
	}

	/**
	 * A new order of this one's type (the action's ordertypeid / ordertypename items), with this order's
	 * id as the "copyorderid" prerequisite for the form to start from its values.
	 */
	private void copy(ActionVO action) {
		OrderBnsTypeVO type = new OrderBnsTypeVO();
		ArrayList<PrerequisiteVO> prerequisites = new ArrayList<PrerequisiteVO>();
		List<ParamItem> params = action.getParamitemlist();
		// ordertypeid both sets the order type and becomes a prerequisite; ordertypename only
		// names the type.
		for (int i = 0; params != null && i < params.size(); i++) {
			if ("ordertypeid".equals(params.get(i).getId())) {
				type.setId(params.get(i).getValue());
				prerequisites.add(prerequisite("ordertypeid", params.get(i).getValue()));
			} else if ("ordertypename".equals(params.get(i).getId())) {
				type.setName(params.get(i).getValue());
			}
		}
		// The source order's id is always added after the other prerequisites.
		prerequisites.add(prerequisite("copyorderid", objectid));
		Intent intent = new Intent(this, AgentOrderEditActivity.class);
		intent.putExtra("funcinfo", funInfo);
		intent.putExtra("ordertype", type);
		intent.putExtra("prerequisite", prerequisites);
		// The copy is opened as if it were made from the order list.
		intent.putExtra("createtype", "1");
		startActivityForResult(intent, REQUEST_COPY);
	}

	private static PrerequisiteVO prerequisite(String key, String value) {
		PrerequisiteVO p = new PrerequisiteVO();
		p.setStrItemKey(key);
		p.setStrItemValue(value);
		return p;
	}

	/** A copy saved: the list behind reloads when this screen closes. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COPY && resultCode == RESULT_OK) {
			// The result is only set here; the list learns of it when this screen closes.
			setResult(RESULT_OK);
		}
	}
}
