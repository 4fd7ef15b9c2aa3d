/*
 * Shows the detail of one receipt order on top of the shared CFDetailActivity and drives its
 * actions. Provider replies come into the handler set in onCreate and are dispatched by what code.
 * A what-0 reply fills the views and, when it holds an action list, builds the action menu behind
 * editBtn; that reply may also add a red delete button. Menu choices open the edit form, or submit
 * a return or delete through SubmitOBJActionProvider. Leaving the screen reopens the receipt list
 * with CLEAR_TOP once a save or an action has marked the data as changed.
 */
package wa.android.crm.receipt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.commonform.activity.CFDetailActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.commonform.dataprovider.CFDetailProvider;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.crm.object.dataprovider.SubmitOBJActionProvider;
import wa.android.crm.opportunity.data.BOAction;
import wa.android.crm.opportunity.data.BOActionList;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.groupview.WAPanelView;
import wa.android.yonyoucrm.R;

public class ReceiptDetailActivity extends CFDetailActivity{
	/**
	 * Holds the action list from the last reply that carried one; the menu reads it again at each
	 * click, so a newer reply changes what the dialog offers.
	 */
	private BOActionList actionlist;
	private List<String> actionNameList = new ArrayList<String>();;
	/**
	 * Set by a what-3 message; together with isneedrefresh it makes leaving the screen restart the
	 * list activity.
	 */
	private boolean isActionAchieve = false;
	/**
	 * Set only by editBtnClick when the server list has an action of type "delete"; after that,
	 * every what-0 reply that holds data or actions adds the bottom delete button.
	 */
	private boolean hasDelBtn = false;
	
	@SuppressLint("HandlerLeak") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before initialData and initEditBtn, so the providers created in this class,
		// which take handler, reply to this switch; codes that are not listed are ignored.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 6 :
						// A successful delete hands the list intent back as result code 1 and
						// closes the screen.
						delSucess();
						progressDlg.dismiss();
					break;
					case 31:
						toastMsg(R.string.saved_OK);
						progressDlg.dismiss();
						// The dialog is shown again at once because the related-items request
						// below runs while it is up.
						progressDlg.show();
						CFDetailProvider cfDetailP = new CFDetailProvider(ReceiptDetailActivity.this,handler,actionType,objectType);
						cfDetailP.getRelatedItems(objectid, listf);
						refreshRod=true;
						isneedrefresh=true;
						break;
					case 32:
							toastMsg((String)msg.obj);
							break;
					case 15://check GPS
							Map gpsmap = (Map) msg.obj;
							checkGpsInMap(gpsmap);
							progressDlg.dismiss();
							break;
					case 3://刷新详情
						// After an action completes, the detail is requested again; its what-0
						// reply rebuilds the views, and leaving will refresh the list.
						isActionAchieve = true;
						refreshSODetail();
						break;
					
					case 0:
						Map map = (Map) msg.obj;
						updateUI(map);
						initEditBtn();
						if(!isFunl && map.get("actionlist")!=null){
							initReceiptOrderDetailView(map);
						}
						//control null return bottom button (the detail and the actions come in separate replies, in either order)
						if(hasDelBtn && (map.get("showformdata")!=null || map.get("actionlist")!=null)){
							addDelButton1(detailView);
						}
						
						// Each lookup is wrapped, so a map without the key or with an empty
						// message list just skips the toast.
						try{   
							ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO)map.get("flagexception");   
							toastMsg((String)exflge.getFlagmessageList().get(0));
						}catch(Exception e){   
							}
						
						try{   
							ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO)map.get("exception"); 
							toastMsg((String)ex.getMessageList().get(0));
						}catch(Exception e){   
							}
						progressDlg.dismiss();
					break;
					case -10:
						toastMsg(getString(R.string.network_error));
						progressDlg.dismiss();
						// Unlike -11, a network error under -10 also replaces the content with the
						// empty view.
						showNoDataView();
						break;
					case -11:
						toastMsg(getString(R.string.network_error));
						progressDlg.dismiss();
						break;
					case 1:
						Map map1 = (Map) msg.obj;
						updateSubType(map1);
						progressDlg.dismiss();
					break;
					
					case 20:
						Map sublistmap = (Map) msg.obj;
						updateSubList(sublistmap);
						progressDlg.dismiss();
						break;
						
					case 2://附件
					{
						Map attachmentMap = (Map) msg.obj;
						getAttachmentActivity(attachmentMap);
						progressDlg.dismiss();
					}
					break;
					
					case 4://for map 
						// Unlike case 0, cases 4, 5, 9 and 10 read the exception with no guard, so
						// their maps must carry that key with a non-empty message list.
						Map mapforerror = (Map) msg.obj;
						ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO)mapforerror.get("exception");
						toastMsg((String)ex.getMessageList().get(0));
						progressDlg.dismiss();
						break;
					case 5://for map exception
						Map mapforflag = (Map) msg.obj;
						ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO)mapforflag.get("flagexception");
						toastMsg(" "+(String)exflge.getFlagmessageList().get(0));
						progressDlg.dismiss();
						break;
					
					
					case 9://for action return exception
						Map acitonrerror = (Map) msg.obj;
						ExceptionEncapsulationVO acitonrerrorex = (ExceptionEncapsulationVO)acitonrerror.get("exception");
						toastMsg((String)acitonrerrorex.getMessageList().get(0));
						progressDlg.dismiss();
						break;
					case 10://for action return flagexception
						Map actionflag = (Map) msg.obj;
						ExceptionEncapsulationVO acitonrerrorexflge = (ExceptionEncapsulationVO)actionflag.get("flagexception");
						toastMsg((String)acitonrerrorexflge.getFlagmessageList().get(0));
						progressDlg.dismiss();
						break;
				}
				
			}
				
		};
		
		initialViews();
		initialData();
		initEditBtn();
		
		// Same exit logic as onKeyDown: reopen the list only when something changed, then finish
		// in every case.
		backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isneedrefresh||isActionAchieve) {
						Intent intent = new Intent();
						intent.putExtra("funInfo", (FunInfoVO) listf.get(0));
						intent.putExtra("id", objectid);
						intent.putExtra("actiontype",getActionType(objectType));
						intent.putExtra("objectType", objectType);
						intent.putExtra("title", titleStr);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(ReceiptDetailActivity.this, MajorObjectListActivity.class);
						startActivity(intent);
					}
					ReceiptDetailActivity.this.finish();
				}
		});
		
		// editBtn gets a listener again only when editBtnClick runs, after an action list arrives.
		editBtn.setOnClickListener(null);
	}

	/**
	 * Runs at creation and again on every what-0 reply, so each reply hides the button for isFunl
	 * or clears its text otherwise.
	 */
	private void initEditBtn() {
		if (isFunl) {
			editBtn.setVisibility(View.GONE);
		} else {
			//显示编辑按钮
			editBtn.setText("");
		}

	}
	/**
	 * Unlike the back paths, this returns the list intent through setResult instead of starting
	 * the list, and takes the title from the receipt info in Constants.
	 */
	private void delSucess(){
		
		Intent intent = new Intent();
		intent.putExtra("funInfo", (FunInfoVO) listf.get(0));
		intent.putExtra("objectType", objectType);	
		intent.putExtra("title", Constants.getReceiptInfo(this).getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MajorObjectListActivity.class);
		
		this.setResult(1, intent);
		this.finish();
		
	}

	/**
	 * Example: server actions [return, shutDown] pass validate, so acList becomes [edit, return,
	 * shutDown, del], with edit inserted first and del appended. Without shutDown, acList stays as
	 * the server sent it. If actionlist or its list is null, acList is empty, the name loop throws
	 * into the empty catch, and no menu is set up.
	 */
	private void initReceiptOrderDetailView(Map map) {
		actionlist = (BOActionList) map.get("actionlist");
		List<BOAction> acList = new ArrayList<BOAction>();
		if(actionlist!=null&&actionlist.getActionlist()!=null){
			acList = actionlist.getActionlist();
		}
		BOAction a;
		if(validate(acList)){
			a = new BOAction();
			a.setName(getString(com.galnovex.utils.R.string.edit));
			a.setType("edit");
			acList.add(0, a);
			a = new BOAction();
			a.setName(getString(com.galnovex.utils.R.string.delete));;
			// The added item has type "del", while hasDelBtn uses "delete"; the menu takes both.
			a.setType("del");
			acList.add(a);
		}
		
		actionNameList = new ArrayList<String>();
		try {
			for (BOAction boaction : actionlist.getActionlist()) {
				actionNameList.add(boaction.getName());
			}
		} catch (Exception e) {
			
		}
		if(actionNameList.size()>0){;
			editBtnClick();
		}
	}
	
	/**
	 * Returns true when any action has type "shutDown"; an empty list returns false.
	 */
	private boolean validate(final List<BOAction> acList){
		boolean b = false;
		for(BOAction acTemp : acList){
			if(acTemp.getType().equals("shutDown")){
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * Switches editBtn to the more icon and attaches the action dialog; the scan only decides
	 * whether the bottom delete button appears.
	 */
	private void editBtnClick() {
		editBtn.setText("");
	    editBtn.setBackgroundResource(R.drawable.nav_ic_more_norm);
	    for (BOAction action : actionlist.getActionlist()) 
	    {
			if(action.getType().equals("delete"))
			{
				hasDelBtn=true;
				break;
			}
		}
		
		editBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
							// Names are built at click time from the current actionlist, so which
							// in the dialog indexes the same list read below.
							String [] strArray = new String[actionlist.getActionlist().size()];
							for (int i = 0; i < actionlist.getActionlist().size(); i++) {
								strArray[i] = actionlist.getActionlist().get(i).getName();
							}
							new AlertDialog.Builder(ReceiptDetailActivity.this)
							.setItems(strArray, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									BOAction boa = actionlist.getActionlist().get(which);
									if(boa.getType().equals("edit")){
										// Sets the inherited object type and init action before
										// building the template request for the edit form.
										ReceiptDetailActivity.this.objectTypeStr = "ReceiptOrder";
										ReceiptDetailActivity.this.initEditActionType = "getReceiptObjectInitData";
										Intent intent = new Intent();
										TemplateComponentVO templatevo = new TemplateComponentVO();
										TemplateActionVO ta = new TemplateActionVO();
										ta.setActionType("getTemplate");
										ta.setObjecttype(objectTypeStr);
										FunInfoVO funInfo = (FunInfoVO) listf.get(0);
										funInfo.setSubbnstype(subbnstype);
										ta.setFunInfo(funInfo);

										TemplateActionVO ia = new TemplateActionVO();
										ia.setActionType(initEditActionType);
										ia.setFunInfo((FunInfoVO) listf.get(0));
										ia.setId(objectid);
										// The init-data action is added before the template
										// action, so templatevo lists getReceiptObjectInitData
										// first, followed by getTemplate.
										templatevo.addAction(ia);
										templatevo.addAction(ta);
										intent.putExtra("templatevo", templatevo);
										intent.putExtra("isedit", true);
										intent.putExtra("objectType", objectType);
										intent.putExtra("objectid", objectid);
										intent.putExtra("titleStr", titleStr);
										intent.putExtra("ishavesub", ishavesub);
										intent.setClass(ReceiptDetailActivity.this,
												CustomerNewFormActivity.class);
										startActivityForResult(intent, 10);
									}else if(boa.getType().equals("return")){
										progressDlg.show();
										SubmitOBJActionProvider returnProvider = new SubmitOBJActionProvider(ReceiptDetailActivity.this, handler);
										// Return submits submitReceiptAction with operation
										// "return", the GPS info and an empty list; the reply
										// arrives at handler.
										returnProvider.doAction("submitReceiptAction", "1", objectid, (FunInfoVO)listf.get(0), getGpsInfo(), "return",
												new ArrayList<>());
									}else if(boa.getType().equals("delete")||boa.getType().equals("del")){
										handleDelete();
									}
								}
							}).setNegativeButton(getString(com.galnovex.utils.R.string.cancel),null)
							.show();
			}
			
		
		});
	}
	private void refreshSODetail(){
		// Views are cleared first so the what-0 reply for the new request does not add a second
		// copy next to the old content.
		if (detailView != null) {
			detailView.removeAllViews();
		}
		CFDetailProvider cfDetailP = new CFDetailProvider(this, handler,
				actionType, objectType);
		cfDetailP.getCFDetail(objectid, listf, isFunl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first event of a held back key is handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isneedrefresh||isActionAchieve) {
				Intent intent = new Intent();
				intent.putExtra("funInfo", (FunInfoVO) listf.get(0));
				intent.putExtra("id", objectid);
				intent.putExtra("actiontype",getActionType(objectType));
				intent.putExtra("objectType", objectType);
				intent.putExtra("title", titleStr);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(ReceiptDetailActivity.this, MajorObjectListActivity.class);
				startActivity(intent);
			}
			ReceiptDetailActivity.this.finish();
		}

		return false;
	}
	protected void addDelButton1(WAPanelView detailView) {
		if (objectType.equals("4")&&objectType.endsWith("8")) {
			return;
		}
		Button button = new Button(this);
		button.setBackgroundResource(0);
		button.setTextColor(Color.rgb(255, 255, 255));
		button.setBackgroundResource(R.drawable.button_bk_red);
	    button.setText(getResources().getString(com.galnovex.utils.R.string.delete));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * getResources().getDisplayMetrics().density));
		params.setMargins((int) (8 * getResources().getDisplayMetrics().density),
				(int) (8 * getResources().getDisplayMetrics().density),
				(int) (8 * getResources().getDisplayMetrics().density),
				(int) (8 * getResources().getDisplayMetrics().density));
		button.setLayoutParams(params);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(ReceiptDetailActivity.this);
			    builder.setMessage(
			    		ReceiptDetailActivity.this.getResources().getString(R.string.isdelete));
			    // Confirmation is on the negative button and cancel on the positive one; only the
			    // OK choice runs handleDelete.
			    builder.setNegativeButton(ReceiptDetailActivity.this.getResources().
			    		getString(R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleDelete();
					}
				});
			    builder.setPositiveButton(com.galnovex.utils.R.string.cancel, null);
			    builder.create().show();
			}
		});
		detailView.addView(button);
	}
	/**
	 * Shows progress and submits submitReceiptAction with operation "delete" for objectid; the
	 * result comes back through handler.
	 */
	private void handleDelete() {
		progressDlg.show();
		
		SubmitOBJActionProvider delProvider=new SubmitOBJActionProvider(this, handler);
		
		delProvider.doAction("submitReceiptAction", "1", objectid, listf.get(0), getGpsInfo(), "delete",new ArrayList<>());
		
	}
}
