/*
 * Builds and drives a template-based data-entry form: updateUI lays out the TemplateVO through
 * CommonFormLayout, and the rest of the class reacts to field edits, picker results and server
 * answers. Pickers for refers, enums and addresses are launched with the requesting view's id as
 * the request code, so onActivityResult can find that view again and hand it the result. Changes
 * to one field travel to the server through providers built on handler, and the related values
 * that come back are written into matching header or body views by item key. The fields isheader,
 * bodyLineView and linelist are set before each related-value request and read when its answer is
 * applied. initViews has to run before updateUI, submit or any request, because they all use
 * commonForm and progressDlg.
 */
package wa.android.crm.commonform.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.dialog.LoadingDialog;
import wa.android.common.network.WAParValueVO;
import wa.android.common.utils.Base64;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.ElementViewFactory;
import wa.android.crm.commonform.data.AddressVO;
import wa.android.crm.commonform.data.BatchRelatedValue;
import wa.android.libs.commonform.data.CFSaveDataRequester;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.crm.commonform.data.ComputeVO;
import wa.android.crm.commonform.data.MultiBatchRelateValue;
import wa.android.crm.commonform.data.MyMap;
import wa.android.crm.commonform.data.ReferGroupListVO;
import wa.android.crm.commonform.data.ReferGroupVO;
import wa.android.libs.commonform.data.ReferToItemVO;
import wa.android.libs.commonform.data.RelateFomula;
import wa.android.crm.commonform.data.RelatedValueListVO;
import wa.android.crm.commonform.data.RelatedValueVO;
import wa.android.crm.commonform.data.ResComputeList;
import wa.android.crm.commonform.data.SubmitFomulaVO;
import wa.android.crm.commonform.dataprovider.AddressProvider;
import wa.android.crm.commonform.dataprovider.BReferRelatedProvider;
import wa.android.crm.commonform.dataprovider.SubmitFomulaProvider;
import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.crm.commonform.view.CFActionView;
import wa.android.crm.commonform.view.CFAddressView;
import wa.android.crm.commonform.view.CFDatePickerView;
import wa.android.crm.commonform.view.CFEditBooleanView;
import wa.android.crm.commonform.view.CFEditPhoneView;
import wa.android.crm.commonform.view.CFEditSimpleView;
import wa.android.crm.commonform.view.CFEnumView;
import wa.android.libs.commonform.action.view.CFReferToView;
import wa.android.libs.commonform.view.CFTextAreaView;
import wa.android.crm.commonform.view.CFTextEditView;
import wa.android.crm.commonform.view.SubmitFomulaInterface;
import wa.android.crm.commonform.view.refer.CFReferView;
import wa.android.crm.commonform.view.refer.ReferValuesActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.libs.cardscan.CameraActivity;
import wa.android.libs.cardscan.ParcelableMap;
import wa.android.libs.commonform.activity.TreeReferValuesActivity;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.EffectEnumValueVO;
import wa.android.libs.commonform.data.EffectedFilterVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.ElementGroupVO4Body;
import wa.android.libs.commonform.data.ElementGroupVO4Header;
import wa.android.libs.commonform.data.EnumFilterVO;
import wa.android.libs.commonform.data.EnumRelationVO;
import wa.android.libs.commonform.data.EnumValueVO;
import wa.android.libs.commonform.data.FomulaItem;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.RelateFilterVO;
import wa.android.libs.commonform.data.RelatedItemVO;
import wa.android.libs.commonform.data.ResFomulaVO;
import wa.android.libs.commonform.data.TemplateVO;
import wa.android.libs.util.PermissionUtils;
import wa.android.libs.util.V631BaseActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.visitschedule.activity.VisitScheduleNewFormActivity;

/**
 * templateVO, handler and funInfo are read throughout but never assigned in this class, so whoever
 * uses it has to set them before updateUI, submit or any picker call. objectType can be set with
 * setObjectType.
 */
public abstract class CommonFormActivity extends V631BaseActivity implements
    SubmitFomulaInterface
{
  /**
   * Holds the same text as the map key that updateReferTo checks when it chooses between the
   * multi-row path and the single-row path.
   */
  public static final String ISMULTIBODYROW = "isMultiBodyRow";
  /**
   * Handled in onActivityResult, where RESULT_OK carries a basic-info map and result code 16
   * carries only an entered name.
   */
  protected static final int REQUEST_CODE_CUSTOMER = 910;
  
  /**
   * Sent together with objectType and funInfo on every formula submission in handleEditTextChange.
   */
  protected String objectid;
  protected CommonFormLayout commonForm = null;
  protected Button submitButton = null;
  protected TemplateVO templateVO = null;
  /**
   * Passed to every provider and requester created here, including BReferRelatedProvider,
   * SubmitFomulaProvider, AddressProvider and CFSaveDataRequester.
   */
  protected Handler handler;
  /**
   * Passed to commonForm.setEdit in updateUI before the template content is built.
   */
  protected boolean isedit;
  protected FunInfoVO funInfo;
  protected String submitactiontype;
  protected boolean isdelete;// 是否是删除
  protected boolean ishavesub = false;
  protected TextView backButton = null;
  protected LoadingDialog progressDlg;
  private LinearLayout nodataview;
  private ScrollView dataview;
  public int addrLevel = 0;
  public String contryid = "";
  public String cityContextid;
  protected TextView title;
  
  /**
   * Recreated on every updateUI call. Its view ids, such as cusViewId and dateViewId, are used to
   * find the visit fields that get prefilled.
   */
  protected ElementViewFactory elementViewFactory;
  
  /**
   * Chooses where comparepath writes related values: true sends them to the header groups, false
   * sends them to bodyLineView. getBReferRelated and getBMultiReferRelated set it, and
   * updateReferTo switches it off for a while.
   */
  protected boolean isheader;
  /**
   * The body row that receives related values when isheader is false. referChange overwrites it
   * with whichever group it is processing, so it always points at the last group handled.
   */
  protected CommonFormGroupView bodyLineView;
  /**
   * Body rows in section order. updateReferTo picks a row by the section number in a multi-row
   * response.
   */
  private ArrayList<CommonFormGroupView> linelist;
  protected boolean isSpecialIdit = false;//是否是特殊可编辑的单据
  /**
   * When true, getCommonRefer opens TreeReferValuesActivity instead of ReferValuesActivity for
   * ordinary refer fields.
   */
  public boolean isTreeRefer  =false;//  是否使用树形参照
  public String provinceContextid;// 省（直辖市）
  public String regionContextid;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Deletes the stored TreeReferIds preference when the activity is destroyed, so the saved
    // tree-refer ids do not outlive this form.
    PreferencesUtil.delPreference(this, "TreeReferIds");
  }
  
  public void updateUI()
  {
    // A new factory is made on every call, so the view ids read from it below belong to the
    // content built in this pass.
    elementViewFactory = new ElementViewFactory(this);
    
    // With no template, only the empty-data panel is shown and nothing else in the method runs.
    if (templateVO == null)
    {
      showNODataView();
    }
    else
    {
      
      // The edit flag and ishavesub are copied onto the layout before initContent builds the views
      // from the template and factory.
      commonForm.setEdit(isedit);
      commonForm.ishavesub = this.ishavesub;
      commonForm.initContent(templateVO, elementViewFactory);
      // Refer fields with a default value are collected from the header-bound group and from every
      // header group, then sent as a single batch request instead of one request per field.
      List<ReferToItemVO> referToItemList = new ArrayList<ReferToItemVO>();
      List<ElementGroupVO4Header> listHeaderGroup = templateVO.getHeaderList();
      ElementGroupVO4Header headerbound = templateVO.getHeaderbound();
      if (headerbound != null)
      {
        List<ElementDataVO> elements = headerbound.getElements();
        setReferRelated(elements, referToItemList);
      }
      if (listHeaderGroup != null && listHeaderGroup.size() != 0)
      {
        for (ElementGroupVO4Header header : listHeaderGroup)
        {
          if (header != null)
          {
            List<ElementDataVO> elementList = header.getElements();
            setReferRelated(elementList, referToItemList);
          }
        }
      }
      // Skipped when no field qualifies. The call passes isheader true and no body line, so the
      // answers are written into the header groups.
      if (referToItemList.size() > 0)
      {
        getBReferRelated(null, true, referToItemList, null);
      }
      
      // 客户拜访新增调用的
      if (getIntent().getBooleanExtra("isfromvisit", false))
      {
        // 客户
        AbsCommonFormView cusview = (AbsCommonFormView)findViewById(elementViewFactory.cusViewId);
        // The customer is applied through processResultIntent with the same refervalue extra a
        // picker would return, and setEdited(false) then locks the field. Nothing happens if the
        // view is absent or the intent carries no customer.
        if (cusview != null)
        {
          ArchiveVO cusvalue = (ArchiveVO)(getIntent()
              .getSerializableExtra("cusvalue"));
          Intent i = new Intent();
          if (cusvalue != null)
          {
            i.putExtra("refervalue", cusvalue);
            cusview.processResultIntent(i, 3);
            cusview.setEdited(false);
          }
        }
        // 联系人
        AbsCommonFormView contactView = (AbsCommonFormView)findViewById(elementViewFactory.contactViewId);
        if (contactView != null)
        {
          ArchiveVO contactvalue = (ArchiveVO)(getIntent()
              .getSerializableExtra("contactvalue"));
          // The intent is filled before the null check, but it is only handed to the view when a
          // contact value exists.
          Intent i = new Intent();
          i.putExtra("refervalue", contactvalue);
          if (contactvalue != null)
          {
            contactView.processResultIntent(i, 3);
            contactView.setEdited(false);
          }
        }
        // 拜访日期
        AbsCommonFormView dateview = (AbsCommonFormView)findViewById(elementViewFactory.dateViewId);
        if (dateview != null)
        {
          // The text view shows the date, and setSamekeyValue also records it in the group under
          // the item key, because setting the text alone would leave the stored value unchanged.
          // The field is then locked.
          TextView eView = (TextView)dateview.findViewById(R.id.cfViewTextEdit);
          eView.setText(getIntent().getStringExtra("date"));
          dateview.getGroupView().setSamekeyValue(dateview.getItemKey(),
              null,
              getIntent().getStringExtra("date"),
              dateview.getGroupView().isIsheaderGroupView());
          dateview.setEdited(false);
        }
        
        // 拜访目的
        AbsCommonFormView purpose = (AbsCommonFormView)findViewById(elementViewFactory.cooperatereason);
        if (purpose != null)
        {
          // Filled the same way as the date, but without setEdited(false), so this field stays
          // editable.
          TextView eView = (TextView)purpose.findViewById(R.id.cfViewTextEdit);
          eView.setText(getIntent().getStringExtra("purpose"));
          purpose.getGroupView().setSamekeyValue(purpose.getItemKey(),
              null,
              getIntent().getStringExtra("purpose"),
              purpose.getGroupView().isIsheaderGroupView());
        }
        
      }
      // Appended only after all prefilling, and only on the branch where a template exists.
      addBlankView(commonForm);
    }
  }
  
  public void initViews()
  {
    // Binds every view and the shared progress dialog. The other methods assume these references
    // are set, so this has to run first.
    setContentView(R.layout.activity_common_form);
    // The same non-cancelable, indeterminate dialog is shown by every request started in this
    // class.
    progressDlg = new LoadingDialog(this, false);
    progressDlg.setMessage(this.getResources().getString(R.string.dataLoading));
    progressDlg.setCancelable(false);
    progressDlg.setIndeterminate(true);
    
    commonForm = (CommonFormLayout)findViewById(R.id.cf_main);
    title = (TextView)findViewById(R.id.addtitle);
    submitButton = (Button)findViewById(R.id.tasktitlepanel_rightBtn);
    backButton = (TextView)findViewById(R.id.addback);
    nodataview = (LinearLayout)findViewById(R.id.nodataPanel);
    dataview = (ScrollView)findViewById(R.id.dataPanel);
    
    final View activityRootView = findViewById(android.R.id.content);
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      
      @Override
      public void onGlobalLayout()
      {
        // 软键盘收起时清除焦点
        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        if (heightDiff <= 100)
        {
          
          if (getCurrentFocus() != null)
          {
            
            View v = CommonFormActivity.this.getCurrentFocus();// 得到当前页面的焦点
            
            v.clearFocus();
            
          }
        }
      }
    });
  }

  protected Button mCardScanBtn = null;
  protected static final int REQUEST_CODE_CARDSCAN = 102;

  protected void addCardScanListener()
  {
    // 名片扫描
    mCardScanBtn = (Button)findViewById(R.id.card_scan);
    // The button is brought above the form and its background alpha is set to 180 of 255, so it
    // shows partly transparent.
    mCardScanBtn.bringToFront();
    mCardScanBtn.setVisibility(View.VISIBLE);
    mCardScanBtn.getBackground().setAlpha(180);
    mCardScanBtn.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.CAMERA); // 照相权限
        permissions.add(Manifest.permission.INTERNET); // 网络权限
        // CameraActivity is started only when PermissionUtils reports that both camera and
        // internet permission are granted. The scanned fields are mapped onto the form in
        // onActivityResult under REQUEST_CODE_CARDSCAN.
        if (PermissionUtils.checkPermission(CommonFormActivity.this, permissions, true))
        {
          Intent intent = new Intent();
          intent.setClass(CommonFormActivity.this, CameraActivity.class);
          intent.putExtra("isGenerateForm", false);
          startActivityForResult(intent, REQUEST_CODE_CARDSCAN);
        }
      }
    });
  }

  protected void initData()
  {
    // Only shows the progress dialog. The dialog is dismissed elsewhere.
    if (progressDlg != null)
    {
      progressDlg.show();
    }
  }
  
  protected void showNODataView()
  {
    // The data scroll view and the no-data panel swap visibility. Neither is restored to the other
    // state here.
    dataview.setVisibility(View.GONE);
    nodataview.setVisibility(View.VISIBLE);
  }
  
  private void setReferRelated(List<ElementDataVO> elementList,
      List<ReferToItemVO> referlist)
  {
    if (elementList != null)
    {
      for (ElementDataVO ele : elementList)
      {
        // An element counts only if its item type is "refertype", its default refer PK is neither
        // null nor empty, and it has at least one related item. For example, a refer field with PK
        // "A1" and two related items produces one ReferToItemVO holding two path strings.
        if (ele.getItemType() != null
            && ele.getItemType().equals("refertype"))
        {
          if (ele.getDefaultReferPK() != null
              && !ele.getDefaultReferPK().equals(""))
          {
            List<RelatedItemVO> relatedItemList = ele.getRelatedItemList();
            if (relatedItemList != null && relatedItemList.size() > 0)
            {
              ReferToItemVO referToItem = new ReferToItemVO();
              referToItem.setItemkey(ele.getItemKey());
              referToItem.setReferto(ele.getReferTo());
              referToItem.setPkvalue(ele.getDefaultReferPK());
              List<String> list = new ArrayList<String>();
              for (RelatedItemVO related : relatedItemList)
              {
                list.add(related.getRelatedPathString());
              }
              referToItem.setRelatedpathlist(list);
              referlist.add(referToItem);
            }
            
          }
        }
      }
    }
  }
  
  /**
   * Only persists the refer-picking history kept in commonForm. The map argument is not read here.
   */
  protected void saveSucess(Map<?, ?> map)
  {
    
    saveReferHistry();
  }
  
  public void updateCell(Map<?, ?> map)
  {
    // Computed values are applied first, then focus is cleared and the keyboard is hidden. Any
    // exception from these steps is caught and dropped, so a failed step leaves the form as it is
    // without an error.
    try
    {
      updateTemplateVO(map);
      // 一条数据提交成功，将焦点清除
      commonForm.getFocusedChild().clearFocus();
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(commonForm.getWindowToken(), 0);
    }
    catch (Exception e)
    {
      
    }
    
  }
  
  public void deleteCell(Map<?, ?> map)
  {
    
    try
    {
      deleteCellTemplateVO(map);
      // 一条数据提交成功，将焦点清除
      commonForm.getFocusedChild().clearFocus();
      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(commonForm.getWindowToken(), 0);
    }
    catch (Exception e)
    {
      
    }
    
  }
  
  private void deleteCellTemplateVO(Map<?, ?> map)
  {
    // Only views directly inside the header group are matched. Body rows are not touched, unlike
    // in updateTemplateVO. Every computed entry is compared with every header child, for example
    // three entries against ten children gives thirty key checks.
    ResComputeList resComputeList = (ResComputeList)map.get("resComputeList");
    for (ComputeVO computeVO : resComputeList.getComputeList())
    {
      for (int i = 0; i < commonForm.getHeaderGroupView().getChildCount(); i++)
      {
        View view = commonForm.getHeaderGroupView().getChildAt(i);
        String itemkey = computeVO.getKey();
        String value = computeVO.getValue();
        if (view instanceof CFTextEditView)
        {
          CFTextEditView dateview = (CFTextEditView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            // Text fields get their text through setEditTextStr. The other view types get
            // setDefaultValue with a null real value.
            dateview.setEditTextStr(value);
          }
        }
        else if (view instanceof CFDatePickerView)
        {
          CFDatePickerView dateview = (CFDatePickerView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            dateview.setDefaultValue(null, value);
          }
        }
        else if (view instanceof CFReferView)
        {
          CFReferView dateview = (CFReferView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            dateview.setDefaultValue(null, value);
          }
        }
        else if (view instanceof CFReferToView)
        {
          CFReferToView dateview = (CFReferToView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            dateview.setDefaultValue(null, value);
          }
        }
        
        else if (view instanceof CFEnumView)
        {
          CFEnumView dateview = (CFEnumView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            dateview.setDefaultValue(null, value);
          }
        }
        else if (view instanceof CFEditBooleanView)
        {
          CFEditBooleanView dateview = (CFEditBooleanView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            dateview.setDefaultValue(null, value);
          }
        }
        
      }
    }
    
  }
  
  protected void updateTemplateVO(Map<?, ?> map)
  {
    // Each computed entry is first matched by item key against the header children, then against
    // every body row, where its position decides which rows accept it.
    ResComputeList resComputeList = (ResComputeList)map.get("resComputeList");
    for (ComputeVO computeVO : resComputeList.getComputeList())
    {
      // The index is declared outside the loop and reused as the column index of the body-row loop
      // below.
      int i = 0;
      for (i = 0; i < commonForm.getHeaderGroupView().getChildCount(); i++)
      {
        View view = commonForm.getHeaderGroupView().getChildAt(i);
        String itemkey = computeVO.getKey();
        String value = computeVO.getValue();
        if (view instanceof CFTextEditView)
        {
          CFTextEditView dateview = (CFTextEditView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            dateview.setDefaultValue(null, value);
          }
        }
        else if (view instanceof CFDatePickerView)
        {
          CFDatePickerView dateview = (CFDatePickerView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            dateview.setDefaultValue(null, value);
          }
        }
        else if (view instanceof CFReferView)
        {
          CFReferView dateview = (CFReferView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            // Refer fields get both the computed real value and the display value. Most other
            // header types receive null as the real value.
            dateview.setDefaultValue(computeVO.getRealvalue(), value);
          }
        }
        else if (view instanceof CFReferToView)
        {
          CFReferToView dateview = (CFReferToView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            // 找到关联的关键字
            boolean hasUpdate = false;
            List<RelatedItemVO> items = dateview.getViewAttribute()
                .getRelatedItemList();
            for (RelatedItemVO relatedItemVO : items)
            {
              String re_pk = relatedItemVO.getRelatedItemKey();
              for (ComputeVO VO : resComputeList.getComputeList())
              {
                if (re_pk.equals(VO.getKey()))
                {
                  hasUpdate = true;
                  dateview.setDefaultValue(VO.getValue(), value);
                  break;
                }
              }
              if (hasUpdate)
              {
                break;
              }
            }
          }
          
        }
        else if (view instanceof CFEnumView)
        {
          CFEnumView dateview = (CFEnumView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            dateview.setDefaultValue(null, value);
          }
        }
        else if (view instanceof CFEditBooleanView)
        {
          CFEditBooleanView dateview = (CFEditBooleanView)view;
          String otherkey = dateview.getItemKey();
          if (itemkey != null && otherkey != null && otherkey.equals(itemkey))
          {
            dateview.setDefaultValue(null, value);
          }
        }

      }
      
      // 在表体行上查找
      for (int j = 0; j < commonForm.getBodyGroupViewList().size(); j++)
      {
        // j is the zero-based row index. It is turned into a one-based position suffix in the
        // checks below.
        CommonFormGroupView commonFormGroupView = commonForm.getBodyGroupViewList()
            .get(j);
        
        for (i = 0; i < commonFormGroupView.getChildCount(); i++)
        {
          View view = commonFormGroupView.getChildAt(i);
          String itemkey = computeVO.getKey();
          String position = computeVO.getPosition();
          String value = computeVO.getValue();
          if (view instanceof CFTextEditView)
          {
            CFTextEditView dateview = (CFTextEditView)view;
            String otherkey = dateview.getItemKey();
            // A body entry applies when its position is "2" followed by the one-based row number,
            // or plain "2". For example, row j = 0 accepts "21" or "2", and row j = 9 accepts
            // "210". Plain "2" matches every row.
            if (itemkey != null
                && otherkey != null
                && otherkey.equals(itemkey) && (("2" + (j + 1)).equals(position) || "2".equals(position)))
            {
              dateview.setDefaultValue(null, value);
            }
          }
          else if (view instanceof CFDatePickerView)
          {
            CFDatePickerView dateview = (CFDatePickerView)view;
            String otherkey = dateview.getItemKey();
            if (itemkey != null
                && otherkey != null
                && otherkey.equals(itemkey) && (("2" + (j + 1)).equals(position) || "2".equals(position)))
            {
              dateview.setDefaultValue(null, value);
            }
          }
          else if (view instanceof CFReferView)
          {
            CFReferView dateview = (CFReferView)view;
            String otherkey = dateview.getItemKey();
            if (itemkey != null
                && otherkey != null
                && otherkey.equals(itemkey) && (("2"
                    + (j + 1)).equals(position) || "2".equals(position)))
            {
              // In body rows only refer fields get the computed real value. Refer-to fields here
              // get null, unlike in the header branch.
              dateview.setDefaultValue(computeVO.getRealvalue(), value);
            }
          }
          else if (view instanceof CFReferToView)
          {
            CFReferToView dateview = (CFReferToView)view;
            String otherkey = dateview.getItemKey();
            if (itemkey != null
                && otherkey != null
                && otherkey.equals(itemkey) && (("2" + (j + 1)).equals(position) || "2".equals(position)))
            {
              dateview.setDefaultValue(null, value);
            }
          }
          
          else if (view instanceof CFEnumView)
          {
            CFEnumView dateview = (CFEnumView)view;
            String otherkey = dateview.getItemKey();
            if (itemkey != null
                && otherkey != null
                && otherkey.equals(itemkey) && (("2" + (j + 1)).equals(position) || "2".equals(position)))
            {
              dateview.setDefaultValue(null, value);
            }
          }
          else if (view instanceof CFEditBooleanView)
          {
            CFEditBooleanView dateview = (CFEditBooleanView)view;
            String otherkey = dateview.getItemKey();
            if (itemkey != null
                && otherkey != null
                && otherkey.equals(itemkey) && (("2" + (j + 1)).equals(position) || "2".equals(position)))
            {
              dateview.setDefaultValue(null, value);
            }
          }
        }
        
      }
      
    }
    
  }
  
  public void alertNull(String itemName)
  {
    // The message is the item name followed by the cannot-be-null string resource. The OK button
    // has no action of its own beyond closing the dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(itemName + getString(R.string.cannotnull));
    builder.setPositiveButton(getString(R.string.ok),
        new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {}
        });
    builder.create().show();
  }
  
  public void getBReferRelated(ReferToItemVO referToItem, boolean isheader,
      List<ReferToItemVO> refers, CommonFormGroupView bodyLineView)
  {
    // isheader and bodyLineView are stored before the asynchronous request, because updateReferTo
    // relies on them when it applies the answer.
    this.isheader = isheader;
    this.bodyLineView = bodyLineView;
    progressDlg.show();
    BReferRelatedProvider proder = new BReferRelatedProvider(this, handler);
    // A single item is sent alone only if it has at least one related path. Otherwise the refers
    // list is sent, which may be null when referToItem was given without paths.
    if (referToItem != null && referToItem.getRelatedpathlist() != null
        && referToItem.getRelatedpathlist().size() > 0)
    {
      List<ReferToItemVO> referToItemList = new ArrayList<ReferToItemVO>();
      referToItemList.add(referToItem);
      proder.getBatchReferRelatedValues(referToItemList);
    }
    else
    {
      proder.getBatchReferRelatedValues(refers);
    }
  }
  
  public void getBMultiReferRelated(ReferToItemVO referToItem, boolean isheader,
      HashMap<String, List<ReferToItemVO>> refers,
      ArrayList<CommonFormGroupView> lineList)
  {
    // The request is built from the refers map alone. lineList is kept so updateReferTo can map
    // each answer's section number back to a row.
    this.isheader = isheader;
    this.linelist = lineList;
    progressDlg.show();
    BReferRelatedProvider proder = new BReferRelatedProvider(this, handler);
    proder.getMultiBatchReferRelatedValues(refers);
  }
  
  public void updateReferTo(Map<?, ?> map)
  {
    // The multi-row path is chosen only when the map holds isMultiBodyRow as Boolean true. A
    // missing key or false falls through to the single batch path.
    if (map.get("isMultiBodyRow") != null
        && (Boolean)map.get("isMultiBodyRow"))
    {
      // isheader is forced to false so comparepath writes into body rows, then restored afterwards
      // so a later single-batch answer still routes the way its request intended.
      boolean tempisheader = isheader;
      isheader = false;
      MultiBatchRelateValue data = (MultiBatchRelateValue)map.get("multibatchrelatedvalue");
      if (data != null)
      {
        List<BatchRelatedValue> batchlist = data.getBatchlist();
        for (BatchRelatedValue value : batchlist)
        {
          // The section number arrives as a string and is parsed as a zero-based row index. A
          // non-numeric value throws NumberFormatException.
          int sectionNumber = Integer.parseInt(value.getSectionNumber());
          List<RelatedValueListVO> referToList = value.getList();
          for (RelatedValueListVO relatedValueListVO : referToList)
          {
            // The row must exist. For example, section "2" needs at least three lines. Answers for
            // rows that are not there are skipped.
            if (linelist != null && linelist.size() >= sectionNumber + 1)
            {
              referChange(relatedValueListVO, linelist.get(sectionNumber));
            }
          }
        }
      }
      isheader = tempisheader;
    }
    else
    {
      
      BatchRelatedValue data = (BatchRelatedValue)map.get("batchrelatedvalue");
      
      if (data != null)
      {
        List<RelatedValueListVO> referToList = data.getList();
        if (referToList != null)
        {
          for (int j = 0; j < referToList.size(); j++)
          {
            RelatedValueListVO referto = referToList.get(j);
            // Header answers are applied to the header-bound group and then to every header group,
            // because the refer field could sit in any of them.
            if (isheader)
            {
              // 表头引用关联替换
              CommonFormGroupView headerBoundGroupView = commonForm.getHeaderBoundGroupView();
              if (headerBoundGroupView != null)
              {
                referChange(referto, headerBoundGroupView);
              }
              List<CommonFormGroupView> listgroup = commonForm.getHeaderGroupList();
              for (CommonFormGroupView group : listgroup)
              {
                referChange(referto, group);
              }
            }
            else
            {
              
              // Body answers go to the row stored by getBReferRelated.
              referChange(referto, bodyLineView);
              
            }
            
          }
        }
      }
    }
  }
  
  private void referChange(RelatedValueListVO referto, CommonFormGroupView group)
  {
    // The group is stored in bodyLineView, because addValueToReferRelatedB writes into
    // bodyLineView rather than taking the group as an argument.
    this.bodyLineView = group;
    String itemkey = referto.getItemkey();
    for (int i = 0; i < group.getChildCount(); i++)
    {
      View view = group.getChildAt(i);
      
      if (view instanceof CFReferView)
      {
        String itemkeyview = ((CFReferView)view).getItemKey();
        String upid = ((CFReferView)view).getValueid();
        // Related values are copied only into the refer view whose item key matches the answer's
        // item key. The view's current value id is passed along as the up id.
        if (itemkey != null && itemkeyview != null
            && itemkeyview.equals(itemkey) )
        {
          List<RelatedItemVO> listrelated = ((CFReferView)view).getRelatedItemList();
          List<RelatedValueVO> newListrelated = referto.getRelatedvaluelist();
          comparepath(listrelated, newListrelated, upid);
          
        }
      }
      // 设备类型或者是竞争品 设置可编辑性
      if ("devicetype_refname".equals(itemkey) && view instanceof CFEditSimpleView && "otherdevicetype".equals(((AbsCommonFormView)view).getItemKey()))
      {
        // When the answer comes from the device-type refer, the "otherdevicetype" field becomes
        // editable only if pk_devicetype equals one specific literal. Any other value empties and
        // locks it.
        List<RelatedValueVO> relatedvaluelist = referto.getRelatedvaluelist();
        if (relatedvaluelist != null)
        {
          for (RelatedValueVO vo : relatedvaluelist)
          {
            if ("pk_devicetype".equals(vo.getRelatedpath()))
            {
              if ("11111111111111111111".equals(vo.getRelatedvalue()))
              {
                ((CFEditSimpleView)view).setEdited(true);
              }
              else
              {
                ((CFEditSimpleView)view).setDefaultValue("", "");
                ((CFEditSimpleView)view).setEdited(false);
              }
            }
          }
        }
      }
      // The competitor refer handles "def20" the same way, using pk_competitor and its own
      // literal.
      if ("competitor_name".equals(itemkey) && view instanceof CFEditSimpleView && "def20".equals(((AbsCommonFormView)view).getItemKey()))
      {
        List<RelatedValueVO> relatedvaluelist = referto.getRelatedvaluelist();
        if (relatedvaluelist != null)
        {
          for (RelatedValueVO vo : relatedvaluelist)
          {
            if ("pk_competitor".equals(vo.getRelatedpath()))
            {
              if ("11111111111111111112".equals(vo.getRelatedvalue()))
              {
                ((CFEditSimpleView)view).setEdited(true);
              }
              else
              {
                ((CFEditSimpleView)view).setDefaultValue("", "");
                ((CFEditSimpleView)view).setEdited(false);
              }
            }
          }
        }
        
        // Whenever the competitor answer reaches a "def20" field, "def19" is made editable in
        // every body row, whatever the competitor value is.
        List<CommonFormGroupView> bodylist = commonForm.getBodyGroupViewList();
        if (bodylist != null && bodylist.size() > 0)
        {
          for (CommonFormGroupView groupView : bodylist)
          {
            for (int j = 0; j < groupView.getChildCount(); j++)
            {
              View v = groupView.getChildAt(j);
              if (v instanceof CFEditSimpleView && ((CFEditSimpleView)v).getItemKey().equals("def19"))
              {
                ((CFEditSimpleView)v).setEdited(true);
              }
            }
          }
        }
      }
      // The competitor-product refer controls "def19" in the same way, using pk_cptprod.
      if ("pk_cptprod_name".equals(itemkey) && view instanceof CFEditSimpleView && "def19".equals(((AbsCommonFormView)view).getItemKey()))
      {
        List<RelatedValueVO> relatedvaluelist = referto.getRelatedvaluelist();
        if (relatedvaluelist != null)
        {
          for (RelatedValueVO vo : relatedvaluelist)
          {
            if ("pk_cptprod".equals(vo.getRelatedpath()))
            {
              if ("11111111111111111113".equals(vo.getRelatedvalue()))
              {
                ((CFEditSimpleView)view).setEdited(true);
              }
              else
              {
                ((CFEditSimpleView)view).setDefaultValue("", "");
                ((CFEditSimpleView)view).setEdited(false);
              }
            }
          }
        }
      }
    }
    
  }
  
  private void comparepath(List<RelatedItemVO> listrelated,
      List<RelatedValueVO> newListrelated, String upid)
  {
    // Each returned path is compared with every related item's path string, and each match writes
    // the value to that item's target key. For example, a returned path "p.name" with value "X"
    // writes "X" into the field keyed by the related item whose path is "p.name".
    if (listrelated != null && newListrelated != null)
    {
      for (RelatedValueVO relatenew : newListrelated)
      {
        String newPath = relatenew.getRelatedpath();
        if (newPath != null)
        {
          for (RelatedItemVO item : listrelated)
          {
            if (item.getRelatedPathString() != null
                && newPath.equals(item.getRelatedPathString()))
            {
              // The shared isheader flag decides the target: every header group, or only the
              // stored body row.
              if (isheader)
              {
                addValueToReferRelated(item.getRelatedItemKey(),
                    relatenew.getRelatedvalue(),
                    upid);
              }
              else
              {
                addValueToReferRelatedB(item.getRelatedItemKey(),
                    relatenew.getRelatedvalue(),
                    upid);
              }
            }
          }
        }
      }
    }
  }
  
  private void addValueToReferRelated(String itemkey, String value, String upid)
  {
    // A null key or value writes nothing.
    if (itemkey != null && value != null)
    {
      // 表头引用关联替换
      CommonFormGroupView headerBoundGroupView = commonForm.getHeaderBoundGroupView();
      if (headerBoundGroupView != null)
      {
        addValueToReferGroup(itemkey, value, upid, headerBoundGroupView);
      }
      List<CommonFormGroupView> listgroup = commonForm.getHeaderGroupList();
      for (CommonFormGroupView group : listgroup)
      {
        addValueToReferGroup(itemkey, value, upid, group);
      }
    }
  }
  
  private void addValueToReferGroup(String itemkey, String value, String upid,
      CommonFormGroupView group)
  {
    // Records whether this group has a view for the key, so a save item is created only when none
    // exists.
    boolean hasItem = false;
    for (int i = 0; i < group.getChildCount(); i++)
    {
      View view = group.getChildAt(i);
      if (view instanceof AbsCommonFormView)
      {
        String key = ((AbsCommonFormView)view).getItemKey();
        if (itemkey.equals(key))
        {
          hasItem = true;
          if (view instanceof CFReferView)
          {
            ((CFReferView)view).setDefaultValue(upid, value);
          }
          else
          {
            ((AbsCommonFormView)view).setDefaultValue(key, value);
            ((AbsCommonFormView)view).setUpid(upid);
          }
        }
        
      }
    }
    // 将不存在的表头特征码，增加出来。
    if (!hasItem)
    {
      // The anonymous field value sends its key and the captured value as the itemkey and
      // realvalue fields, so the related value is still submitted even though no view shows it.
      AbsFieldValue item = new AbsFieldValue(itemkey)
      {
        @Override
        public WAParValueVO toWAParameter()
        {
          WAParValueVO valueVO = new WAParValueVO();
          valueVO.addField("itemkey", key);
          valueVO.addField("realvalue", value);
          return valueVO;
        }
        
        @Override
        public String getValue()
        {
          return value;
        }
      };
      // This runs once for each group that lacks the key: the header-bound group and each header
      // group are checked on their own.
      commonForm.setHeaderreferSaveItem(item);
    }
  }
  
  private void addValueToReferRelatedB(String itemkey, String value,
      String upid)
  {
    // Only bodyLineView is searched. If no view matches, nothing is stored, unlike the header
    // path.
    if (itemkey != null && value != null)
    {
      // 表体行引用关联替换
      for (int u = 0; u < bodyLineView.getChildCount(); u++)
      {
        View view = bodyLineView.getChildAt(u);
        if (view instanceof AbsCommonFormView)
        {
          String key = ((AbsCommonFormView)view).getItemKey();
          if (itemkey.equals(key))
          {
            if (view instanceof CFReferView)
            {
              ((CFReferView)view).setDefaultValue(upid, value);
            }
            else
            {
              ((AbsCommonFormView)view).setDefaultValue(key, value);
              ((AbsCommonFormView)view).setUpid(upid);
            }
          }
          
        }
      }
      
    }
  }

  /**
   * Uses -1 as the extra argument. That argument only reaches the requester when objectType is
   * "1".
   */
  public void submit(BaseActivity context, String clientid,
                        String submittype, String mainid,
                        List<FunInfoVO> mainfuninfo,String actiontype)
  {
      submit(context,clientid,submittype,mainid,mainfuninfo,actiontype,-1);
  }
  
  public void submit(BaseActivity context, String clientid,
      String submittype, String mainid,
      List<FunInfoVO> mainfuninfo,String actiontype,int i)
  {
    // The child document id comes from the first body group of the template. It stays empty when
    // there is no template or no body.
    String childid = "";
    if (templateVO != null)
    {
      List<ElementGroupVO4Body> body = templateVO.getBodyList();
      if (body != null && body.size() > 0 && body.get(0) != null)
      {
        childid = body.get(0).getChilddocid();
      }
    }
    // The dialog is shown before the data is built and dismissed in the else branch when there is
    // nothing valid to send.
    progressDlg.show(false);
    CFSaveDataRequester requester = new CFSaveDataRequester(context, handler);
    CFSaveDataVO saveData = commonForm.getSubmitData(childid);
    // The request is sent only when the form produced save data and every checked phone field
    // matched the pattern. Otherwise bItemsMatchRegularExpression has already shown its own
    // dialog.
    if (saveData != null && bItemsMatchRegularExpression(saveData))
    {
      // 拜访考核  是否合格
      // 如果拜访目的 拜访目标 客户提出的问题 拜访策略 有一个为空 该字段变为否
      if ("10".equals(objectType))
      {
        // Each flag turns true when its field is found with a non-empty value. vdef5 becomes "Y"
        // only if all five flags are true.
        boolean isP1 = false;
        boolean isO1 = false;
        boolean isP2 = false;
        boolean isS1 = false;
        boolean isA1 = false;
        List<AbsFieldValue> absFieldValues = saveData.gethSaveItemList();
        int popsaCount = 0;
        // The scan uses commonForm.tmps, not the save list, and ends once five of the named keys
        // have been counted. Null entries are skipped.
        for (AbsFieldValue absFieldValue : commonForm.tmps)
        {
          // The count rises once for each named key met. Five means every tracked key has been
          // seen and the rest of the list is not read.
          if (popsaCount == 5)
          {
            break;
          }
          else
          {
            if (absFieldValue == null)
            {
              continue;
            }
          }

          // An empty or null value ends the whole scan at once, so every flag not yet set stays
          // false and vdef5 becomes "N".
          if (absFieldValue.key.equals("visitpurpose"))
          {
            popsaCount ++;
            if ("".equals( absFieldValue.getValue() ) || absFieldValue.getValue() == null )
            {
              break;
            }else{
              isP1 = true;
            }
          }
          if (absFieldValue.key.equals("visitaim"))
          {
            popsaCount ++;
            if ("".equals(absFieldValue.getValue()) || absFieldValue.getValue() == null )
            {
              break;
            }else{
              isO1 = true;
            }

          }
          if (absFieldValue.key.equals("customersituation"))
          {
            popsaCount ++;
            if ("".equals( absFieldValue.getValue()) || absFieldValue.getValue() == null )
            {
              break;
            }else{
              isP2 = true;
            }
          }
          if (absFieldValue.key.equals("visitstrategy"))
          {
            popsaCount ++;
            if ("".equals( absFieldValue.getValue()) || absFieldValue.getValue() == null )
            {
              break;
            }else{
              isS1 = true;
            }

          }
          if (absFieldValue.key.equals("customerproblem"))
          {
            popsaCount++;
            if ("".equals( absFieldValue.getValue() ) || absFieldValue.getValue() == null )
            {
              break;
            }else{
              isA1 = true;
            }

          }
        }
        // For example, if all five fields are filled, the result is "Y". If visitaim is empty, the
        // scan stops at visitaim and the result is "N". The extra item is appended to the save
        // list that is sent.
        AbsFieldValue abs = new FieldValueCommon("vdef5", isP1 & isO1 && isP2 && isS1 && isA1?"Y":"N");
        absFieldValues.add(abs);
      }
      
      // These setters fill in the request fields before sending. Action type, client id, submit
      // type and main id come straight from the caller.
      saveData.setActionType(actiontype);
      saveData.setClientid(clientid);
      saveData.setSubmittype(submittype);
      saveData.setMainid(mainid);
      // A manually entered location is used when its longitude is non-empty. Otherwise the value
      // from getGpsInfo is sent.
      if (!TextUtils.isEmpty(manualGpsInfo.getJlongitude()))
        saveData.addGPSInfo(manualGpsInfo);
      else
      saveData.addGPSInfo(getGpsInfo());
      saveData.setMainfuninfo(mainfuninfo);
      saveData.setMaps(this.customerMap);
      // Only objectType "1" passes the extra integer to the requester. Every other type uses the
      // one-argument request.
      if("1".equals(objectType)){
      	// 拜访管理，客户提交
      	requester.request(saveData, i);
      }else{
      	requester.request(saveData);
      }

    }else{
      // With no save data, or with a failed phone check, the dialog is closed and nothing is sent.
      progressDlg.dismiss();
    }

  }
  
  private void saveReferHistry()
  {
    // Each refer group's new choices are merged with the stored history and written back under the
    // group name, in a preferences file named by getKey("histrymaterial").
    ReferGroupListVO referGroupList = commonForm.getReferGroupList();
    List<ReferGroupVO> listgroup = referGroupList.getListgroup();
    for (ReferGroupVO group : listgroup)
    {
      try
      {
        List<ArchiveVO> list = getSavedReferHistry(group.getGroupname(),
            group.getReferlist());
        if (list != null)
        {
          // The merged list is Java-serialized, Base64-encoded and stored as a string.
          // getSavedReferHistry reverses these steps when reading.
          SharedPreferences mSharedPreferences = getSharedPreferences(getKey("histrymaterial"),
              Context.MODE_PRIVATE);
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ObjectOutputStream oos = new ObjectOutputStream(baos);
          oos.writeObject(list);
          String personBase64 = new String(
              Base64.encodeBase64(baos.toByteArray()));
          SharedPreferences.Editor editor = mSharedPreferences.edit();
          editor.putString(group.getGroupname(), personBase64);
          editor.commit();
        }
        
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    
  }
  
  @SuppressWarnings("unchecked")
  private List<ArchiveVO> getSavedReferHistry(String groupname,
      List<ArchiveVO> list)
  {
    // Stays null if opening or reading the stored history throws before the list is created, and
    // the caller then skips writing that group.
    List<ArchiveVO> refersForSave = null;
    List<?> refers = null;
    
    try
    {
      SharedPreferences mSharedPreferences = getSharedPreferences(getKey("histrymaterial"),
          Context.MODE_PRIVATE);
      String personBase64 = mSharedPreferences.getString(groupname, "");
      if (personBase64 != null && !"".equals(personBase64))
      {
        byte[] base64Bytes = Base64.decodeBase64(personBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        refers = (List<Object>)ois.readObject();
      }
      refersForSave = new ArrayList<ArchiveVO>();
      
      // The current choices come first, followed by older stored entries not already present
      // according to ArchiveVO.equals, so the newest choices lead the list.
      refersForSave.addAll(list);
      if (refers != null)
      {
        for (Object obj : refers)
        {
          ArchiveVO p = (ArchiveVO)obj;
          if (!refersForSave.contains(p))
          {
            refersForSave.add(p);
          }
          
          // Adding older entries stops when the merged list reaches 50. For example, 3 new choices
          // plus 60 stored ones keep the 3 new choices and the first 47 distinct stored entries.
          if (refersForSave.size() == 50)
          {
            break;
          }
          
        }
      }
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return refersForSave;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    try
    {
      // Every result except request code 101 goes through this lookup first, card-scan and
      // customer results included. Any exception here is caught so that the switch below still
      // runs.
      if (requestCode != 101)
      {
        // Pickers are started with the requesting view's id as the request code, so that id finds
        // the view that asked.
        View view = findViewById(requestCode);
        // 地址选择控件
        if (view instanceof TextView)
        {
          AddressVO refer = (AddressVO)data.getSerializableExtra("address");
          String name = refer.getName();
          String hint = (String)((TextView)view).getHint();
          // The four address text views and their CFAddressView share consecutive ids. For
          // example, a country picked at id N clears N+1 to N+3 and passes level code 6 to the
          // address view at N+4. A province clears N+1 and N+2 and uses the view at N+3.
          if (hint.equals(getString(R.string.country)))
          {
            TextView state = (TextView)findViewById(requestCode + 1);
            state.setText("");
            TextView city = (TextView)findViewById(requestCode + 2);
            city.setText("");
            TextView area = (TextView)findViewById(requestCode + 3);
            area.setText("");
            CFAddressView addressView = (CFAddressView)findViewById(requestCode + 4);
            addressView.processResultIntent(refer, resultCode, 6);
          }
          else if (hint.equals(getString(R.string.province)))
          {
            TextView city = (TextView)findViewById(requestCode + 1);
            city.setText("");
            TextView area = (TextView)findViewById(requestCode + 2);
            area.setText("");
            CFAddressView addressView = (CFAddressView)findViewById(requestCode + 3);
            addressView.processResultIntent(refer, resultCode, 1);
          }
          else if (hint.equals(getString(R.string.city)))
          {
            TextView area = (TextView)findViewById(requestCode + 1);
            area.setText("");
            CFAddressView addressView = (CFAddressView)findViewById(requestCode + 2);
            addressView.processResultIntent(refer, resultCode, 2);
          }
          else
          {
            CFAddressView addressView = (CFAddressView)findViewById(requestCode + 1);
            addressView.processResultIntent(refer, resultCode, 3);
          }
          view = (TextView)view;
          ((TextView)view).setText(name);
        }
        else
        // 如果是正常模板view，他是继承了AbsCommonView
        {
          // Any other requesting view handles the returned intent itself. The chosen customer or
          // contact is also kept for subclasses.
          AbsCommonFormView absview = (AbsCommonFormView)findViewById(requestCode);
          absview.processResultIntent(data, resultCode);
          if ("pk_account_vname".equals(absview.getItemKey()))
          {
            cusData = (ArchiveVO) data.getSerializableExtra("refervalue");
          }
          else if ("pk_contact_vname".equals(absview.getItemKey()))
          {
            contactData = (ArchiveVO) data.getSerializableExtra("refervalue");
          }
        }
        
      }
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
    
    // The second stage runs for card-scan and customer results whatever happened in the lookup
    // above.
    switch (requestCode)
    {
      case REQUEST_CODE_CARDSCAN:
      {
        try
        {
          if (resultCode == RESULT_OK)
          {
            // The scan result is a ParcelableMap. Its keys, such as name, title, mobile and addr,
            // are copied into fields with matching item keys across every group in the form.
            ParcelableMap parcelableMap = (ParcelableMap)data.getParcelableExtra("data");
            Map<?, ?> maps = parcelableMap.getmMap();

            for (int idx = 0; idx < commonForm.getChildCount(); idx++) {
              View view1 = commonForm.getChildAt(idx);
              if (view1 instanceof CommonFormGroupView) {
                CommonFormGroupView groupview = (CommonFormGroupView) view1;
                for (int i = 0; i < groupview.getChildCount(); i++)
                {
                  View view = groupview.getChildAt(i);
                  if (view instanceof AbsCommonFormView) {
                    String itemKey = ((AbsCommonFormView) view).getItemKey();
                    // For vname, objectType "3" takes the scanned name and "1" takes the scanned
                    // company. Other types leave the field alone.
                    if (itemKey.equals("vname") && maps.containsKey("name"))
                    {
                      if (objectType.equals("3"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("name").toString());
                      } else if (objectType.equals("1"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("comp").toString());
                      }
                    } else if (itemKey.equals("vposition") && maps.containsKey("title"))
                    {
                      ((CFEditSimpleView) view).setEditTextStr(maps.get("title").toString());
                    } else if (itemKey.equals("vmobile") && maps.containsKey("mobile"))
                    {
                      ((CFEditPhoneView) view).setEditTextStr(maps.get("mobile").toString());
                    } else if (itemKey.equals("vofficephone") && maps.containsKey("tel"))
                    {
                      ((CFEditPhoneView) view).setEditTextStr(maps.get("tel").toString());
                    } else if (itemKey.equals("vdeptname") && maps.containsKey("dept"))
                    {
                      ((CFEditSimpleView) view).setEditTextStr(maps.get("dept").toString());
                    } else if (itemKey.equals("vaddress") && maps.containsKey("addr"))
                    {
                      ((CFEditSimpleView) view).setEditTextStr(maps.get("addr").toString());
                    } else if (itemKey.equals("vemail") && maps.containsKey("email"))
                    {
                      ((CFEditSimpleView) view).setEditTextStr(maps.get("email").toString());
                    } else if (itemKey.equals("vfax") && maps.containsKey("fax"))
                    {
                      ((CFEditSimpleView) view).setEditTextStr(maps.get("fax").toString());
                    } else if (itemKey.equals("vurl") && maps.containsKey("web"))
                    {
                      ((CFEditSimpleView) view).setEditTextStr(maps.get("web").toString());
                    }
                  }
                }
              }
            }
          } else if (resultCode == 2) {
            // Result code 2 from the scanner shows a failure toast. Other codes are ignored.
            toastError("识别失败...");
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      break;
      case REQUEST_CODE_CUSTOMER:
      {
        try
        {
          if (resultCode == RESULT_OK)
          {
            Log.e("CustomerNewFormActivity", "onActivityResult-----910-----001");
            // The basic-info map is also kept in customerMap, which submit sends along through
            // setMaps.
            if(null != data.getExtras() && (MyMap) data.getExtras().getSerializable("basicInfoMap") != null)
            {
              MyMap myMap = (MyMap) data.getExtras().getSerializable("basicInfoMap");
              Map<?,?> maps = myMap.getMap();
              customerMap = maps;
              for (int idx = 0; idx < commonForm.getChildCount(); idx++)
              {
                View view1 = commonForm.getChildAt(idx);
                if (view1 instanceof CommonFormGroupView)
                {
                  CommonFormGroupView groupView = (CommonFormGroupView) view1;
                  for (int i = 0; i < groupView.getChildCount(); i++)
                  {
                    View view = groupView.getChildAt(i);
                    if (view instanceof AbsCommonFormView)
                    {
                      String itemKey = ((AbsCommonFormView) view).getItemKey();
                      // Most fields take the map value or an empty string when it is null. vdef26
                      // is an enum whose selection is cleared instead of filled.
                      if (itemKey.equals("vname") && maps.containsKey("name"))
                      {
                        if (objectType.equals("3"))
                        {
                          ((CFEditSimpleView) view).setEditTextStr(maps.get("name") == null ? "" : maps.get("name").toString());
                        } else if (objectType.equals("1"))
                        {
                          ((CFEditSimpleView) view).setEditTextStr(maps.get("name") == null ? "" : maps.get("name").toString());
                        }
                      } else if (itemKey.equals("vmain_tell"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("phoneNumber") == null ? "" : maps.get("phoneNumber").toString());
                      } else if (itemKey.equals("vdef37"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("taxNumber") == null ? "" : maps.get("taxNumber").toString());
                      } else if (itemKey.equals("vurl") && maps.containsKey("websiteList"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("websiteList") == null ? "" : maps.get("websiteList").toString());
                      } else if (itemKey.equals("vemail") && maps.containsKey("email"))
                      {
                        // Email is written only when the map holds a non-null value, so an
                        // existing email is not blanked.
                        if( null != maps.get("email"))
                        {
                          ((CFEditSimpleView) view).setEditTextStr(maps.get("email") == null ? "" : maps.get("email").toString());
                        }
                      } else if (itemKey.equals("vdesn"))
                      {
                        ((CFTextAreaView) view).setEditTextStr(maps.get("profile") == null ? "" :  maps.get("profile").toString());
                      } else if (itemKey.equals("vdef26"))
                      {
                        ((CFEnumView) view).clearReturnvalue();
                        ((CFEnumView) view).setEditTextStr("");
                      }else if (itemKey.equals("vdef28")){
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("regStatus") == null ? "" :  maps.get("regStatus").toString());
                      }else if (itemKey.equals("vdef29")){
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("industry") == null ? "" :  maps.get("industry").toString());
                      }else if (itemKey.equals("vdef35")){
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("name") == null ? "" :  maps.get("name").toString());
                      }else if (itemKey.equals("vdef42")){
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("category") == null ? "" :  maps.get("category").toString());
                      }else if (itemKey.equals("vdef43")){
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("categoryBig") == null ? "" :  maps.get("categoryBig").toString());
                      }else if (itemKey.equals("vdef48")){
                        ((CFEditSimpleView) view).setEditTextStr(maps.get("categoryMiddle") == null ? "" :  maps.get("categoryMiddle").toString());
                      }
                    }
                  }
                }
              }
            }
          }
          else if (resultCode == 16)
          {
            // Result code 16 with a non-empty name fills vname, or vname for the two supported
            // types, and blanks every other customer field that a basic-info result would have
            // filled.
            if(!TextUtils.isEmpty(data.getStringExtra("inputName"))){
              Log.e("CustomerNewFormActivity", "onActivityResult-----910-----------0002");
              String name = data.getStringExtra("inputName");
              for (int idx = 0; idx < commonForm.getChildCount(); idx++)
              {
                View view1 = commonForm.getChildAt(idx);
                if (view1 instanceof CommonFormGroupView)
                {
                  CommonFormGroupView groupView = (CommonFormGroupView) view1;
                  for (int i = 0; i < groupView.getChildCount(); i++)
                  {
                    View view = groupView.getChildAt(i);
                    if (view instanceof AbsCommonFormView)
                    {
                      String itemKey = ((AbsCommonFormView) view).getItemKey();
                      if (itemKey.equals("vname"))
                      {
                        if (objectType.equals("3"))
                        {
                          ((CFEditSimpleView) view).setEditTextStr(name);
                        } else if (objectType.equals("1"))
                        {
                          ((CFEditSimpleView) view).setEditTextStr(name);
                        }
                      } else if (itemKey.equals("vdef35"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr("");
                      } else if (itemKey.equals("vdef37"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr("");
                      } else if (itemKey.equals("vdef26"))
                      {
                        ((CFEnumView) view).clearReturnvalue();
                        ((CFEnumView) view).setEditTextStr("");
                      } else if (itemKey.equals("vdef29"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr("");
                      } else if (itemKey.equals("vdef42"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr("");
                      } else if (itemKey.equals("vdef43"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr("");
                      } else if (itemKey.equals("vdef48"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr("");
                      }
                      else if (itemKey.equals("vmain_tell"))
                      {
                        ((CFEditSimpleView) view).setEditTextStr("");
                      } else if (itemKey.equals("vdesn"))
                      {
                        ((CFTextAreaView) view).setEditTextStr("");
                      } else if (itemKey.equals("vdef28")){
                        ((CFEditSimpleView) view).setEditTextStr("");
                      } else if (itemKey.equals("vurl")){
                        ((CFEditSimpleView) view).setEditTextStr("");
                      } else if (itemKey.equals("vemail")){
                        ((CFEditSimpleView) view).setEditTextStr("");
                      }
                    }
                  }
                }
              }
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      break;
    }
  }
  
  /**
   * Set in onActivityResult when the customer or contact refer returns. They are not read in this
   * class.
   */
  protected ArchiveVO cusData, contactData;
  /**
   * Replaced on each RESULT_OK customer result and sent with every later submission.
   */
  protected Map<?, ?> customerMap;
  
  public FunInfoVO getFunInfo()
  {
    return funInfo;
  }
  
  public void setFunInfo(FunInfoVO funInfo)
  {
    this.funInfo = funInfo;
  }
  
  public void toastError(String str)
  {
    // Routes error text through the base class's toastMsg.
    toastMsg(str);
  }

  /**
   * Every formula defined on the edited item key sends its own request when validation passes, and
   * each request shows the progress dialog.
   */
  @Override
  public void handleEditTextChange(String TextStr, String ItemKey,
      String position, boolean isdelete)
  {
    // 是否触发函数
    for (ResFomulaVO resFomulaVO : templateVO.getFomulastruct())
    {
      if (resFomulaVO.getItemkey().equals(ItemKey))
      {
        // validation blocks the request while any field the formula depends on is still an empty
        // text edit.
        if (validation(ItemKey, resFomulaVO, position))
        {
          SubmitFomulaProvider dp = new SubmitFomulaProvider(this, handler);
          List<SubmitFomulaVO> submitfomulalist = new ArrayList<SubmitFomulaVO>();
          SubmitFomulaVO submitFomulaVO = new SubmitFomulaVO();
          submitFomulaVO.setItemkey(ItemKey);
          submitFomulaVO.setItemvalue(TextStr);
          submitFomulaVO.setPosition(position);
          
          List<RelateFomula> relateFomulaList = null;
          try
          {
            relateFomulaList = new ArrayList<RelateFomula>();
            // The related field values are read from the form by key and position. If reading
            // fails, the list built so far is still sent.
            for (int i = 0; i < resFomulaVO.getRelatefomulalist().size(); i++)
            {
              FomulaItem fomulaItem = (FomulaItem)resFomulaVO.getRelatefomulalist().get(i);
              List<RelateFomula> relateFomula = new ArrayList<RelateFomula>();
              relateFomula = commonForm.getValueByKeyandPosition(fomulaItem.getItemkey(),
                  position,
                  ((FomulaItem)resFomulaVO.getRelatefomulalist().get(i)).getPosition());
              relateFomulaList.addAll(relateFomula);
            }
          }
          catch (Exception e)
          {
            
          }
          
          submitFomulaVO.setRelatefomulalist(relateFomulaList);
          submitfomulalist.add(submitFomulaVO);
          progressDlg.show();
          // isdelete is forwarded so the server can tell a value deletion from an edit.
          dp.submitFomula(objectType, objectid, getFunInfo(), submitfomulalist, isdelete);
        }
        
      }
    }
    
  }
  
  protected boolean validation(String itemkey, ResFomulaVO resFomulaVO,
      String position)
  {
    // Only CFTextEditView fields in the header groups and body rows are checked. Any such field
    // whose key is in the effect list and whose text is empty makes the result false. Other view
    // types never block.
    for (String str : resFomulaVO.getEffectlist())
    {
      for (CommonFormGroupView commonFormGroupView : commonForm.getHeaderGroupList())
      {
        for (int i = 0; i < commonFormGroupView.getChildCount(); i++)
        {
          View view = commonFormGroupView.getChildAt(i);
          if (view instanceof CFTextEditView)
          {
            if (str.equals(((CFTextEditView)view).getItemKey()))
            {
              if (((CFTextEditView)view).getEditTextStr().equals(""))
              {
                return false;
              }
            }
          }
        }
      }
      for (CommonFormGroupView commonFormGroupView : commonForm.getBodyGroupViewList())
      {
        
        for (int i = 0; i < commonFormGroupView.getChildCount(); i++)
        {
          View view = commonFormGroupView.getChildAt(i);
          if (view instanceof CFTextEditView)
          {
            if (str.equals(((CFTextEditView)view).getItemKey()))
            {
              if (((CFTextEditView)view).getEditTextStr().equals(""))
              {
                return false;
              }
            }
          }
        }
      }
    }
    
    return true;
  }
  
  public void getAddress(final String contextid, final String countryid)
  {
    
    // Shows the shared progress dialog and asks for the addresses one level below contextid within
    // countryid.
    progressDlg.show();
    AddressProvider addp = new AddressProvider(this, handler);
    addp.getLowerLevelAddressReferTo(contextid, countryid);
  }
  
  public void  getCommonRefer(CFReferView referView)
  {
    // The two customer refer fields open the object list picker with copied function info. Every
    // other refer field opens the tree or flat refer picker. Both are started with the view id as
    // the request code.
    Intent i = new Intent();
    ElementDataVO viewAttribute = referView.getViewAttribute();
    
    // 拜访选择客户
    if (viewAttribute != null && !TextUtils.isEmpty(viewAttribute.getControlId())
        && (viewAttribute.getControlId().equals("pk_account_vname")
            || viewAttribute.getControlId().equals("parent_account_vname"))){
      Intent intent = new Intent();
      // The picker gets the customer list's codes on a copy, so the form keeps its own.
      FunInfoVO customerFunInfo = new FunInfoVO();
      // Org, window, sub-business type and name come from the form's function info. Only the code
      // fields are replaced on the copy.
      customerFunInfo.setOrgid(funInfo.getOrgid());
      customerFunInfo.setWinid(funInfo.getWinid());
      customerFunInfo.setSubbnstype(funInfo.getSubbnstype());
      customerFunInfo.setName(funInfo.getName());
      customerFunInfo.setFuncode("CA330002");
      customerFunInfo.setBnstype("CA330002");
      intent.putExtra("funInfo", customerFunInfo);
      intent.putExtra("objectType", "1");
      intent.putExtra("isReferTo",true);
      intent.putExtra("title",viewAttribute.getItemName());
      String itemKey = referView.getItemKey();
      intent.putExtra("itemname", viewAttribute.getItemName());
      intent.putExtra("referto", viewAttribute.getReferTo());
      intent.putExtra("orgid", funInfo.getOrgid());
      intent.putExtra("pk_value", referView.getValue() == null ? null : referView.getValue().getValue());
      // When a related filter exists for this item, addRelateFilter adds its values to the intent.
      // A false result means a required field is empty, and no picker is opened.
      ArrayList<RelateFilterVO> relatedfilterlist = templateVO.getRelatedfilterlist();
      if (relatedfilterlist != null)
      {
        intent.putExtra("hasRelateFilter", true);
        for (RelateFilterVO f : relatedfilterlist)
        {
          if (itemKey.equals(f.getItemKey()))
          {
            // 相关过滤
            boolean addRelateFilter = addRelateFilter(referView, intent, f);
            if (!addRelateFilter)
            {
              return;
            }
            break;
          }
        }
      }
      // 进入选择界面
      intent.setClass(this, MajorObjectListActivity.class);
      // The view id as request code lets onActivityResult pass the choice back to this refer view.
      startActivityForResult(intent,referView.getId());
    }
    else {
      // The choice depends only on the isTreeRefer field.
      if (isTreeRefer){
        i.setClass(this, TreeReferValuesActivity.class);
      }else{
        i.setClass(this, ReferValuesActivity.class);
      }
      String itemKey = referView.getItemKey();
      i.putExtra("itemkey", itemKey);
      i.putExtra("itemname", viewAttribute.getItemName());
      i.putExtra("referto", viewAttribute.getReferTo());
      // For this refer target, the customer currently chosen in the first header group's
      // pk_account_vname field is added to the intent, so the picker can limit its list to that
      // customer.
      if ("客户设备".equals(viewAttribute.getReferTo()))
      {
        // 从第一个表头分组中取客户
        CommonFormGroupView groupView = commonForm.getHeaderGroupList().get(0);
        for (int j = 0; j < groupView.getChildCount(); j++)
        {
          View view = groupView.getChildAt(j);
          if (view instanceof CFReferView && ((CFReferView)view).getItemKey().equals("pk_account_vname"))
          {
            ArchiveVO vo = ((CFReferView)view).getRefer();
            String id = vo.getId();
            String name = vo.getName();
            i.putExtra("customerid", id);
            i.putExtra("customername", name);
            break;
          }
        }
      }
      // The relatedpathlist extra carries the refer target, not the list of related paths.
      i.putExtra("relatedpathlist", viewAttribute.getReferTo());
      i.putExtra("orgid", funInfo.getOrgid());
      i.putExtra("subbnstype",funInfo.getSubbnstype());
      i.putExtra("pk_value", referView.getValue() == null ? null : referView.getValue().getValue());
      ArrayList<RelateFilterVO> relatedfilterlist = templateVO.getRelatedfilterlist();
      if (relatedfilterlist != null)
      {
        i.putExtra("hasRelateFilter",true);
        for (RelateFilterVO f : relatedfilterlist)
        {
          if (itemKey.equals(f.getItemKey()))
          {
            // 相关过滤
            boolean addRelateFilter = addRelateFilter(referView, i, f);
            if (!addRelateFilter)
            {
              return;
            }
            break;
          }
        }
      }
      // 选择客户时带上新增客户的参数
      if ("pk_account_vname".equals(itemKey))
      {
        // These parameters let the picker create a new customer. The main function info has an
        // empty id and the fixed customer codes.
        Map<String,Object> expandParamsMap= new HashMap<String,Object>();
        expandParamsMap.put("isadd",true);
        expandParamsMap.put("objecttype","Customer");
        expandParamsMap.put("hasTempSave",false);
        expandParamsMap.put("relatedObjActiontype","getCustomerObjectInitData");
        FunInfoVO mainFunInfo = new FunInfoVO();
        mainFunInfo.setId("");
        mainFunInfo.setBnstype("CA330002");
        mainFunInfo.setFuncode("CA330002");
        expandParamsMap.put("mainfuninfo",mainFunInfo);


        i.putExtra("expandparams", (Serializable)expandParamsMap);

      }

      // The flag is the string "true", not a boolean extra.
      if (referView.getRelatedItemList() != null)
      {
        i.putExtra("hasrelated", "true");
      }
      startActivityForResult(i, referView.getId());
    }
  }

  protected boolean addRelateFilter(CFReferView referView, Intent i,RelateFilterVO filter)
  {
    try
    {//可以由外界直接传过来,也可以通过当前可传的值获取来
      // A null filter adds nothing and returns true. The intent still goes out as it was built.
      if (filter != null)
      {
        ArrayList<FomulaItem> nlist = filter.getNecessaryList();
        if (nlist != null)
        {
          for (FomulaItem item : nlist)
          {
            String position = item.getPosition();
            {
              // Necessary items are checked by position: "1" means the header groups, "2" the body
              // rows, "3" the requesting view's own body row. An empty value at any of them
              // returns false.
              if ("1".equals(position))
              {//表头
                List<CommonFormGroupView> headerGroupList = commonForm.getHeaderGroupList();
                for (CommonFormGroupView line : headerGroupList)
                {
                  AbsCommonFormView view = line.findViewByItemKey(item.getItemkey());
                  // 表头相关过滤项为空
                  if (view != null && view.getValue().getRealValueEmpty()) {
                    return false;
                  }
                }
              }
              else if ("2".equals(position))
              {//表体
                List<CommonFormGroupView> headerGroupList = commonForm.getBodyGroupViewList();
                for (CommonFormGroupView line : headerGroupList)
                {
                  AbsCommonFormView view = line.findViewByItemKey(item.getItemkey());
                  // 表体相关过滤项为空
                  if (view.getValue().getRealValueEmpty()) {
                    return false;
                  }
                }
              }
              else if ("3".equals(position))
              {
                //自身
                CommonFormGroupView groupView = referView.getGroupView();
                // The "3" position is checked only when the requesting view sits in a body row. In
                // a header it is skipped.
                if (!groupView.isIsheaderGroupView())
                {
                  AbsCommonFormView findViewByItemKey = groupView.findViewByItemKey(item.getItemkey());
                  if (findViewByItemKey.getValue().getRealValueEmpty()) {
                    return false;
                  }
                }
              }
            }
          }
        }

        // Each effect item becomes a key/value pair in the relatefilter extra. A fixed item value
        // is used as it is, otherwise the value is read from the form.
        ArrayList<FomulaItem> effectList = filter.getEffectList();
        if (effectList != null)
        {
          ArrayList<RelateFomula> relateFomulaList = new ArrayList<RelateFomula>();
          for (FomulaItem item : effectList) {
            //值不为空的时候取值。
            if (!TextUtils.isEmpty(item.getItemvalue())){
              // A fixed value goes in without a position.
              RelateFomula relateFomula =new RelateFomula();
              relateFomula.setRfkey(item.getItemkey());
              relateFomula.setRfvalue(item.getItemvalue());
              relateFomulaList.add(relateFomula);
            }
            else
            {
              String position = item.getPosition();
              if ("1".equals(position))
              {//表头
                List<CommonFormGroupView> headerGroupList = commonForm.getHeaderGroupList();
                for (CommonFormGroupView line : headerGroupList)
                {
                  AbsCommonFormView view = line.findViewByItemKey(item.getItemkey());
                  // Header lookup falls back from item key to control id, and groups without
                  // either are skipped.
                  if (view == null)
                  {
                    view = line.findViewByControlId(item.getItemkey());
                  }
                  if (view == null)
                  {
                    continue;
                  }
                  RelateFomula relateFomula =new RelateFomula();
                  relateFomula.setPosition("1");
                  relateFomula.setRfkey(item.getItemkey());
                  relateFomula.setRfvalue(view.getValue() == null? "" :view.getValue().getValue());
                  relateFomulaList.add(relateFomula);
                }
              }
              else if ("2".equals(position))
              {//表体
                List<CommonFormGroupView> headerGroupList = commonForm.getBodyGroupViewList();
                for (CommonFormGroupView line : headerGroupList)
                {
                  AbsCommonFormView view = line.findViewByItemKey(item.getItemkey());
                  RelateFomula relateFomula =new RelateFomula();
                  relateFomula.setPosition(view.getPosition());
                  relateFomula.setRfkey(item.getItemkey());
                  relateFomula.setRfvalue(view.getValue().getValue());
                  relateFomulaList.add(relateFomula);
                }
              }
              else if ("3".equals(position))
              {
                //自身
                CommonFormGroupView groupView = referView.getGroupView();
                if (!groupView.isIsheaderGroupView())
                {
                  AbsCommonFormView findViewByItemKey = groupView.findViewByItemKey(item.getItemkey());
                  RelateFomula relateFomula =new RelateFomula();
                  relateFomula.setPosition(findViewByItemKey.getPosition());
                  relateFomula.setRfkey(item.getItemkey());
                  relateFomula.setRfvalue(findViewByItemKey.getValue().getValue());
                  relateFomulaList.add(relateFomula);
                }
              }
            }
          }
          //这里需要自己加动作
          {
            // For the contact refer, a code=Contact pair is added. The first pair whose key
            // contains pk_account also supplies that customer id as mainid, so the picker can
            // create a contact under it.
            if (filter.getItemKey().equals("pk_contact_vname")){
              RelateFomula relateContactFomula =new RelateFomula();
              relateContactFomula.setRfkey("code");
              relateContactFomula.setRfvalue("Contact");
              relateFomulaList.add(relateContactFomula);
              for (RelateFomula relateFomula : relateFomulaList) {
                if (relateFomula.getRfkey().contains("pk_account"))
                {
                  Map<String, Object> expandParamsMap = new HashMap<String, Object>();
                  expandParamsMap.put("isadd",true);
                  expandParamsMap.put("mainid",relateFomula.getRfvalue());// 客户ID
                  expandParamsMap.put("objecttype","Contact");
                  expandParamsMap.put("relatedObjActiontype","getCustomerRelateObjectInitData");
                  expandParamsMap.put("mainobjecttype","Customer");

                  FunInfoVO mainFunInfo = new FunInfoVO();
                  mainFunInfo.setId(relateFomula.getRfvalue());
                  mainFunInfo.setBnstype("CA330002");
                  mainFunInfo.setFuncode("CA330002");

                  expandParamsMap.put("mainfuninfo",mainFunInfo);
                  expandParamsMap.put("hasTempSave",false);

                  FunInfoVO relatedFunInfo = new FunInfoVO();
                  relatedFunInfo.setId("");
                  relatedFunInfo.setBnstype("CA330002");
                  relatedFunInfo.setFuncode("CA330002");
                  relatedFunInfo.setTemplateType("3");
                  expandParamsMap.put("relatedfuninfo",relatedFunInfo);
                  i.putExtra("expandparams", (Serializable)expandParamsMap);
                  break;
                }
              }
            }else if (this instanceof VisitScheduleNewFormActivity && filter.getItemKey().equals("referobj_name"))
            {
              // Only the visit schedule form adds this code pair for its referobj_name filter.
              RelateFomula relateFomula =new RelateFomula();
              relateFomula.setRfkey("code");
              relateFomula.setRfvalue("Bnsopportunity");
              relateFomulaList.add(relateFomula);
            }
          }
            // The extra is set only when the filter has an effect list.
            i.putExtra("relatefilter",relateFomulaList);
        }

      }
      // true lets getCommonRefer open the picker. Any exception while building the filter returns
      // false instead, and no picker opens.
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Returns null when a required filter field is empty. Otherwise the bundle holds either an
   * enumlist of values for local choice or orgid plus submitfilter for a server-side filter.
   */
  public Bundle getCommonEnum(final CFEnumView enumView)
  {
    ElementDataVO viewAttribute = enumView.getViewAttribute();
    EnumFilterVO enumFilter = viewAttribute.getEnumFilter();
    Bundle bundle = new Bundle();
    // 如果没有过滤类，使用默认枚举值
    if (enumFilter == null)
    {
      // With no enum filter, the template's own enum item list is offered unchanged.
      bundle.putSerializable("enumlist",
          (java.io.Serializable)(ArrayList<EnumValueVO>)viewAttribute.getEnumItemList());
    }
    // 枚举过滤处理
    else
    {
      // 先判断过滤条件是否为空,返回null给View处理
      List<FomulaItem> necessarylist = enumFilter.getNecessarylist();
      if (necessarylist != null)
      {
        AbsCommonFormView view = null;
        for (FomulaItem necessary : necessarylist)
        {
          String strPosition = necessary.getPosition();
          // Position "1" means the header groups, "2" the body rows, and "3" the enum view's own
          // body row. An empty value at any required place returns null.
          if (strPosition.equals("1"))
          {// 表头
            List<CommonFormGroupView> headerGroupList = commonForm.getHeaderGroupList();
            for (CommonFormGroupView line : headerGroupList)
            {
              view = line.findViewByItemKey(necessary.getItemkey());
              if (view != null && view.getValue().getRealValueEmpty())
              {
                return null;
              }
            }
          }
          else if (strPosition.equals("2"))
          {// 表体
            List<CommonFormGroupView> headerGroupList = commonForm.getBodyGroupViewList();
            for (CommonFormGroupView line : headerGroupList)
            {
              view = line.findViewByItemKey(necessary.getItemkey());
              // 这里类型还是要作判断处理
              if (view != null)
              {
                if (view.getValue().getRealValueEmpty())
                {
                  return null;
                }
              }
            }
          }
          else if (strPosition.equals("3"))
          {// 自身表体
              // The own-row check applies only when the enum view is in a body row.
              CommonFormGroupView groupView = enumView.getGroupView();
              if (!groupView.isIsheaderGroupView())
              {
                view = groupView.findViewByItemKey(necessary.getItemkey());
                if (view != null && view.getValue().getRealValueEmpty())
                {
                  return null;
                }
              }
          }
        }
      }
      
      List<RelateFomula> relateFomulaList = null;
      List<EffectEnumValueVO> effectEnumValueList = null;
      // Exactly one of the two lists is created. It decides whether the effect values feed local
      // relation matching or a filter sent to the server.
      List<EnumRelationVO> enumrelationlist = enumFilter.getEnumrelationlist();
      // 有枚举关系时本地匹配，否则提交过滤条件
      if (enumrelationlist == null)
      {
        relateFomulaList = new ArrayList<RelateFomula>();
      }
      else
      {
        effectEnumValueList = new ArrayList<EffectEnumValueVO>();
      }
      
      AbsCommonFormView view = null;
      List<FomulaItem> effectlist = enumFilter.getEffectlist();
      // Each effect item's current value is gathered from every group at its position. The
      // relation list keeps only non-empty values, while the server filter keeps all of them.
      for (FomulaItem effect : effectlist)
      {
        String strPosition = effect.getPosition();
        if (strPosition.equals("1"))
        {// 表头
          List<CommonFormGroupView> headerGroupList = commonForm.getHeaderGroupList();
          for (CommonFormGroupView line : headerGroupList)
          {
            view = line.findViewByItemKey(effect.getItemkey());
            if (view != null)
            {
              if (relateFomulaList != null)
              {
                RelateFomula relateFomula = new RelateFomula();
                relateFomula.setPosition("1");
                relateFomula.setRfkey(effect.getItemkey());
                relateFomula.setRfvalue(view.getValue().getValue());
                relateFomulaList.add(relateFomula);
              }
              if (effectEnumValueList != null)
              {
                // Empty values are left out so that they cannot match a relation entry.
                if (!view.getValue().getRealValueEmpty())
                {
                  EffectEnumValueVO effectEnumValue = new EffectEnumValueVO();
                  effectEnumValue.setEffectitemkey(view.getItemKey());
                  effectEnumValue.setRealval(view.getValue().getValue());
                  effectEnumValueList.add(effectEnumValue);
                }
              }
            }
          }
        }
        else if (strPosition.equals("2"))
        {// 表体
          List<CommonFormGroupView> headerGroupList = commonForm.getBodyGroupViewList();
          for (CommonFormGroupView line : headerGroupList)
          {
            view = line.findViewByItemKey(effect.getItemkey());
            // 这里类型还是要作判断处理
            if (view != null)
            {
              if (relateFomulaList != null)
              {
                RelateFomula relateFomula = new RelateFomula();
                relateFomula.setPosition(view.getPosition());
                relateFomula.setRfkey(effect.getItemkey());
                relateFomula.setRfvalue(view.getValue().getValue());
                relateFomulaList.add(relateFomula);
              }
              if (effectEnumValueList != null)
              {
                if (!view.getValue().getRealValueEmpty())
                {
                  EffectEnumValueVO effectEnumValue = new EffectEnumValueVO();
                  effectEnumValue.setEffectitemkey(view.getItemKey());
                  effectEnumValue.setRealval(view.getValue().getValue());
                  effectEnumValueList.add(effectEnumValue);
                }
              }
            }
          }
        }
        else if (strPosition.equals("3"))
        {// 自身表体
            CommonFormGroupView groupView = enumView.getGroupView();
            if (!groupView.isIsheaderGroupView())
            {
              view = groupView.findViewByItemKey(effect.getItemkey());
              if (view != null)
              {
                if (relateFomulaList != null)
                {
                  RelateFomula relateFomula = new RelateFomula();
                  relateFomula.setPosition(view.getPosition());
                  relateFomula.setRfkey(effect.getItemkey());
                  relateFomula.setRfvalue(view.getValue().getValue());
                  relateFomulaList.add(relateFomula);
                }
                if (effectEnumValueList != null)
                {
                  if (!view.getValue().getRealValueEmpty())
                  {
                    EffectEnumValueVO effectEnumValue = new EffectEnumValueVO();
                    effectEnumValue.setEffectitemkey(view.getItemKey());
                    effectEnumValue.setRealval(view.getValue().getValue());
                    effectEnumValueList.add(effectEnumValue);
                  }
                }
              }
            }
        }
      }
      
      // A relation matches when its list is the same size as the collected values and each of its
      // entries finds the same key with the same value. For example, collected {A=x} matches a
      // relation [{A,x}] but not [{A,y}] or [{A,x},{B,z}].
      if (enumrelationlist != null)
      {
        List<EnumValueVO> enumvaluelist = null;
        boolean bIsExistRelation = false;
        for (EnumRelationVO enumrelation : enumrelationlist)
        {
          List<EffectEnumValueVO> revlist = enumrelation.getEffectenumvaluelist();
          // A size mismatch skips the relation without comparing entries.
          if (revlist.size() == effectEnumValueList.size())
          {
            boolean tempExistRelation = true;
            // The label lets a matched entry move straight to the next relation entry, while an
            // entry with no match marks the relation as failed.
            out1: for (EffectEnumValueVO eev : revlist)
            {
              for (EffectEnumValueVO effectEnumValue : effectEnumValueList)
              {
                if (eev.getEffectitemkey().equals(effectEnumValue.getEffectitemkey()))
                {
                  if (eev.getRealval().equals(effectEnumValue.getRealval()))
                  {
                    continue out1;
                  }
                }
              }
              tempExistRelation = false;
              break out1;
            }
            
            if (tempExistRelation)
            {
              enumvaluelist = enumrelation.getEffectedenumvaluelist();
              bIsExistRelation = true;
              break;
            }
          }
        }
        // A matched relation with no value list yields an empty list. When nothing matches, the
        // filter's default enum list is used.
        if (bIsExistRelation)
        {
          if (enumvaluelist == null)
          {
            enumvaluelist = new ArrayList<EnumValueVO>();
          }
        }
        else
        {
          if (enumvaluelist == null)
          {
            enumvaluelist = enumFilter.getEnumvaluelist();
          }
        }
        // Local matching returns the chosen list. Otherwise the collected filter goes back for a
        // server-side query.
        bundle.putSerializable("enumlist",
            (java.io.Serializable)enumvaluelist);
      }
      else
      {
        bundle.putString("orgid", funInfo.getOrgid());
        bundle.putSerializable("submitfilter", (java.io.Serializable)relateFomulaList);
      }
    }
    return bundle;
  }
  
  /**
   * 清空失效项的值
   * @param enumView 枚举值对象View
   */
  public void clearItemValueByEffectCondition(CFEnumView enumView)
  {
    // Clears every field that depends on this enum. Each one is found by position in the same way
    // as in getCommonEnum.
    ElementDataVO viewAttribute = enumView.getViewAttribute();
    
    EffectedFilterVO effectedfilter = viewAttribute.getEffectedFilter();
    if (effectedfilter != null)
    {
      List<FomulaItem> effectedlist = effectedfilter.getEffectedlist();
      if (effectedlist != null)
      {
        AbsCommonFormView view = null;
        // The labels let the innermost loop, once it has blanked the visible text, jump to the
        // next group or the next dependent item.
        out: for (FomulaItem effected : effectedlist)
        {
          String strPosition = effected.getPosition();
          if (strPosition.equals("1"))
          {// 表头
            List<CommonFormGroupView> headerGroupList = commonForm.getHeaderGroupList();
            outHeader: for (CommonFormGroupView line : headerGroupList)
            {
              view = line.findViewByItemKey(effected.getItemkey());
              if (view != null)
              {
                if (!view.getValue().getRealValueEmpty())
                {
                  if (view instanceof CFEnumView){
                    ((CFEnumView) view).clearReturnvalue();
                  }
                  // Only values of type FieldValueCommon are reset to null. The text view with id
                  // cf_view_text_view inside a RelativeLayout child is blanked so the screen
                  // matches.
                  if (view.getValue() instanceof FieldValueCommon)
                  {
                    ((FieldValueCommon)view.getValue()).setValue(null);
                    int count = view.getChildCount();
                    for (int i = 0; i < count; i++)
                    {
                      View childView = view.getChildAt(i);
                      if (childView instanceof RelativeLayout)
                      {
                        int childCount = ((RelativeLayout)childView).getChildCount();
                        for (int j = 0; j < childCount; j++)
                        {
                          View nextView = ((RelativeLayout)childView).getChildAt(j);
                          if (nextView.getId() == R.id.cf_view_text_view)
                          {
                            ((TextView)nextView).setText("");
                            // After the first text view is found, the search moves to the next
                            // header group.
                            continue outHeader;
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          else if (strPosition.equals("2"))
          {// 表体
            List<CommonFormGroupView> headerGroupList = commonForm.getBodyGroupViewList();
            outBody: for (CommonFormGroupView line : headerGroupList)
            {
              view = line.findViewByItemKey(effected.getItemkey());
              // 这里类型还是要作判断处理
              if (view != null)
              {
                {

                  if (view != null)
                  {
                    if (!view.getValue().getRealValueEmpty())
                    {
                      if (view instanceof CFEnumView){
                        ((CFEnumView) view).clearReturnvalue();
                      }
                      if (view.getValue() instanceof FieldValueCommon)
                      {
                        ((FieldValueCommon)view.getValue()).setValue(null);
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++)
                        {
                          View childView = view.getChildAt(i);
                          if (childView instanceof RelativeLayout)
                          {
                            int childCount = ((RelativeLayout)childView).getChildCount();
                            for (int j = 0; j < childCount; j++)
                            {
                              View nextView = ((RelativeLayout)childView).getChildAt(j);
                              if (nextView.getId() == R.id.cf_view_text_view)
                              {
                                ((TextView)nextView).setText("");
                                continue outBody;
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          else if (strPosition.equals("3"))
          {// 自身表体
              CommonFormGroupView groupView = enumView.getGroupView();
              if (!groupView.isIsheaderGroupView())
              {
                view = groupView.findViewByItemKey(effected.getItemkey());
                {
                  if (view != null)
                  {
                    if (!view.getValue().getRealValueEmpty())
                    {
                      if (view instanceof CFEnumView){
                        ((CFEnumView) view).clearReturnvalue();
                      }
                      if (view.getValue() instanceof FieldValueCommon)
                      {
                        ((FieldValueCommon)view.getValue()).setValue(null);
                        int count = view.getChildCount();
                        for (int i = 0; i < count; i++)
                        {
                          View childView = view.getChildAt(i);
                          if (childView instanceof RelativeLayout)
                          {
                            int childCount = ((RelativeLayout)childView).getChildCount();
                            for (int j = 0; j < childCount; j++)
                            {
                              View nextView = ((RelativeLayout)childView).getChildAt(j);
                              if (nextView.getId() == R.id.cf_view_text_view)
                              {
                                ((TextView)nextView).setText("");
                                continue out;
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
          }
        }
      }
    }
  }
  
  /**
   * Always returns true here. Because the method is public and not final, a subclass can override
   * it.
   */
  public boolean canInitBodyLine()
  {
    
    return true;
  }
  
  /**
   * Compared with literals such as "1", "3" and "10" to choose form-specific behaviour in submit,
   * onActivityResult and the card-scan mapping.
   */
  public String getObjectType()
  {
    return objectType;
  }
  
  public void setObjectType(String objectType)
  {
    this.objectType = objectType;
  }
  
  public String objectType;
  // 清空联系人，当改变参照是会清空联系人
  public void clearContactRefer()
  {
    // All three fields are looked up in the first header group. If any is missing or has another
    // type, the exception is dropped and the fields after it keep their values.
    try
    {
      
      ((CFReferView)((CommonFormGroupView)commonForm.getHeaderGroupList()
          .get(0)).findViewByItemKey("pk_contact_vname")).setDefaultValue("",
          "");
      ((CFTextEditView)((CommonFormGroupView)commonForm.getHeaderGroupList()
          .get(0)).findViewByItemKey("pk_contact")).setEditTextStr("");
      ((CFTextEditView)((CommonFormGroupView)commonForm.getHeaderGroupList()
          .get(0)).findViewByItemKey("vmobile")).setEditTextStr("");
    }
    catch (Exception e)
    {
      
    }
  }

  /**
   * 对cflayout中的操作view进行处理
   * @param cfActionView
   */
  public void requestCFAction(CFActionView cfActionView)
  {}

  /**
   * 校验Editeview中的特殊字段数据的合法性
   * @param saveData
   * @return
   */
  @SuppressWarnings("deprecation")
  public boolean bItemsMatchRegularExpression(CFSaveDataVO saveData)
  {
    // Starts true and turns false only when a checked phone field holds a non-empty value that
    // does not match.
    boolean bIsMatch = true;
      if (null != saveData)
      {
        List<AbsFieldValue> saveItemList = saveData.gethSaveItemList();
        if (null != saveItemList)
        {
          // Accepts exactly eleven digits where the first is 1. For example, "1" followed by ten
          // digits passes, while "12345" fails.
          String phoneRegexStr = "^1\\d{10}$";
          int tipState = 0;     //用来表示弹出提示一次就够了。1代表--手机格式不正确
          StringBuilder toastStr = new StringBuilder();
          for (AbsFieldValue saveItem : saveItemList)
          {
            if (null != saveItem)
            {
              // 如果不是上面几种情况那么就跳过
              if ((1 == tipState)
                  || ((!"vmobile".equals(saveItem.key))
                  && (!"vdef8".equals(saveItem.key))
                  && (!"vdef9".equals(saveItem.key))))
              {
                // Only vmobile, vdef8 and vdef9 are checked. After the first failure every later
                // item is skipped, so the message is added once.
                continue;
              }
              String value = saveItem.getValue();
              // Null and empty values pass, so these fields stay optional.
              if (value != null && !value.equals("") && !value.matches(phoneRegexStr))
              {
                // 手机号码格式不正确(不等于空时校验)
                bIsMatch = false;
                tipState = 1;

                toastStr.append("请输入正确格式的手机号码:\"1xxxxxxxxxx\"");
              }
            }
          }

          // The dialog is shown from here, so submit only needs to stop and close its progress
          // dialog.
          if (!bIsMatch)
          {
            // 弹出错误提示
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("手机格式不正确")
                    .setMessage(toastStr.toString())
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which)
                      {
                        dialog.dismiss();
                      }
                    }).create();
            alertDialog.show();
          }

        }

      }

    return bIsMatch;
  }
  
  /**
   * Starts empty. submit uses it instead of getGpsInfo once its longitude has been set.
   */
  protected  GpsInfoVO manualGpsInfo = new GpsInfoVO();//添加手工定位

}
