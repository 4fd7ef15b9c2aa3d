/*
 * Shows a common-form screen for a visit work item and relays provider results through one Handler
 * whose callback is this activity. On create it either restores a locally stored draft, whose file
 * path comes in the intent, or reads parameters from intent extras and asks the subclass to load
 * the template from the server. Server replies arrive in handleMessage by message code, which
 * fills the form, shows errors, or finishes after save or delete. The user can also save a draft
 * locally, which is stored in the cache under a key built from id, object name and function code,
 * and removed again after a successful save or delete.
 */
package wa.android.libs.commonform.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.PreferencesUtil;
import wa.android.localstorage.CacheUtils;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.localstorage.StorageVO;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.ElementViewFactory;
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.data.BodyLineVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.SaveCFVOSuc;
import wa.android.crm.commonform.data.SaveParaData;
import wa.android.libs.commonform.data.TemplateVO;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.SubmitObjectActionProvider;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.crm.commonform.view.refer.CFReferView;
import wa.android.libs.groupview.WAPanelView;

public abstract class VisitCommonFormBaseActivity extends CommonFormActivity implements Handler.Callback{

	/**
	 * Created by the subclass in getData; the base class never reads it.
	 */
	protected BaseTempInitDataProvider baseProvider;
	/**
	 * Event id, taken from the draft or from the "id" extra; it becomes the main id of the save
	 * parameters and the first part of the draft cache key.
	 */
	protected String id;
	protected Button saveButton;
	protected Button deleteBtn;
	protected SaveParaData saveParaData;
	/**
	 * Cache entry passed in when an existing draft is reopened; its description list supplies the
	 * title, and it is the entry deleted after a successful save or delete.
	 */
	DataItem dataItem;
	protected StorageVO storageVO;
	/**
	 * Only set from the "isdelete" extra, so a restored draft never shows a delete button.
	 */
	public boolean hasDelButton = false;
	/**
	 * Reply map kept from message 48 until the save completes, so the success path reports that
	 * map rather than the later approval reply.
	 */
	protected Map<?, ?> iRetBillIdMap = null;
	private String nodename;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		Intent intent = getIntent();
		// Without a path the draft stays null and the form is built from intent extras instead.
		String dataPath = intent.getStringExtra(LocalStorageUtil.INTENT_PARMAS);
		dataItem = (DataItem) intent.getSerializableExtra(LocalStorageUtil.INTENT_PARMAS_CALLBACKDATA);
		if (dataPath == null) {
			storageVO = null;
		} else {
			storageVO = (StorageVO) LocalStorageUtil.ReadTxtFile(VisitCommonFormBaseActivity.this, new File(dataPath));
		}
		// Restoring a draft: all form state comes from the stored object, so no server request is
		// made below.
		if (storageVO != null) {
			funInfo = storageVO.getFunInfoVO();
			rl_funInfo = storageVO.getRl_funInfo();
			objectType = storageVO.getObjecttype();
			objectname = storageVO.getWorkitemname();
			hasAddButton = storageVO.getIshavesub();
			id = objectid = storageVO.getEventid();
			setGpsInfo(storageVO.getGpsInfoVO());
			templateVO = storageVO.getTemplate();
		}else{
			// Fresh open: funinfo is required; without it the method returns here and none of the
			// views, listeners or data loading below are set up.
			funInfo = (FunInfoVO) getIntent().getSerializableExtra("funinfo");
			rl_funInfo = (FunInfoVO) getIntent().getSerializableExtra("rl_funinfo");
			objectType = getIntent().getStringExtra("type");
			objectname = getIntent().getStringExtra("objectname");
			hasDelButton = getIntent().getBooleanExtra("isdelete", false);
			id = getIntent().getStringExtra("id");
			objectid = id;
			if (funInfo == null) {
				toastError("参数funinfo错误");
				return;
			}
		}
		initViews();
		addSubmitListener();
	
		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert(VisitCommonFormBaseActivity.this);
            }
        });
		
		saveParaData = new SaveParaData();
		saveParaData.setActiontype("saveWorkItemData");
		saveParaData.setClientid("1");
		List<FunInfoVO> list = new ArrayList<FunInfoVO>();
		list.add(funInfo);
		List<FunInfoVO> list_rl = new ArrayList<FunInfoVO>();
		list_rl.add(rl_funInfo);
		saveParaData.setMainfuninfo(list_rl);
		saveParaData.setMainid(id);
		saveParaData.setSubmittype("1");
		nodename = getIntent().getStringExtra("name");
		// For a reopened draft, index 1 of the description list is the title that tempsave stored
		// there.
		title.setText(dataItem == null ? getIntent().getStringExtra("title"): (String) dataItem.getDescData().get(1));
		// A fresh form is filled later when the template arrives as message 3; a draft renders its
		// stored template at once and then restores the values.
		if (storageVO == null) {
			initData();
			getData();
		} else {
			commonForm.initContent(templateVO, new ElementViewFactory(this));
			initdata();
			addBlankView(commonForm);
			addSaveButton(commonForm);
		}
		// 增加条码扫描
		if (("1".equals(objectType) || "3".equals(objectType)) && PreferencesUtil.readPreference(this, "cardscanflag").equals("Y") && !isedit)
			addCardScanListener();
	}
	
	/**
	 * Implementations start the template request; the reply comes back through handleMessage.
	 */
	public abstract void getData();

	public abstract void submit();
	public abstract void delete();
	/**
	 * Sends the object for approval, using the objectid that message 48 may have replaced with the
	 * saved bill id.
	 */
	private void dosubmit() {
		progressDlg.show(false);
		final SubmitObjectActionProvider submit = new SubmitObjectActionProvider(this, handler);
		submit.submitObjectAction(clientId, objectType, "approval", objectid, getGpsInfo(), funInfo);
	}
	private void updateFomulaItem(Map<?, ?> fomulamap) {
	}

	/**
	 * Restores draft values. It first adds one body line per stored body row, so the body group
	 * and line lists match bodyData by index; head groups and lines are filled by index from
	 * headData, which must hold at least as many entries.
	 */
	private void initdata() {
		List bodyData = storageVO.bodyData;
		List headData = storageVO.headData;
		
		int i;
		for (i = 0; i <  bodyData.size(); i++) {
			commonForm.initOneBodyLine(commonForm.getChildCount() - 1);
		}
		
		List<CommonFormGroupView>  headGroupList = commonForm.getHeaderGroupList();
		List<CommonFormGroupView>  bodyGroupList = commonForm.getBodyGroupViewList();
		List<BodyLineVO> headList = commonForm.getHeadLineList();
		List<BodyLineVO> bodyList = commonForm.getBodyLineList();
		for (i = 0; i < headGroupList.size(); i++) {
			headGroupList.get(i).setValues((Map) headData.get(i));
			// For this object the otherdevicetype field is editable only when the chosen device
			// type reference has the fixed id; any other choice clears and locks it.
			if(TextUtils.equals("CustomerEquipment", objectname)){
				CFReferView refname = (CFReferView) headGroupList.get(i).findViewByItemKey("devicetype_refname");
				AbsCommonFormView otherdevicetype = headGroupList.get(i).findViewByItemKey("otherdevicetype");
				if(refname != null && refname.getRefer() != null && otherdevicetype != null) {
					if ("11111111111111111111".equals(refname.getRefer().getId())) {
						otherdevicetype.setEdited(true);
					} else {
						otherdevicetype.setDefaultValue("", "");
						otherdevicetype.setEdited(false);
					}
				}
			}
			// Same rule for competitor_name and def20, with its own fixed id.
			if(TextUtils.equals("CompeteOrder", objectname)){
				CFReferView refname = (CFReferView) headGroupList.get(i).findViewByItemKey("competitor_name");
				AbsCommonFormView otherdevicetype = headGroupList.get(i).findViewByItemKey("def20");
				if(refname != null && refname.getRefer() != null && otherdevicetype != null) {
					if ("11111111111111111112".equals(refname.getRefer().getId())) {
						otherdevicetype.setEdited(true);
					} else {
						otherdevicetype.setDefaultValue("", "");
						otherdevicetype.setEdited(false);
					}
				}
			}

		}
		for (i = 0; i < bodyGroupList.size(); i++) {
			bodyGroupList.get(i).setValues((Map) bodyData.get(i));
			// Same rule per body row for pk_cptprod_name and def19.
			if(TextUtils.equals("CompeteOrder", objectname)){
				CFReferView refname = (CFReferView) bodyGroupList.get(i).findViewByItemKey("pk_cptprod_name");
				AbsCommonFormView otherdevicetype = bodyGroupList.get(i).findViewByItemKey("def19");
				if(refname != null && refname.getRefer() != null && otherdevicetype != null) {
					if ("11111111111111111113".equals(refname.getRefer().getId())) {
						otherdevicetype.setEdited(true);
					} else {
						otherdevicetype.setDefaultValue("", "");
						otherdevicetype.setEdited(false);
					}
				}
			}

		}
		for (i = 0; i < headList.size(); i++) {
			headList.get(i).setData((Map) headData.get(i));
		}
		for (i = 0; i < bodyList.size(); i++) {
			bodyList.get(i).setData((Map) bodyData.get(i));
		}
		// Formulas run after every value is restored, so computed fields reflect the stored data.
		expression();
	}

	/**
	 * 对表头和表体的各分组执行本地公式计算
	 */
	private void expression() {
		int i;
		for (i = 0; i < commonForm.getHeaderGroupList().size(); i++) {
			commonForm.getHeaderGroupList().get(i).localFormular();
		}
		for (i = 0; i < commonForm.getBodyGroupViewList().size(); i++) {
			commonForm.getBodyGroupViewList().get(i).localFormular();
		}

	}

	/**
	 * 添加提交监听事件
	 */
	private void addSubmitListener() {
		submitButton.setText(R.string.submitstate);
		submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first tap while a field has focus only moves focus to the button and hides the
                // keyboard; the user must tap again to submit.
                if (commonForm.getFocusedChild() != null) {
                    commonForm.getFocusedChild().clearFocus();
                    v.requestFocus();
                    v.requestFocusFromTouch();
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(commonForm.getWindowToken(), 0);
                } else {
                    submit();
                }
            }
        });
	}

	/**
	 * Back-button prompt: the neutral button submits, the negative button closes the activity
	 * without saving, and the positive button only dismisses the dialog.
	 */
	private void alert(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.alter_title));
		builder.setNeutralButton(getString(R.string.submittijiao), new DialogInterface.OnClickListener() {
           @Override
            public void onClick(DialogInterface dialog, int which) {
        	   submit();
            }
        });
		builder.setNegativeButton(getString(R.string.alter_confirm_cancel), new DialogInterface.OnClickListener() {
		           @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
		builder.setPositiveButton(getString(R.string.alter_not_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
		builder.create().show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -10: // 网络错误
			toastMsg(getResources().getString(R.string.net_error));
			// Outside edit mode the user is offered a local draft save so the input is not lost.
			if (!isedit) {
				openTempSaveDialog();
			}
			progressDlg.dismiss();
			break;
		case 2: // 保存成功
			try {
				Map<?,?> map = (Map<?, ?>) msg.obj;
				// When message 48 stored a reply first, that map is reported and then cleared, so
				// it is used only once.
				if (iRetBillIdMap != null && !iRetBillIdMap.isEmpty()) {
					saveSucess(iRetBillIdMap);
					iRetBillIdMap = null;
				}else{
					saveSucess(map);
				}
				toastMsg("操作成功");
				// -1 is Activity.RESULT_OK, unless saveSucess has finished with its own result.
				if (!isFinishing()) {
					setResult(-1);
				}
				// 清除缓存
				finish();
				// finish() does not stop this method, so the draft entry is still deleted here
				// when the form came from a draft.
				if(storageVO!=null){
					LocalStorageUtil.deleteVO(VisitCommonFormBaseActivity.this,dataItem);
				}
				progressDlg.dismiss();
			} catch (Exception e) {
				Log.e("Exception meg: ", e.getMessage());
			}
			break;

		case 3: // 初始化数据
			// Template reply: the delete button is added before the temp-save button, and edit
			// mode gets no temp-save button.
			templateVO = (TemplateVO) msg.obj;
			updateUI();
			if (hasDelButton) {
				addDelButton(commonForm);
			}
			if (!isedit) {
				addSaveButton(commonForm);
			}
			//客户设备需求
			if(TextUtils.equals("CustomerEquipment", objectname)){
				for (int i = 0; i < commonForm.getHeaderGroupList().size(); i++) {
					AbsCommonFormView otherdevicetype = commonForm.getHeaderGroupList().get(i).findViewByItemKey("otherdevicetype");
					if(otherdevicetype != null) {
						otherdevicetype.setEdited(false);
					}
				}
			}
			if(TextUtils.equals("CompeteOrder", objectname)){
				for (int i = 0; i < commonForm.getHeaderGroupList().size(); i++) {
					AbsCommonFormView otherdevicetype = commonForm.getHeaderGroupList().get(i).findViewByItemKey("def20");
					if(otherdevicetype != null) {
						otherdevicetype.setEdited(false);
					}
				}
				for (int i = 0; i < commonForm.getBodyGroupViewList().size(); i++) {
					AbsCommonFormView otherdevicetype = commonForm.getBodyGroupViewList().get(i).findViewByItemKey("def19");
					if(otherdevicetype != null) {
						otherdevicetype.setEdited(false);
					}
				}
			}
			progressDlg.dismiss();
			break;

		case 0: // 参照的返回状态
			Map<?,?> map = (Map<?, ?>) msg.obj;
			updateReferTo(map);
			progressDlg.dismiss();
			break;
		case 4: // 参照的返回状态 error
			Map<?,?> mapforerror = (Map<?, ?>) msg.obj;
			// Shows the first server message, then still applies the returned map to the reference
			// fields.
			toastMsg((String) ((ExceptionEncapsulationVO)mapforerror.get("exception")).getMessageList().get(0));
			updateReferTo(mapforerror);
			progressDlg.dismiss();
			break;
		case 5:
			Map<?,?> mapforflag = (Map<?, ?>) msg.obj;
			// Shows the first flag message; the no-data view is shown only if no save parameters
			// exist.
			toastMsg((String) ((ExceptionEncapsulationVO)mapforflag.get("flagexception")).getFlagmessageList().get(0));
			if (saveParaData == null) {
				showNODataView();
			}
			progressDlg.dismiss();
			break;
		case 8:
			Map<?,?> flag = (Map<?, ?>) msg.obj;
			toastMsg((String) ((ExceptionEncapsulationVO)flag.get("flagexception")).getFlagmessageList().get(0));
			progressDlg.dismiss();
			break;

		case 6: 
			Map<?,?> fomulamap = (Map<?, ?>) msg.obj;
			updateFomulaItem(fomulamap);
			progressDlg.dismiss();
			break;

		case 7:{ // 旧数据的处理
			Map<?,?> map2 = (Map<?, ?>) msg.obj;
			updateCell(map2);
			progressDlg.dismiss();
			break;
		}
		case 11: //错误加提示
			Map<?,?> errormap = (Map<?, ?>) msg.obj;
			toastMsg((String) ((ExceptionEncapsulationVO)errormap.get("exception")).getMessageList().get(0));
			progressDlg.dismiss();
			break;
		// Delete succeeded: drops any draft and returns result code 17.
		case 119:
			if(storageVO!=null){
				LocalStorageUtil.deleteVO(this,dataItem);
			}
			toastMsg("删除成功");
			setResult(17);
			finish();
			progressDlg.dismiss();
			break;
		// The save returned a description: the user either sends the saved bill for approval,
		// whose success arrives as message 2, or stops after saving.
		case 48:
			progressDlg.dismiss();
			Map<?,?> mapid = (Map<?,?>)msg.obj;
			iRetBillIdMap = mapid;
			SaveCFVOSuc data = (SaveCFVOSuc)mapid.get("saverelatedata");
			if(data != null) {
				objectid = data.getId();
			}
			new AlertDialog.Builder(this)
			.setTitle("提示")		
			.setMessage((String)mapid.get("desc"))
			.setPositiveButton("提交审批", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dosubmit();
				}
			})
			.setNegativeButton("仅保存", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Completes the same way as message 2, using the stored reply map.
					saveSucess(iRetBillIdMap);
					toastMsg("操作成功");
					setResult(-1);
					// 清除缓存
					finish();
					if(storageVO!=null){
						LocalStorageUtil.deleteVO(VisitCommonFormBaseActivity.this, dataItem);
					}
					progressDlg.dismiss();
				}
			})
			.show();
			break;
		}
		return false;
	}

	private void addSaveButton(CommonFormLayout commonForm) {
		saveButton = new Button(this);
		saveButton.setBackgroundColor(Color.parseColor("#f7b517"));
		saveButton.setTextColor(Color.WHITE);
		saveButton.setText("暂存");
		saveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		saveButton.setTag("tempsave");
		// Height is 48 dp converted to pixels, for example 96 px at density 2.0; a blank view
		// follows the button as spacing.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * getResources()
						.getDisplayMetrics().density));
		saveButton.setLayoutParams(params);
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempsave();
			}

		});
		saveButton.setVisibility(View.VISIBLE);
		commonForm.addView(saveButton);
		addBlankView(commonForm);

	}

	/**
	 * 暂存
	 */
	public void tempsave() {
		// Snapshots template, parameters and current field values into a new draft object.
		storageVO = new StorageVO();
		storageVO.setTemplate(templateVO);
		storageVO.setEventid(id);
		storageVO.setWorkitemname(objectname);
		storageVO.setObjecttype(objectType);
		storageVO.setIsedit(isedit);
		storageVO.setIshavesub(ishavesub);
		storageVO.setFunInfoVO(funInfo);
		storageVO.setRl_funInfo(rl_funInfo);
		storageVO.setGpsInfoVO(gpsInfo);
		commonForm.getStorageData(storageVO);
		List<String> descList=null;
		// A new draft gets a description of current time, title and customer name (index 1 is read
		// back as the title); a reopened draft reuses its description, so it keeps the same entry.
		if(dataItem==null){
			descList = new ArrayList<String>();
			descList.add(CacheUtils.getCurTime());
			descList.add(title.getText().toString());
			descList.add(getIntent().getStringExtra("cusname"));
			
		}else {
			descList = dataItem.getDescData();
		}
		// For example id "E1", object name "Visit" and function code "F" give the key
		// "E1_Visit_F", so a later draft of the same form replaces this one.
		String key = id +"_"+objectname+"_"+funInfo.getFuncode();
		CacheUtils.storeDataWithoutCertain(VisitCommonFormBaseActivity.this,storageVO,descList ,
				WorkItemCommonFormActivity.class,key);
		finish();

	}
	protected void openTempSaveDialog() {
		// The button labelled confirm is wired as negative and saves the draft; the one labelled
		// cancel only closes the dialog.
		new AlertDialog.Builder(this).setMessage("网络信号不好，是否暂存?")
				.setNegativeButton("确定", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tempsave();
						dialog.dismiss();
					}
				}).setPositiveButton("取消", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Builds a full-width red delete button that calls the subclass delete, followed by a blank
	 * spacer view.
	 */
	public void addDelButton(WAPanelView detailView) {

		deleteBtn = new Button(this);
		deleteBtn.setBackgroundResource(R.drawable.button_red_selector);
		deleteBtn.setTextColor(Color.WHITE);
		deleteBtn.setText(getResources().getString(R.string.delete));
		deleteBtn.setTag("del");
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * getResources()
						.getDisplayMetrics().density));
		deleteBtn.setLayoutParams(params);
		deleteBtn.setGravity(Gravity.CENTER);
		deleteBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}

		});
		deleteBtn.setVisibility(View.VISIBLE);
		detailView.addView(deleteBtn);
		addBlankView(detailView);

	}

}
