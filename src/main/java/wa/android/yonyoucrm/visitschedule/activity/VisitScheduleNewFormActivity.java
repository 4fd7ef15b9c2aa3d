/*
 * Extends the customer creation form for visit-schedule objects of type 10, mapping that type to
 * its own detail, save and delete actions and passing every other type to the parent. After a new
 * type-10 record is saved with vdef4 set to Y, it looks up the CA340020 function, asks
 * SubBnsTypeProvider for business types, and the handler's reply leads, directly or through a
 * choice dialog, to jumpToAssistAdd. That method opens a type-9 assist-order form and closes this
 * one. In all other cases the saved id and plan start date go back to the caller.
 */
package wa.android.yonyoucrm.visitschedule.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.SaveCFVOSuc;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.libs.commonform.view.CFTextAreaView;
import wa.android.crm.commonform.view.refer.CFReferView;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.object.data.SubBnsTypeListVO;
import wa.android.crm.object.data.SubBnsTypeVO;
import wa.android.crm.object.dataprovider.SubBnsTypeProvider;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.MainBoardActivity;
import wa.android.yonyoucrm.utils.ToastUtil;
import wa.android.yonyoucrm.visitschedule.provider.POPSACustomerRelateInfoStatusProvider;
import wa.android.yonyoucrm.visitschedule.vo.LocationVO;

public class VisitScheduleNewFormActivity extends CustomerNewFormActivity
{
	// 保存添加/编辑 拜访计划数据记录
	private static final String SAVE_POPSASCHEDULE_DATA = "submitPOPSAScheduleData";
	// 获取单个拜访计划详细信息（编辑时使用）
	private static final String GET_POPSASCHEDULE_DETAIL = "getPOPSAScheduleDetail";
	//助销的活动信息
	private FuncVO assistFunc;
	/**
	 * After the parent has built the form, a currentdate extra becomes the default of the
	 * planstarttime header field; without it the field keeps the parent's default.
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();
		String currentdate = this.getIntent().getStringExtra("currentdate");
		if (currentdate != null)
		{
			AbsCommonFormView startdate = commonForm.getHeaderGroupView().findViewByItemKey("planstarttime");
			startdate.setDefaultValue("", currentdate);
		}
	}
	
	@Override
	protected String getSaveActionType(String objectType)
	{
		String objListActionType = "";
		// objectType must be a numeric string, or Integer.valueOf throws NumberFormatException;
		// for example "10" yields submitPOPSAScheduleData, while "3" gets whatever the parent
		// returns.
		switch (Integer.valueOf(objectType))
		{
		case 10:
			objListActionType = SAVE_POPSASCHEDULE_DATA;
			break;
			
		default:
			objListActionType = super.getSaveActionType(objectType);
		}
		return objListActionType;
	}
	/**
	 * 获取业务类型
	 */
	private void updateSubType(Map map)
	{
		SubBnsTypeListVO mlbv = (SubBnsTypeListVO) map.get("subbnstypelist");
		
		// A missing entry, a null list or an empty list all end in the no-business-type toast with
		// no navigation.
		if (mlbv != null && mlbv.getList() != null && mlbv.getList().size() > 0)
		{
			final List<SubBnsTypeVO> list = mlbv.getList();
			int size = list.size();
			if (size == 1)
			{
			    // 只有一项业务类型时，直接进入编辑列表界面
				String subbnstype = list.get(0).getId();
				funInfo.setSubbnstype(subbnstype);
				jumpToAssistAdd();
			}
			else
			{
			    // 有多个业务类型时，用户选择后进入列表界面
				String[] arr = new String[size];
				// Dialog rows follow list order, so the clicked index in onClick maps back to the
				// same SubBnsTypeVO.
				for (int i = 0; i < size; i++)
				{
					arr[i] = list.get(i).getName();
				}
				
				new AlertDialog.Builder(this).setTitle(R.string.pub_obj_subbnstype)
						.setItems(arr, new DialogInterface.OnClickListener()
						{
							
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								String subbnstype = list.get(which).getId();
								funInfo.setSubbnstype(subbnstype);
								jumpToAssistAdd();
							}
						}).setNegativeButton(getString(R.string.cancel), null)
						.show();
			}
		}
		else
		{
			toastMsg(this.getResources().getString(R.string.getNoBusinessType));
		}
	}
	
	@Override
	protected String[] getActionType(String objectType)
	{
		// Index 0 holds the detail action and index 1 the save action; type 10 fills both with the
		// schedule actions, other types take the parent's pair.
		String[] objListActionType = { "", "" };
		switch (Integer.valueOf(objectType))
		{
		case 10:
			objListActionType[0] = GET_POPSASCHEDULE_DETAIL;
			objListActionType[1] = SAVE_POPSASCHEDULE_DATA;
			break;
		default:
			objListActionType = super.getActionType(objectType);
		}
		return objListActionType;
	}
	
	@Override
	protected String getDelActionType(String objectType)
	{
		String objListActionType = "";
		switch (Integer.valueOf(objectType))
		{
		// Type 10 routes deletion through submitScheduleAction; other types use the parent's
		// delete action.
		case 10:
			objListActionType = "submitScheduleAction";
			break;
		default:
			objListActionType = super.getDelActionType(objectType);
		}
		return objListActionType;
	}
	
	@Override
	protected void saveSucess(Map<?, ?> map)
	{
		// The parent's handling runs first; this override then picks the next screen from the
		// saveformdata entry.
		super.saveSucess(map);
		SaveCFVOSuc data = (SaveCFVOSuc) map
				.get("saveformdata");
		if (data != null)
		{
			String objectid = data.getId();
			Intent intent = new Intent();
			// An edit only returns the saved id under objectid with RESULT_OK and stops, so the
			// type-specific branches below run only for new records.
			if (isedit)
			{
				intent.putExtra("objectid", objectid);
				this.setResult(Activity.RESULT_OK, intent);
				finish();
				return;
			}
			else
			{
				ArrayList<FunInfoVO> funinfoList = new ArrayList<FunInfoVO>();
				funinfoList.add(funInfo);
				intent.putExtra("funinfo", funinfoList);
				intent.putExtra("id", objectid);
				intent.putExtra("title", titleStr);
				intent.putExtra("actiontype", getActionType(objectType));
				intent.putExtra("objectType",objectType);
			}
			switch (Integer.valueOf(objectType))
			{
				case 10:
					intent.putExtra("funInfo", funInfo);
					AbsCommonFormView vdef4 = commonForm.getHeaderGroupView()
							.findViewByItemKey("vdef4");
					// The assist path runs only when the vdef4 field exists and its value is
					// exactly Y; a missing field, a missing value or any other value returns the
					// plan start date and closes the form.
					if(vdef4==null||vdef4.getValue()==null||(!"Y".equals(vdef4.getValue().getValue())))
					{
						intent.putExtra(
								"date",
								commonForm.getHeaderGroupView().findViewByItemKey(
										"planstarttime").getValue().getValue());
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					else
					{
						// Cleared first so a function found by an earlier save cannot survive a
						// lookup that finds nothing this time.
						assistFunc = null;
						List<FuncVO> cfolist = FuncVO.getFuncList("bottom_bar", this);
						// The labelled break leaves both loops as soon as CA340020 is found inside
						// the first CA34 group of the bottom bar.
						jump: for (FuncVO cfovo : cfolist)
						{
							
							if ("CA34".equals(cfovo.getCode()))
							{
								List<FuncVO> flist = cfovo.getChildList();
								for (FuncVO func : flist)
								{
									if ("CA340020".equals(func.getCode()))
									{
										assistFunc = func;
										break jump;
									}
								}
								// 只查找第一个 CA34 分组
								break;
							}
						}
						// When the bottom bar has no match, a flat search of the main list is
						// tried.
						if(assistFunc==null)
						{
							List<FuncVO> fList = FuncVO.getFuncList("main_list", this);
							for (FuncVO func : fList)
							{
								if ("CA340020".equals(func.getCode()))
								{
									assistFunc = func;
									break;
								}
							}
						}
						if(assistFunc!=null)
						{
							// The reply arrives as message 1 on visitScheduleHandler and continues
							// in updateSubType; returning here keeps this activity open until
							// then.
							SubBnsTypeProvider subProvider = new SubBnsTypeProvider(this,visitScheduleHandler);
							subProvider.getSubBnsType(funInfo.getOrgid(), assistFunc.getCode(), assistFunc.getBnstype(), assistFunc.getwInid(), "AssistOrder");
							return;
						}
						else
						{
							intent.putExtra(
									"date",
									commonForm.getHeaderGroupView().findViewByItemKey(
											"planstarttime").getValue().getValue());
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
					break;
				default:
					setResult(Activity.RESULT_OK, intent);
					finish();
			}
		}
		else
		{
			// A reply without saveformdata closes the form with result code 1 instead of
			// RESULT_OK.
			setResult(1);
			finish();
		}
	}
	/**
	 * Needs assistFunc already set by saveSucess, because its code, bnstype and window id are
	 * copied into funInfo; objectid, cusData and contactData come from the parent form.
	 */
	private void jumpToAssistAdd()
	{
		Intent intent = new Intent();
		intent.putExtra("funInfo", funInfo);
		intent.putExtra(
				"date",
				commonForm.getHeaderGroupView().findViewByItemKey(
						"planstarttime").getValue().getValue());
		ArrayList<FunInfoVO> funinfoList = new ArrayList<FunInfoVO>();
		funinfoList.add(funInfo);
		intent.putExtra("funinfo", funinfoList);
		intent.putExtra("id", objectid);
		intent.putExtra("actiontype", getActionType(objectType));
		intent.putExtra("objectType",objectType);
		// Customer and contact refer values are read from the header only when not already held,
		// and the casts expect those keys to hold CFReferView items.
		if (cusData == null)
			cusData = ((CFReferView) commonForm.getHeaderGroupView()
					.findViewByItemKey("pk_account_vname")).getReferForJump();
		intent.putExtra("cusvalue", cusData);
		if (contactData == null)
			contactData = ((CFReferView) commonForm.getHeaderGroupView()
					.findViewByItemKey("pk_contact_vname")).getReferForJump();
		intent.putExtra("contactvalue", contactData);
		intent.putExtra(
				"purpose",
				((CFTextAreaView) commonForm.getHeaderGroupView().findViewByItemKey(
						"visitpurpose")).getValue().getValue());
		intent.putExtra("isfromvisit", true);
		
		// The template carries two actions in order: the assist-order template request, then the
		// init-data request with an empty id; between them funInfo is switched to template type 1
		// and to the assist function's code, bnstype and window id.
		TemplateComponentVO templatevo = new TemplateComponentVO();
		TemplateActionVO ta = new TemplateActionVO();
		ta.setActionType("getAssistOrderTemplate");
		ta.setObjecttype("AssistOrder");
		ta.setFunInfo(funInfo);
		funInfo.setTemplateType("1");
		funInfo.setFuncode(assistFunc.getCode());
		funInfo.setBnstype(assistFunc.getBnstype());
		funInfo.setWinid(assistFunc.getwInid());
		
		templatevo.addAction(ta);
		
		TemplateActionVO ia = new TemplateActionVO();
		ia.setFunInfo(funInfo);
		ia.setId("");
		ia.setActionType("getAssistOrderObjectInitData");
		templatevo.addAction(ia);
		
		intent.putExtra("templatevo", templatevo);
		intent.putExtra("isedit", false);
		intent.putExtra("objectid", "");
		intent.putExtra("objectType", "9");
		intent.putExtra("titleStr", assistFunc.getName());
		intent.setClass(this, CustomerNewFormActivity.class);
		// Request code 0x220; this form then reports RESULT_OK with the same intent and finishes.
		startActivityForResult(intent, 0x220);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
	@Override
	protected void delSucess()
	{
		// Deletion clears the back stack down to MainBoardActivity with the delPOPSASchedule flag
		// set, finishing this form before the start call.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("delPOPSASchedule", true);
		intent.setClass(this, MainBoardActivity.class);
		this.finish();
		this.startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 requests the customer's related-info status only when the template
		// parameter isCheckCustomerInfo is Y, using the refervalueCustomer object if present and
		// otherwise the refervalue archive; when neither is present nothing is requested.
		switch (resultCode)
		{
		case 3:		
			boolean bHasStatus = false;
			List<ParamItem> paramitemlist = templateVO.getParamitemlist();
			if(paramitemlist!=null)
			{
			 for(ParamItem paramitem : paramitemlist){
				 if(paramitem.getId().equals("isCheckCustomerInfo") && paramitem.getValue().equals("Y")){
					 bHasStatus = true;
					 break;
				 }
			 }
			}
			if(bHasStatus){
				MajorObjectVO majorObjectVO=(MajorObjectVO) data.getSerializableExtra("refervalueCustomer");
				if(majorObjectVO!=null){
					POPSACustomerRelateInfoStatusProvider provider = new POPSACustomerRelateInfoStatusProvider(this,visitScheduleHandler);
					provider.getPOPSACustomerRelateInfoStatus(majorObjectVO.getId(), funInfo,null);
				}else{
					 ArchiveVO archive = (ArchiveVO) data.getSerializableExtra("refervalue");
					 if (archive != null) {
						 POPSACustomerRelateInfoStatusProvider provider = new POPSACustomerRelateInfoStatusProvider(this,visitScheduleHandler);
						 provider.getPOPSACustomerRelateInfoStatus(archive.getId(), funInfo,null);
					 }
				}
			}
			break;
		// Result code 0x220 closes this form with RESULT_OK, passing back the intent it was
		// launched with.
		case 0x220:
				setResult(Activity.RESULT_OK, this.getIntent());
				finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Message 1 carries the business-type list. Message 111 carries a refreshed customer location,
	 * and its description is shown as a toast. Refusals are shown as the form shows its own.
	 */
	private Handler visitScheduleHandler = new Handler()
	{
		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
				{
					// The map holds the subbnstypelist entry, which updateSubType turns into a
					// direct jump or a choice dialog before the progress dialog is dismissed.
					Map map = (Map) msg.obj;
					updateSubType(map);
					VisitScheduleNewFormActivity.this.progressDlg.dismiss();
					break;
				}
				//重新获取客户地址
				case 111:
				{
					Map map = (Map) msg.obj;
					// A null map is ignored, so nothing is shown when the provider sends no data.
					if(map!=null)
					{
						LocationVO location = (LocationVO)map.get("location");
						ToastUtil.toast(VisitScheduleNewFormActivity.this, location.getInfoDescribe());
						
					}
				}
					break;
				default:
					// The providers' refusals (0 with the text; 4, 5 and -10 as the form's own) are shown.
					if (msg.obj instanceof String) toastMsg((String) msg.obj); else handle(msg);
					break;
			}
		}
		
	};
}
