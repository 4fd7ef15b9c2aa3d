/*
 * Shows one customer's basic-info form and runs the actions offered on it. onCreate either renders
 * a detail map passed in the intent or fetches one through CFDetailProvider. Replies come back as
 * messages to the shared handler, which renders the form, asks for the action list, and on a 17
 * reply sets editBtn to run one action directly or to pick among several. Edit, delete, open and
 * return go through TransObjectActionProvider; a reload after an edit is kept in backData and
 * handed to the caller on back. Unless onlylook is set, a company-match lookup also runs and may
 * show a confirmation dialog.
 */
package wa.android.crm.customer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.galnovex.utils.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import wa.android.common.network.login.SavedLoginConfig;
import wa.android.crm.agentorder.data.ActionListVO;
import wa.android.crm.agentorder.data.ActionVO;
import wa.android.crm.commonform.activity.CFDetailActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.commonform.dataprovider.CFDetailProvider;
import wa.android.crm.commonform.view.CommonDialog;
import wa.android.crm.lead.dataprovider.TransObjectActionProvider;

public class CustomerDetailDetailActivity extends CFDetailActivity {
	private List<ActionVO> actionlist;
	private boolean isdel;
	private boolean onlylook;
	/**
	 * Filled only by a detail reload after an edit (hasEdited), so the caller gets a refreshed map
	 * only when something changed.
	 */
	private Map backData = null;
	private boolean hasEdited;
	private boolean isBeRelatedItem;

	private TransObjectActionProvider submitActionProvider;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handler must exist before the providers below are built, because each is given it to
		// post its replies.
		initHandler();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		submitActionProvider=new TransObjectActionProvider(this, handler);
		initialViews();
		progressDlg.setCancelable(true);
		Intent intent = this.getIntent();
		parseIntent(intent);

		onlylook = intent.getBooleanExtra("onlylook", false);
		// Stays hidden until the action list arrives and updateActionList decides.
		editBtn.setVisibility(View.GONE);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				backWithData();
			}
		});

		Map cusdetail = (Map)intent.getSerializableExtra("cusdetail");
		isBeRelatedItem = intent.getBooleanExtra("isrelateditem", false);
		initTitleText(objectType);
		titleText.setText("客户基本信息");
		if(cusdetail != null){
			// The "rod" entry is dropped before rendering, just as the handler does for fetched
			// maps.
			cusdetail.remove("rod");
			updateUI(cusdetail);
			// Related-item views show the form without fetching actions, so editBtn stays hidden
			// for them.
			if(!isBeRelatedItem){
				submitActionProvider.getActions("Customer",objectid,funInfo);
			}	
		} else {
			// cfDetailP's reply lands in handler case 0, which renders the map and then asks for
			// the actions.
			progressDlg.show();
			try {
				CFDetailProvider cfDetailP = new CFDetailProvider(this, handler, actionType, objectType);
				cfDetailP.getMajorDetail(objectid, listf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The registry's likest company for a customer not yet bound to one comes back as 145.
		if (!onlylook) {
			new CFDetailProvider(this, handler, actionType, objectType).getTianYanIdentifyCustomerInfo(objectid, listf,
					"likeinfo", tyIdentifyName, tycGroupId, SavedLoginConfig.getInstance(this).getUserId());
		}
	}
	
	
	
	
	private void initEdit() {
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This listener is only set when the list has more than one entry. The chosen
				// index maps straight back into actionlist, so the list and the dialog items must
				// stay in the same order.
				if(actionlist.size()>1){
					String[] strArray=new String[actionlist.size()];
					for(int i=0;i<actionlist.size();i++){
						strArray[i]=actionlist.get(i).getActionname();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CustomerDetailDetailActivity.this).setItems(strArray, 
						new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActionVO boa =actionlist.get(which);
							clickEvent(boa);
						}
					});
					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.show();
				}
			}
		});
	}
	
	  
	private void handleSingleBtnClick(final ActionVO boa) {
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickEvent(boa);
			}
		});
	}
	
	/**
	 * Dispatches on the action type string; a type other than these four does nothing. Delete asks
	 * first and sets isdel once confirmed, so a later 18 reply closes the screen.
	 */
	private void clickEvent(final ActionVO boa ){
		if (boa.getType().equals("edit")) {
			handleEdit();
		}else if(boa.getType().equals("delete")){
			AlertDialog dialog = new AlertDialog.Builder(CustomerDetailDetailActivity.this)
			.setMessage("是否删除?")
			.setNegativeButton(R.string.certain,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleAction(boa.getType());
							isdel = true;
						}
					}).setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}else if(boa.getType().equals("open")){
			handleAction(boa.getType());
		}else if(boa.getType().equals("return")){
			handleAction(boa.getType());
		}		
	}


	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Case 0 carries a loaded detail map. The form is cleared before re-rendering
					// so a reload does not stack fields. Each exception entry is toasted if
					// present; a missing one throws into its catch and is skipped.
					Map map = (Map) msg.obj;
					map.remove("rod");
					if(hasEdited){
						backData = map;
					}
					detailView.removeAllViews();
					updateUI(map);
					if(!isBeRelatedItem){
						submitActionProvider.getActions("Customer",objectid,funInfo);
					}
					
					try {
						ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map.get("flagexception");
						toastMsg(ex.getFlagmessageList().get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map.get("exception");
						toastMsg(ex.getMessageList().get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case 5:
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) ((Map) msg.obj)
					.get("flagexception");
					toastMsg(exflge.getFlagmessageList().get(0));
					progressDlg.dismiss();
					break;
					
				case 4:
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) ((Map) msg.obj)
					.get("exception");
					toastMsg(ex.getMessageList().get(0));
					progressDlg.dismiss();
					break;
					
				case 17:
					ActionListVO actionlistVO = (ActionListVO)msg.obj;
					if(actionlistVO!=null){
						actionlist = actionlistVO.getActionVOs();
						updateActionList();
					}
					progressDlg.dismiss();
					break;
					
				case 18:					
					// After a confirmed delete the screen finishes, but the message is still
					// toasted.
					if(isdel==true){
						finish();
					}
					toastMsg( (String)msg.obj);
					break;
					
				case -1:
					// A -1 reply clears isdel, so a failed delete leaves the screen open.
					isdel = false;
					toastMsg((String)msg.obj);
					break;
					
				case 145:
					// Case 145 shows tyIdentifyName beside the matched company name. Confirming
					// repeats the lookup arguments together with pk_company; cancelling only
					// closes the dialog.
					Map tycMap = (Map)msg.obj;
					String tycName = (String)tycMap.get("companyName");
					final String pk_company = (String)tycMap.get("pk_company");
					String message = "原客户名称："+tyIdentifyName+"\n天眼查客户名称："+tycName;
					final CommonDialog dialog = new CommonDialog(CustomerDetailDetailActivity.this);
					dialog.setMessage(message).setTitle("客户信息确认").setSingle(false)
							.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
							@Override
							public void onPositiveClick() {
								if(dialog!=null){
									dialog.dismiss();
								}
								if(progressDlg!=null){
									progressDlg.show();
								}
								SavedLoginConfig config = SavedLoginConfig.getInstance(CustomerDetailDetailActivity.this);
								CFDetailProvider cfDetailP = new CFDetailProvider(CustomerDetailDetailActivity.this, handler, actionType, objectType);
								cfDetailP.getTianYanIdentifyCustomerByClickEnter(objectid, listf, "likeinfo", tyIdentifyName, tycGroupId, config.getUserId(), pk_company);
							}
							@Override
							public void onNegtiveClick() {
								if(dialog!=null){
									dialog.dismiss();
								}
							}
						});
					// The dialog is skipped while the activity is finishing, since it cannot be
					// shown on a window that is going away.
					if(CustomerDetailDetailActivity.this!=null&&!CustomerDetailDetailActivity.this.isFinishing()){
						dialog.show();
					}
					break;
					
				case 15: //检查经纬度是否被允许
					Map gpsmap = (Map)msg.obj;
					checkGpsInMap(gpsmap);
					progressDlg.dismiss();
					break;
					
				case -10:
					toastMsg(getResources().getString(wa.android.yonyoucrm.R.string.network_error));
					showNoDataView();
					progressDlg.dismiss();
					break;
					
				case 146:
					// Case 146 reloads the current object through flushCurPage.
					flushCurPage();
					break;
				}
				// This runs after every case, so any reply closes the progress dialog, even one
				// that has just started a new request.
				if (progressDlg != null){
					progressDlg.dismiss();}
			}
		};
	}

	private void backWithData(){
		if(backData != null){
			Intent intent = new Intent();
			intent.putExtra("backdata", (Serializable)backData);
			// 332 is set only when backData exists; otherwise the activity finishes with whatever
			// result was set before, which by default is canceled.
			CustomerDetailDetailActivity.this.setResult(332, intent);
		}
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press of a held back key. The method
		// returns false for every key, so the default handling also runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			backWithData();
		}
		return false;
	}
	
	private void updateActionList() {

		if (actionlist != null && actionlist.size() > 0) {
			// For example, one action shows its own name on the button and runs on a tap, while
			// three actions swap the label for a more icon that opens a three-item list.
			if (actionlist.size() == 1) {
				editBtn.setText(actionlist.get(0).getActionname());
				handleSingleBtnClick(actionlist.get(0));
			} else {
				editBtn.setText("");
				editBtn.setBackgroundResource(wa.android.yonyoucrm.R.drawable.nav_ic_more_norm);
				initEdit();
			}
			editBtn.setVisibility(View.VISIBLE);
		} else {
			editBtn.setVisibility(View.GONE);
		}
		// onlylook hides the button whatever the list holds; otherwise the choice above stands.
		if (onlylook) {
			editBtn.setVisibility(View.GONE);
		}
	}
	
	private void handleAction(String type) {
		progressDlg.show();
		submitActionProvider.submitiActions(objectid, clientId, type, "Customer", funInfo, getGpsInfo());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 marks hasEdited and reloads the objectid returned in data, resetting
		// actionType to fetch the customer detail; case 0 then keeps the map in backData. data
		// must be non-null on this path.
		if (resultCode == 1) {
			hasEdited = true;
			progressDlg.show();
			actionType = new String[2];
			actionType[0] = "getCustomerObjectDetail";
			actionType[1] = "";
			CFDetailProvider cfDetailP = new CFDetailProvider(this, handler, actionType, objectType);
			cfDetailP.getMajorDetail(data.getStringExtra("objectid"), listf);
		}
	}

	/**
	 * The same reload as in onActivityResult, but for the current objectid and without setting
	 * hasEdited, so backData is left as it was.
	 */
	private void flushCurPage() {
		progressDlg.show();
		actionType = new String[2];
		actionType[0] = "getCustomerObjectDetail";
		actionType[1] = "";
		CFDetailProvider cfDetailP = new CFDetailProvider(this, handler, actionType, objectType);
		cfDetailP.getMajorDetail(objectid, listf);
	}
}
