/*
 * Shows a business opportunity's detail form and runs the actions that the server lists for it.
 * Every backend reply arrives on a single handler as a numbered message, and the handler refreshes
 * the screen, shows toasts or moves on to the next step. The action list from the first detail
 * load fills a menu behind the edit button. Picking an entry confirms and submits it, opens an
 * action form, deletes the opportunity, or fetches order types before opening a new order. On
 * leaving, the screen may restart the opportunity list or set a result so that the caller reloads
 * after a change.
 */
package wa.android.crm.opportunity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.agentorder.activity.AgentOrderEditActivity;
import wa.android.crm.agentorder.data.OrderBnsTypeVO;
import wa.android.crm.agentorder.dataprovider.OrderTypeProvider;
import wa.android.crm.agentorder.data.PrerequisiteVO;
import wa.android.crm.commonform.activity.CFDetailActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.commonform.dataprovider.CFDetailProvider;
import wa.android.crm.commonform.dataprovider.DelCFDataProvider;
import wa.android.crm.opportunity.data.BOAction;
import wa.android.crm.opportunity.data.BOActionList;
import wa.android.crm.opportunity.data.BOReferItem;
import wa.android.crm.opportunity.dataprovider.BOActionProvider;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;

/**
 * Extends the shared detail screen and reuses its handler, progress dialog, buttons and loaded
 * state such as objectid, listf, isFunl and isneedrefresh.
 */
public class BODetailActivity extends CFDetailActivity {
	/**
	 * Action names in the same order as actionlist's entries, so a dialog index picks the matching
	 * BOAction.
	 */
	private List<String> actionNameList = new ArrayList<String>();
    /**
     * Set from the "actionlist" entry of the message 2 reply; the menu reads its entries by index.
     */
    private BOActionList actionlist;
    /**
     * 1 restarts the opportunity list on back, 2 sets result 1 instead; any other value does
     * neither.
     */
    protected int mBackType = 1;
	/**
	 * Order type chosen in GenDialog; startAddActivity reads its id, so it must be set first.
	 */
	protected OrderBnsTypeVO ordertype;
    
	/**
	 * The handler has to exist before initialData, because the providers started there post their
	 * replies to it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each reply either dismisses the progress dialog or reshows it for a follow-up load; 32
		// only shows a toast.
		handler = new Handler() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						Map<String, Object> map = (Map<String, Object>) msg.obj;
						updateUI(map);
						// A reply without a flag exception, or with an empty message list, throws
						// inside this try and shows no toast.
						try {
							ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) map.get("flagexception");
							toastMsg(exflge.getFlagmessageList().get(0));
						} catch (Exception e) {
							}
						// The same applies to the error message: if the entry is missing or empty,
						// no toast is shown.
						try {
							ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map.get("exception");
							toastMsg(ex.getMessageList().get(0));
						} catch (Exception e) {
						}
						progressDlg.dismiss();
						break;
					case -10:
						toastMsg((getString(R.string.network_error)));
						progressDlg.dismiss();
						showNoDataView();
						break;
	
					case 1:
						Map<String, Object> submap = (Map<String, Object>) msg.obj;
						updateSubType(submap);
						progressDlg.dismiss();
						break;
	
					case -11:
						toastMsg(getString(R.string.network_error));
						progressDlg.dismiss();
						break;
	
					case 20:
						Map<String, Object> sublistmap = (Map<String, Object>) msg.obj;
						updateSubList(sublistmap);
						progressDlg.dismiss();
						break;
	
					// The detail reply also carries the action list; outside the funnel view
					// (isFunl false) it rebuilds the action menu.
					case 2:
						Map<String, Object> relateAndActionList = (Map<String, Object>) msg.obj;
						
						updateUI(relateAndActionList);
						if (!isFunl) {
							initBODetailView(relateAndActionList);
						}
						try {
							ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) relateAndActionList.get("flagexception");
							toastMsg(exflge.getFlagmessageList().get(0));
						} catch (Exception e) {
							
						}
						try {
							ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) relateAndActionList.get("exception");
							toastMsg(ex.getMessageList().get(0));
						} catch (Exception e) {
							
						}
						progressDlg.dismiss();
						break;
	
					// A submitted action succeeded, so the whole detail is reloaded to show the
					// new state.
					case 3:
						progressDlg.dismiss();
						refreshBODetail();
						break;
	
					// Unlike case 0, this case expects the "exception" entry and a message to be
					// present and does not catch their absence.
					case 4:
						Map<String, Object> mapforerror = (Map<String, Object>) msg.obj;
						ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) mapforerror.get("exception");
						toastMsg(ex.getMessageList().get(0));
						progressDlg.dismiss();
						break;
	
					case 5:
						Map<String, Object> mapforflag = (Map<String, Object>) msg.obj;
						ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) mapforflag.get("flagexception");
						toastMsg(" " + exflge.getFlagmessageList().get(0));
						progressDlg.dismiss();
						break;
					case 9:
						Map<String, Object> acitonrerror = (Map<String, Object>) msg.obj;
						ExceptionEncapsulationVO acitonrerrorex = (ExceptionEncapsulationVO) acitonrerror.get("exception");
						toastMsg(acitonrerrorex.getMessageList().get(0));
						progressDlg.dismiss();
						break;
					case 10:
						Map<String, Object> actionflag = (Map<String, Object>) msg.obj;
						ExceptionEncapsulationVO acitonrerrorexflge = (ExceptionEncapsulationVO) actionflag.get("flagexception");
						toastMsg(acitonrerrorexflge.getFlagmessageList().get(0));
						progressDlg.dismiss();
						break;
						
					// GPS data arrives in a map and is handed to the inherited GPS check.
					case 15:
						Map<String, Object> gpsmap = (Map<String, Object>) msg.obj;
						checkGpsInMap(gpsmap);
						progressDlg.dismiss();
	
						break;
						
					// The delete succeeded, so the result is set for the caller and the screen
					// closes.
					case 6:
						delSucess();
						progressDlg.dismiss();
						break;
	
					// A plain text toast; the progress dialog stays as it is.
					case 32:
						toastMsg((String) msg.obj);
						break;
				
					// After a save, the related items are fetched again and both flags are set, so
					// leaving this screen refreshes the list.
					case 31:
						toastMsg(R.string.saved_OK);
						progressDlg.dismiss();
						// The dialog is shown again because the related-items request below is
						// still running.
						progressDlg.show();
						CFDetailProvider cfDetailP = new CFDetailProvider(BODetailActivity.this, handler, actionType, objectType);
						cfDetailP.getRelatedItems(objectid, listf);
						refreshRod = true;
						isneedrefresh=true;
						break;
					// The order types for "addOrder" arrive here; GenDialog picks one and opens
					// the order form.
					case 300:
						Map<String, Object> mapforType = (Map<String, Object>) msg.obj;
						GenDialog(mapforType);
						progressDlg.dismiss();

						break;

					default:
						break;
				}

			}
		};

		// initEditBtn runs after the views exist and hides the edit button until the action list
		// arrives.
		initialViews();
		initialData();
		initEditBtn();
		// The mode comes from the "detailType" extra and defaults to 1.
		mBackType = getIntent().getIntExtra("detailType", 1);
		// The inherited edit behaviour is dropped; editBtnClick installs the action menu later.
		editBtn.setOnClickListener(null);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only screens opened from the main list need to refresh it; all others just
				// close.
				if (!isFromMajorList) {
					finish();
				} else {
					// With CLEAR_TOP, the list activity already in the task is brought to the
					// front with the extras for a reload, and the screens above it are closed.
					if ((isneedrefresh)&&(1==mBackType)) {
						Intent intent = new Intent();
						intent.putExtra("funInfo", listf.get(0));
						intent.putExtra("id", objectid);
						intent.putExtra("actiontype", getActionType(objectType));
						intent.putExtra("objectType", objectType);
						intent.putExtra("title", titleStr);
						intent.putExtra("paramItemList", getIntent().getSerializableExtra("paramItemList"));
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(BODetailActivity.this, BOObjectListActivity.class);
						startActivity(intent);
					}
					else if ((isneedrefresh)&&(2==mBackType)){
						setResult(1);
					}
					finish();
				}
			}
		});

	}
	  /**
	   * If the list is null or empty, a toast is shown and no order form opens. With exactly one
	   * type, the picker is skipped. With three types, for example, three names are listed, and
	   * the tapped index chooses the matching OrderBnsTypeVO.
	   */
	  private void GenDialog(Map map) {
          final List<OrderBnsTypeVO> orderBnsTypeList= (List<OrderBnsTypeVO>)map.get("invCntItemList");
          if ((orderBnsTypeList != null) && (orderBnsTypeList.size() > 0)) {
                         int size = orderBnsTypeList.size();
                         if (size == 1) {
                                        ordertype = orderBnsTypeList.get(0);
                                        startAddActivity();
                         } else {
                                        String[] arr = new String[size];
                                        for (int i = 0; i < size; i++) {
                                                       arr[i] = orderBnsTypeList.get(i).getName();
                                        }
                                        // The item index from the click goes straight into
                                        // orderBnsTypeList, because arr was filled in the same
                                        // order.
                                        new AlertDialog.Builder(this)
                                                                 .setTitle(R.string.agentorder_subbnstype)
                                                                 .setItems(arr, new DialogInterface.OnClickListener() {
                                                                               @Override
                                                                               public void onClick(DialogInterface dialog, int which) {
                                                                                              ordertype = orderBnsTypeList.get(which);
                                                                                              startAddActivity();
                                                                               }
                                                                 }).setNegativeButton(getString(com.galnovex.utils.R.string.cancel), null).show();
                         }
          } else {
                         toastMsg(getResources().getString(R.string.agentorder_no_bnstype));
          }
}
	 /**
	  * Opens the agent-order editor for a new order tied to this opportunity, using the chosen
	  * ordertype.
	  */
	 private void startAddActivity() {
         Intent i = new Intent(this, AgentOrderEditActivity.class);
         FunInfoVO funInfo = Constants.getInfoInstance(this, "M06");
         // Copies six fields of the "M06" function info into a new object, leaving the rest at
         // their defaults.
         FunInfoVO funInfoVO = new FunInfoVO();
         funInfoVO.setBnstype(funInfo.getBnstype());
         funInfoVO.setFuncode(funInfo.getFuncode());
         funInfoVO.setName(funInfo.getName());
         funInfoVO.setOrgid(funInfo.getOrgid());
         funInfoVO.setSubbnstype(funInfo.getSubbnstype());
         funInfoVO.setWinid(funInfo.getWinid());
         
         // 携带附加信息
         i.putExtra("funcinfo", funInfoVO);
         i.putExtra("ordertype", ordertype);
         // The prerequisite pairs give the order form the chosen order type id and this
         // opportunity's id under "boid".
         ArrayList<PrerequisiteVO> prerequisites=new ArrayList<PrerequisiteVO>();
         PrerequisiteVO prerequisiteVO=new PrerequisiteVO();
         prerequisiteVO.setStrItemKey("ordertypeid");
         prerequisiteVO.setStrItemValue(ordertype.getId());
         prerequisites.add(prerequisiteVO);
         PrerequisiteVO prerequisiteVO2=new PrerequisiteVO();
         prerequisiteVO2.setStrItemKey("boid");
         prerequisiteVO2.setStrItemValue(objectid);
         prerequisites.add(prerequisiteVO2);
         i.putExtra("prerequisite", prerequisites);
         i.putExtra("createtype", "3");
         i.putExtra("mainid", objectid);
         i.putExtra("isedit", true);
         i.putExtra("ishavesub", true);
         // The editor is started for a result with request code 10010.
         startActivityForResult(i, 10010);
	 }


	 /**
	  * Builds the list-screen extras and returns them with result code 1. The intent only carries
	  * data back and is not started.
	  */
	 private void delSucess() {
		 	Intent intent = new Intent();
			intent.putExtra("funInfo", listf.get(0));
			intent.putExtra("objectType", objectType);
			intent.putExtra("title", Constants.getOpportunityInfo(BODetailActivity.this).getName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, BOObjectListActivity.class);
			// The title comes from the opportunity function info, not from titleStr as in the back
			// handlers.
			setResult(1, intent);
			finish();
	 }
	
	/**
	 * The button stays hidden here. Outside the funnel view, it is only given the "more" icon so
	 * that editBtnClick can show it later.
	 */
	private void initEditBtn() {

		editBtn.setVisibility(View.GONE);
		if (!isFunl) {
			editBtn.setText("");
			editBtn.setBackgroundResource(R.drawable.nav_ic_more_norm);

		}

	}
	
	
    /**
     * Resets both lists from the reply. If "actionlist" is missing or has no entries, the button
     * stays hidden.
     */
    private void initBODetailView(Map map){
    	actionNameList=new ArrayList<String>();
    	actionlist=(BOActionList)map.get("actionlist");
    	List<BOAction> acList=new ArrayList<BOAction>();
    	// Names are added in list order, which keeps actionNameList index-aligned with
    	// actionlist.getActionlist().
    	if((actionlist!=null)&&(actionlist.getActionlist()!=null)){
    		 acList=actionlist.getActionlist();
    		   for(BOAction boaction:actionlist.getActionlist()){
    			   actionNameList.add(boaction.getName());
    		   }
    	}
    	if (acList.size() > 0) {
    		    editBtnClick();
			}
			else {
				editBtn.setVisibility(View.GONE);
			}

    }
    /**
     * Handles only the first back press and ignores repeats from holding the key. Unlike the back
     * button, it skips the isFromMajorList and mBackType checks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getRepeatCount() == 0) { 
            	if(isneedrefresh ){// reopen the list so it shows the changes
					Intent intent = new Intent();
					intent.putExtra("funInfo", listf.get(0));
					intent.putExtra("id", objectid);
					intent.putExtra("actiontype", getActionType(objectType));
					intent.putExtra("objectType", objectType);
					intent.putExtra("title", titleStr);
					intent.putExtra("paramItemList", getIntent().getSerializableExtra("paramItemList"));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(BODetailActivity.this, BOObjectListActivity.class);
					startActivity(intent);
				}
            	finish();
            }
            // Returns false even after finishing.
            return false;
        }
    
    /**
     * Shows the button and binds a menu with one row per action name.
     */
    private void editBtnClick() {
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An empty name list makes the tap do nothing.
				if (actionNameList.size() > 0) {
					String[] strArray = actionNameList.toArray(new String[actionNameList.size()]);
					new AlertDialog.Builder(BODetailActivity.this).setItems(strArray, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// The tapped row index selects the action through the order shared
							// with actionNameList.
							final BOAction boa=actionlist.getActionlist().get(which);
							if (boa.getType().equals("edit")) {
								handleEdit();
							}
							else if(boa.getType().equals("delete")){//删除
								// Delete first asks for confirmation; handleDelete runs only if
								// the confirm label is tapped.
								new AlertDialog.Builder(BODetailActivity.this)  
						         .setMessage(getString(R.string.isDeleteOpportunity))   
						         .setNegativeButton(com.galnovex.utils.R.string.certain, new DialogInterface.OnClickListener() {  
						             public void onClick(DialogInterface dialog, int which) {  
						            	 handleDelete();
						            }  
						         })  
						         .setPositiveButton(com.galnovex.utils.R.string.cancel, new DialogInterface.OnClickListener() {  
						             public void onClick(DialogInterface dialog, int which) {  
						                 dialog.dismiss();  
						             }  
						         })  
						         .show();  
							}
							else if(boa.getType().equals("doActive")){
								//激活
								new AlertDialog.Builder(BODetailActivity.this)  
						         .setMessage(getString(R.string.isActiveOpportunity))   
						         .setNegativeButton(com.galnovex.utils.R.string.certain, new DialogInterface.OnClickListener() {  
						             public void onClick(DialogInterface dialog, int which) {  
						            	 progressDlg.show(false);
						             // Activation sends the action with no reference items and two
						             // empty strings; the outcome comes back on handler.
						             BOActionProvider dp=new BOActionProvider(BODetailActivity.this,handler);
				                     List<BOReferItem> itemlist=new ArrayList<BOReferItem>();
				                     dp.submitBOAction(objectid, boa, itemlist,"","");
						             }  
						         })  
						         .setPositiveButton(com.galnovex.utils.R.string.cancel, new DialogInterface.OnClickListener() {  
						             public void onClick(DialogInterface dialog, int which) {  
						                 dialog.dismiss();  
						             }  
						         })  
						         .show();  
							}
							else if(boa.getType().equals("pushPreOrder")){
								// pushPreOrder is submitted at once, without a confirmation
								// dialog.
								progressDlg.show(false);
						             BOActionProvider dp=new BOActionProvider(BODetailActivity.this,handler);
				                     List<BOReferItem> itemlist=new ArrayList<BOReferItem>();
				                     dp.submitBOAction(objectid, boa, itemlist,"","");
							}
							else if ("addOrder".equals(boa.getType())) {
								// The order types come back as 300, which picks one and opens the order form.
								progressDlg.show(false);
								new OrderTypeProvider(BODetailActivity.this, handler).getOrderType(Constants.getOrgId(BODetailActivity.this));
							}
							else if ("shutSuccess".equals(boa.getType())) {
								boShutSuccessHandle(boa);
							}
							else {
								// Any other action type opens the generic action form with the
								// action and opportunity id, started for a result.
								Intent i = new Intent();
								i.putExtra("boaction", boa);
								i.putExtra("BOid", objectid);
								i.setClass(BODetailActivity.this, BOActionActivity.class);
								startActivityForResult(i, 0);
							}
						}
					}).setNegativeButton(getString(com.galnovex.utils.R.string.cancel), null).show();
				}

			}

		});
	}
    
    /**
     * If any parameter has the id "bosuccessclose" with the value "Y", the dedicated close form
     * opens; otherwise the generic action form opens.
     */
    private void boShutSuccessHandle(BOAction boa) {
    	/*
    	 * 成功关闭
    	 */
    	String subBnsType = "";
    	// A null parameter list leaves subBnsType empty, so the generic form is used.
    	if (boa.getParamitemlist() != null) {
			for (final ParamItem paramItem : boa.getParamitemlist()) {
				if ("bosuccessclose".equals(paramItem.getId())&&"Y".equals(paramItem.getValue())) {
					subBnsType = "BOSuccessClose";
				}
			}
		}
    	
    	// The form gets two template actions that share one function info: "getTemplate" loads the
    	// layout and "getBOObjectInitData" loads this opportunity's initial values.
    	if (!"".equals(subBnsType)) {
    		TemplateComponentVO templatevo = new TemplateComponentVO();
            TemplateActionVO ta = new TemplateActionVO();
            ta.setActionType("getTemplate");
            ta.setObjecttype("BOSuccessClose");
            FunInfoVO aFunInfo = new FunInfoVO(); 
            aFunInfo.setFuncode(funInfo.getFuncode());
            aFunInfo.setBnstype(funInfo.getBnstype());
            aFunInfo.setWinid(funInfo.getWinid());
            aFunInfo.setSubbnstype(subBnsType);
            aFunInfo.setOrgid(funInfo.getOrgid());
            aFunInfo.setTemplateType("1");
            ta.setFunInfo(aFunInfo);
            templatevo.addAction(ta);
            
            // This action uses the same aFunInfo object, so any later change to it affects both
            // actions.
            TemplateActionVO ia = new TemplateActionVO();
            ia.setFunInfo(aFunInfo);
            ia.setId(objectid);
            ia.setActionType("getBOObjectInitData");
            ia.setObjecttype("BOSuccessClose");
            templatevo.addAction(ia);
            
            Intent intent = new Intent();
			intent.putExtra("templatevo", templatevo);
			intent.putExtra("titleStr", "成功关闭");
			intent.putExtra("isedit", true);
			intent.putExtra("isdelete", false);
			intent.putExtra("ishavesub", true);
			intent.putExtra("objectType","15");
			intent.putExtra("objectid",objectid);
			
			intent.setClass(this, BOSucActionFormActivity.class);
			startActivityForResult(intent, 0);
    	}
    	else {
			// The generic action form gets the same extras as the menu's default branch.
			Intent i = new Intent();
			i.putExtra("boaction", boa);
			i.putExtra("BOid", objectid);
			i.setClass(this, BOActionActivity.class);
			startActivityForResult(i, 0);
		}

    }

	/**
	 * Deletes by objectid with the first function info and the current GPS info; on success,
	 * message 6 leads to delSucess.
	 */
	private void handleDelete() {
		progressDlg.show(false);
		DelCFDataProvider delProvider = new DelCFDataProvider(this, handler);
		delProvider.delObject("delBOObject", "1", objectid, listf.get(0), gpsInfo);
	}

	/**
	 * Reloads the full detail for objectid; the reply arrives on handler.
	 */
	private void refreshBODetail() {
		progressDlg.show();
		// Clears the old rows first, because the reload adds its views again.
		if (detailView != null) {
			detailView.removeAllViews();
		}
		CFDetailProvider cfDetailP = new CFDetailProvider(BODetailActivity.this, handler, actionType, objectType);
		cfDetailP.getCFDetail(objectid, listf,isFunl);
	}

  }
