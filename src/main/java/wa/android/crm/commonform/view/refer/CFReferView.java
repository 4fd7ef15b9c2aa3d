/*
 * A form field for choosing a referenced record, keeping the choice both as an ArchiveVO (archive)
 * and as a ReferCommonVO (refer). A tap routes by item key to a user list, a person list, a
 * schedule list, a chain of address lookups through AddressProvider, or the activity's generic
 * refer picker. processResultIntent takes the returned Intent and result code, fills the field,
 * clears dependent fields named in the effected filter, and may ask the activity for related-item
 * values. Address fields share the country, province, city and region ids on groupView, so a lower
 * level opens only after the level above has an id. deleteRefer undoes a choice and cascades the
 * clearing to related and dependent fields.
 */
package wa.android.crm.commonform.view.refer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.PreferencesUtil;
import wa.android.crm.commonform.activity.CommonFormActivity;
import wa.android.crm.commonform.activity.NewAddressReferActivity;
import wa.android.crm.commonform.activity.ReferEventListActivity;
import wa.android.crm.commonform.activity.UserListActivity;
import wa.android.crm.commonform.data.AddressListVO;
import wa.android.crm.commonform.data.AddressVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.ReferToItemVO;
import wa.android.crm.commonform.data.UserVO;
import wa.android.crm.commonform.dataprovider.AddressProvider;
import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.crm.schedule.data.DayEventVO;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.FomulaItem;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.RelatedItemVO;
import wa.android.libs.commonform.view.refer.ReferCommonVO;
import wa.android.nc631.message.activity.PersonListActivity;
import wa.android.nc631.message.data.PersonVO;
import wa.android.yonyoucrm.R;

/** 
 * 用于单个编辑元素的View
 */
public class CFReferView extends AbsCommonFormView implements  View.OnClickListener{
	
	
	private View rootView = null;

	/**
	 * 编辑框
	 */
	private TextView eView = null ;
	
	/**
	 * 删除按钮
	 */
	private View deleteBtn;
	
	/**
	 * 右指向箭头
	 */
	private ImageView rightArray;
	
	/**
	 * 单据相关信息
	 */
	private ArrayList<RelatedItemVO> relatedItemList = null;
	
	/**
	 * Holds the same selection as archive in another form; setRefer keeps its id and name in step,
	 * and getValueid reads it while getValue reads archive.
	 */
	private ReferCommonVO refer;
	
	private ArchiveVO archive;
	
	/**
	 * When 1, related-item lookups are sent with isheader false; any other value sends them as a
	 * header lookup.
	 */
	private int mode = 0;
	

	private String fomulasubmitkey = "";
	/**
	 * 构造函数1
	 * @param context
	 */
	public CFReferView(Context context,
			ElementDataVO viewAttribute,String pkOrg,int mode) {
		// init reads viewAttribute, which the superclass constructor receives, so it must run
		// after super.
		super(context, viewAttribute);
		this.mode = mode;
		init(pkOrg);
		progressDlg = new ProgressDialog(context);
		// Not cancelable, so an address lookup blocks the screen until the handler dismisses the
		// dialog.
		progressDlg.setCancelable(false);
		progressDlg.setMessage(context.getString(com.galnovex.utils.R.string.Loading));
	}
	
	private ProgressDialog progressDlg;
	

	/**
	 * 初始化
	 */
	private void init(String pkOrg){
		this.relatedItemList = (ArrayList<RelatedItemVO>) viewAttribute.getRelatedItemList();
		rootView = layoutInflater.inflate(R.layout.layout_cf_view_refer, null);
		// A tap anywhere on the field goes to onClick; the delete button has its own listener.
		setOnClickListener(this);
		addView(rootView);
		
		eView = (TextView)rootView.findViewById(R.id.cf_view_text_view);
		deleteBtn = rootView.findViewById(R.id.cf_view_delete);
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteRefer();
			}
		});
		rightArray = (ImageView) rootView.findViewById(R.id.cf_view_right_array);
		// Read-only fields hide the arrow and grey the text.
		if(!isEdit()) {
			rightArray.setVisibility(View.GONE);
			eView.setTextColor(context.getResources().getColor(R.color.msg_list_item_1));
		}
	}
	
	
	public void setCommonViewEnable(boolean enable){
		viewAttribute.setEnable(enable);
		// Enabling shows the arrow again but does not restore the text colour set when disabling.
		if(enable){
			rightArray.setVisibility(View.VISIBLE);
		}else{
			rightArray.setVisibility(View.GONE);
			eView.setTextColor(context.getResources().getColor(R.color.msg_list_item_1));
		}
	}
	/**
	 * 取消关联代码
	 */
	@Override
	public void deleteRefer() {
		viewAttribute.delDefaultReferPK();
		archive = null;
		refer = null;
		
		// An empty string, unlike null, overwrites the shared address id, so onClick on the next
		// address level finds it empty and opens nothing.
		setAddrInfo("");
		
		eView.setText("");
		groupView.setReferTOAddrEmpty(getItemKey());
		if (relatedItemList!=null) {
			for (RelatedItemVO item:relatedItemList) {
				String relatedItemKey = item.getRelatedItemKey();
				AbsCommonFormView view = groupView.findViewByItemKey(relatedItemKey);
				if (view != null) {
					// Related refer views are blanked with an empty id and name; other views get
					// their own item key as the id, an empty name, and this view's upid.
					if(view instanceof CFReferView){
						((CFReferView)view).setDefaultValue("", "");
					}else{
						view.setDefaultValue(view.getItemKey(), "");
						view.setUpid(upid);
					}
				}
			}
		}
		
		// refer is null by now, so getValueid reports the default PK or an empty string.
		if(isFomulaItem){
			submitFomulaInterface.handleEditTextChange(getValueid(), getItemKey(), getPosition(),false);
		}
		
		deleteBtn.setVisibility(View.GONE);
		rightArray.setVisibility(View.VISIBLE);
		
		// Each dependent field found in the group runs its own deleteRefer, so clearing cascades
		// through that field's effected filter as well.
		if(viewAttribute.getEffectedFilter()!=null){
			List<FomulaItem> effectedlist = viewAttribute.getEffectedFilter().getEffectedlist();
			if(effectedlist != null && effectedlist.size()>0){
				for(FomulaItem item:effectedlist){
					if(groupView.findViewByItemKey(item.getItemkey()) != null)
						groupView.findViewByItemKey(item.getItemkey()).deleteRefer();
				}
			}
		}
	}
	
	
	/**
	 * 获取map的内容
	 * @return [itemkey,value,viewAttribute,refer]
	 */
	@Override
	public HashMap getMapValue(){
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("itemkey", getItemKey());
		// getValue never returns null, so "value" holds the selected id, or an empty string when
		// nothing is chosen.
		if(getValue() != null){
			map.put("value", getValue().getValue());
		}else{
			map.put("value", archive.getName());
		}
		map.put("viewAttribute", viewAttribute);
		// getRefer stamps the referTo target on archive before it is stored.
		map.put("refer", getRefer());
		return map;
	}
	
	@Override
	public void setMapValue(Map map) {
		if(map != null && map.get("value") != null){
			// The stored value is passed as the displayed name with a null id.
			setDefaultValue(null,map.get("value").toString());
		}
		// The refer is applied after the value, so the ArchiveVO from the map replaces the one
		// built by setDefaultValue, and its name is shown instead of the id kept as the value.
		if(map != null && map.get("refer") != null){
			setRefer((ArchiveVO) map.get("refer"));
			eView.setText(archive.getName());
		}
		if(map != null && map.get("viewAttribute") != null){
			setViewAttribute((ElementDataVO)map.get("viewAttribute"));
		}
	}

    /**
     * 获取当前值
     */
	@Override
	public AbsFieldValue getValue() {
		// Precedence is the archive id, then the default PK, then an empty string; for example,
		// with archive null and default PK "a1" the result wraps "a1".
		String value = "";
		if(viewAttribute!=null){
			if(archive!=null&&archive.getId()!=null){
				value=archive.getId();
			}else if(viewAttribute.getDefaultReferPK()!=null){
				value=viewAttribute.getDefaultReferPK();
			}
		}
		return value!=null?new FieldValueCommon(this.getItemKey(), value):null;
	}
	
	public String getValueid() {
		String value = "";
		if(viewAttribute!=null){
			// Reads refer, not archive, so after setRefer(null) it can still return the previous
			// id.
			if(refer!=null){
				value=refer.getId();
			}else if(viewAttribute.getDefaultReferPK()!=null){
				value=viewAttribute.getDefaultReferPK();
			}
		}
		return value;
	}

	/**
	 * @param defaultPk 默认主键
	 * @param defaultString  默认名称
	 */
	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		// An existing archive is updated in place, so objects handed out earlier by getRefer see
		// the new id and name.
		viewAttribute.setDefaultReferPK(defaultPk);
		
		
		if(archive==null){
			archive = new ArchiveVO();
		}
		archive.setId(defaultPk);
		archive.setName(defaultString);
		setRefer(archive);
		
		eView.setText(defaultString);		
		setAddrInfo(defaultPk);
		// Shows the delete button or the arrow to match the new value.
		showDelete();
	}
	

	private void setAddrInfo(String defaultPk){
		// A null id leaves the shared address id unchanged; only these four keys write to
		// groupView.
		if(getItemKey().equals("pk_country_name") && defaultPk != null){
			groupView.contryid = defaultPk;
		}else if(getItemKey().equals("pk_province_name") && defaultPk != null){
			groupView.provinceContextid = defaultPk;
		}else if(getItemKey().equals("pk_city_name") && defaultPk != null){
			groupView.cityContextid = defaultPk;
		}else if(getItemKey().equals("pk_region_name") && defaultPk != null){
			groupView.regionid = defaultPk;
		}
	}

	@Override
	public void setTitle(String title) {
		TextView textView = (TextView)findViewById(R.id.cfViewName);
		textView.setText(title);
		super.setTitle(title);
	}
	
	
	
	@Override
	public void onClick(View view) {
		// Focus moves to the field even when it is read-only.
		getFocus(rootView);
		if(!isEdit()){
			return;
		}
		// The field assumes it lives in a CommonFormActivity, and each launched picker uses this
		// view's id as the request code.
		CommonFormActivity commonFormActivity = (CommonFormActivity) getContext();
		Intent intent2;
		FunInfoVO funInfo = commonFormActivity.getFunInfo();
		// Checked before the later owner_user_name branch: with object type "5" the user list
		// opens; any other object type falls through to the person list.
		if(getItemKey().equals("owner_user_name") && "5".equals(commonFormActivity.getObjectType())){
			intent2 = new Intent(getContext(),UserListActivity.class);
			intent2.putExtra("orgid", funInfo.getOrgid()); 
			commonFormActivity.startActivityForResult(intent2, this.getId());
		}else if(getItemKey().equals("pk_country_name")){
			// Country is the top level, so no parent or country id is sent.
			getAddress("", "");
		}else if(getItemKey().equals("pk_province_name")){
			// Each lower level passes its parent's id plus the country id, and does nothing until
			// the parent has a non-empty id.
			if(groupView.contryid != null && !groupView.contryid.equals("")){
				getAddress(groupView.contryid, groupView.contryid);
			}
		}else if(getItemKey().equals("pk_city_name")){
			if(groupView.provinceContextid != null && !groupView.provinceContextid.equals("")){
				getAddress(groupView.provinceContextid, groupView.contryid);
			}
		}else if(getItemKey().equals("pk_region_name")){
			if(groupView.cityContextid != null && !groupView.cityContextid.equals("")){
				getAddress(groupView.cityContextid, groupView.contryid);
			}
		}else if(getItemKey().equals("pk_countryside_name")){
			if(groupView.regionid != null && !groupView.regionid.equals("")){
				getAddress(groupView.regionid, groupView.contryid);
			}
		}else if (getItemKey().equals("pk_schedule_name")) {
			intent2 = new Intent(getContext(),ReferEventListActivity.class);
			commonFormActivity.startActivityForResult(intent2, this.getId());
		}else if(getItemKey().equals("owner_user_name")|| 
				(getItemKey().equals("vdef10_refname") && "1".equals(commonFormActivity.getObjectType()))){
			Intent intent = new Intent(getContext(),PersonListActivity.class);
			intent.putExtra("single", true);
			intent.putExtra("savedkey", "owner_user_name");
			intent.putExtra("fromflag", "dsr");
			commonFormActivity.startActivityForResult(intent,this.getId());
		} else {
			// Marks a tree refer when this item key appears in the comma-separated "TreeReferIds"
			// preference; for example, "a,b" with key "b" sets true, and a single entry needs an
			// exact match.
			commonFormActivity.isTreeRefer = false;
			String ids = PreferencesUtil.readPreference(getContext(), "TreeReferIds");
			if(ids.contains(",")){
				String[] split = ids.split(",");
				for(String s:split){
					if(s.equals(getItemKey())){
						commonFormActivity.isTreeRefer = true;
						break;
					}
				}
				
			}else{
				if(ids.equals(getItemKey())){
					commonFormActivity.isTreeRefer = true;
				}
			}
			
			commonFormActivity.getCommonRefer(this);
		}
	}
	
	/**
	 * Shows the progress dialog; the handler dismisses it when the lookup answers.
	 */
	private void getAddress(String contextid,String contryid){
		progressDlg.show();
		CommonFormActivity commonFormActivity = (CommonFormActivity) getContext();
		AddressProvider addp = new AddressProvider(commonFormActivity, handler);
		addp.getLowerLevelAddressReferTo(contextid,contryid);
	}
	
	/**
	 * Code 4 shows the first exception message, 5 the first flag message, 0 opens the address
	 * picker with the returned list, and -10 reports a network error; each of these dismisses the
	 * dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4:// 查下级地址异常信息
					Map mapException = (Map) msg.obj;
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) mapException.get("exception");
					Toast.makeText(getContext(), (CharSequence) ex.getMessageList().get(0),Toast.LENGTH_SHORT).show();
					progressDlg.dismiss();
					break;
				case 5:
					Map jointflagmap = (Map) msg.obj;
					ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) jointflagmap.get("flagexception");
					Toast.makeText(getContext(), (CharSequence) exflge.getFlagmessageList().get(0),Toast.LENGTH_SHORT).show();
					progressDlg.dismiss();
					break;
				case 0:
					Map m = (Map) msg.obj;
					AddressListVO addlist = (AddressListVO) m.get("addresslist");
					CommonFormActivity commonFormActivity = (CommonFormActivity) getContext();
					Intent intent = new Intent(getContext(),NewAddressReferActivity.class);
					intent.putExtra("titlename", viewAttribute.getItemName());
					intent.putExtra("addresslist", addlist);
					commonFormActivity.startActivityForResult(intent,CFReferView.this.getId());
					progressDlg.dismiss();
					break;
				case -10:
					Toast.makeText(getContext(), getResources().getString(R.string.net_error),Toast.LENGTH_SHORT).show();
					progressDlg.dismiss();
					break;
			}
		}
	};

	
	@Override
	public void processResultIntent(Intent data, int resultCode) {
		ReferToItemVO referToItem = new ReferToItemVO();
		// Each branch reads its own extra: 3 an ArchiveVO, 5 the first user of a list, 7 an
		// AddressVO, 8 a DayEventVO and 1 a PersonVO; a missing extra clears isSelected.
		boolean isSelected = true;
		
		
		if(3==resultCode){
			archive = (ArchiveVO)data.getSerializableExtra("refervalue");
			if(archive != null){
				refer = new ReferCommonVO();
				refer.setId(archive.getId());
				refer.setName(archive.getName());
				eView.setText(refer.getName());
			}else{
				isSelected=false;
			}
		}else if(5==resultCode){
			List<UserVO> userlist = (List<UserVO>)data.getSerializableExtra("userlist");
			if(userlist!=null && userlist.size()>0) {
				UserVO user = userlist.get(0);
				eView.setText(user.getName());
				refer = new ReferCommonVO();
				refer.setId(user.getId());
				refer.setName(user.getName());
			}else{
				isSelected=false;
			}
		}else if(7==resultCode){//选择下级地址
			AddressVO major = (AddressVO) data.getSerializableExtra("address");
			if(major!=null) {
				refer = new ReferCommonVO();
				refer.setId(major.getId());
				refer.setName(major.getName());
				archive = new ArchiveVO();
				archive.setName(major.getName());
				archive.setId(major.getId());
			}else{
				isSelected=false;
			}
		}else if(8==resultCode){
			DayEventVO major = (DayEventVO) data.getSerializableExtra("refervalue");
			if(major!=null) {
				eView.setText(major.getTheme());
				refer = new ReferCommonVO();
				refer.setId(major.getEventid());
				refer.setName(major.getTheme());
			}else{
				isSelected=false;
			}
		}else if(1==resultCode){
			PersonVO personVO = (PersonVO) data.getSerializableExtra("person");
			if(personVO!=null) {
				eView.setText(personVO.getName());
				refer = new ReferCommonVO();
				refer.setId(personVO.getId());
				refer.setName(personVO.getName());
			}else{
				isSelected=false;
			}
		}
		
		// Clears the old default PK before setDefaultValue writes the new id.
		viewAttribute.setDefaultReferPK(null);
		if(refer != null && isSelected){
			// Branches that did not set the text, such as address code 7, get it here.
			setDefaultValue(refer.getId(), refer.getName());
			// Passes the new id and name to the group along with whether it is the header group.
			groupView.setSamekeyValue(getItemKey(), refer.getId(), refer.getName(),groupView.isIsheaderGroupView());
				
			// Fields that depend on this one are cleared so they cannot keep values chosen under
			// the old selection.
			if(viewAttribute.getEffectedFilter()!=null){
				List<FomulaItem> effectedlist = viewAttribute.getEffectedFilter().getEffectedlist();
				if(effectedlist != null && effectedlist.size()>0){
					for(FomulaItem item:effectedlist){
						if(groupView.findViewByItemKey(item.getItemkey()) != null)
							groupView.findViewByItemKey(item.getItemkey()).deleteRefer();
					}
				}
			}
			
			groupView.setReferTOAddrEmpty(getItemKey());
			
			
			
			// Builds a request carrying the refer target, the chosen id, this item key and every
			// related path, so the activity can fetch values for the related fields.
			if(relatedItemList!=null && relatedItemList.size()>0 ){// 有相关项
				CommonFormActivity cformActivity = (CommonFormActivity) getContext();
				referToItem.setReferto(viewAttribute.getReferTo());
				referToItem.setPkvalue(refer.getId());
				referToItem.setItemkey(this.getItemKey());
				List<String> list = new ArrayList<String>();
				for(RelatedItemVO related:relatedItemList){
					list.add(related.getRelatedPathString());
				}
				referToItem.setRelatedpathlist(list);
				boolean isheader = true;
				if(mode ==1){
					isheader=false;
				}
				
				cformActivity.getBReferRelated(referToItem, isheader,null,groupView);
			}
		}
		
		// Formula fields are notified only when archive carries a non-empty id.
		if(archive!=null&&archive.getId()!=null&&!archive.getId().equals("")){
			if(isFomulaItem){
				submitFomulaInterface.handleEditTextChange(getValueid(), getItemKey(), getPosition(),false);
			}
		}
		
		CommonFormActivity formActivity = (CommonFormActivity) getContext();

		// For object type "7", a new account choice makes the activity clear its contact refer.
		if(getItemKey().equals("pk_account_vname")&&formActivity.getObjectType().equals("7")){
			formActivity.clearContactRefer();
		}
		showDelete();
	}
	
	
	private void showDelete(){
		boolean realValueEmpty = true;
		// An empty value counts as empty without asking getRealValueEmpty.
		if(getValue()!=null && !"".equals(getValue().getValue())){
			realValueEmpty = getValue().getRealValueEmpty();
		}
		
		// The delete button replaces the arrow only when the field may be empty, holds a real
		// value, and is both editable and enabled.
		if (isCanNull() && !realValueEmpty && isEdit() && isEnabled()) {
			deleteBtn.setVisibility(View.VISIBLE);
			rightArray.setVisibility(View.GONE);
		} else {
			deleteBtn.setVisibility(View.GONE);
			if(isEdit()){
				rightArray.setVisibility(View.VISIBLE);
				
			}
			
		}
	}


	/**
	 * @return the relatedItemList
	 */
	public ArrayList<RelatedItemVO> getRelatedItemList() {
		return relatedItemList;
	}


	/**
	 * @param relatedItemList the relatedItemList to set
	 */
	public void setRelatedItemList(ArrayList<RelatedItemVO> relatedItemList) {
		this.relatedItemList = relatedItemList;
	}


	/**
	 * @return the refer
	 */
	public ArchiveVO getRefer() {
		// Returns the shared archive itself after stamping its referTo target.
		if(archive !=null){
			archive.setReferto(viewAttribute.getReferTo());
		}
		return archive;
	}


	/**
	 * @param refer the refer to set
	 */
	public void setRefer(ArchiveVO refer) {
		// A null argument clears archive but leaves refer, created if missing, with its previous
		// id and name.
		this.archive = refer;
		if(this.refer==null){
			this.refer = new ReferCommonVO();
		}
		if(archive!=null){
			this.refer.setId(archive.getId());
			this.refer.setName(archive.getName());
			setAddrInfo(archive.getId());
		}
	}

	/**
	 * When archive is null it is rebuilt from refer; the rebuilt object gets no referTo on this
	 * call.
	 */
	public ArchiveVO getReferForJump() {
		if(archive !=null){
			archive.setReferto(viewAttribute.getReferTo());
		}else if(refer != null){
			archive = new ArchiveVO();
			archive.setId(refer.getId());
			archive.setName(refer.getName());
			archive.setIsSelected(refer.getIsSelected());
		}
		return archive;
	}

	@Override
	public void setEdited(boolean isEdit) {
		// Editing state is the same as enablement here.
		setCommonViewEnable(isEdit);
	}

	/**
	 * @return the fomulasubmitkey
	 */
	public String getFomulasubmitkey() {
		return fomulasubmitkey;
	}

	/**
	 * @param fomulasubmitkey the fomulasubmitkey to set
	 */
	public void setFomulasubmitkey(String fomulasubmitkey) {
		this.fomulasubmitkey = fomulasubmitkey;
	}

	@Override
	public String getShowData() {
		// Returns the displayed name, not the id kept as the value.
		return eView.getText().toString();
	}
	
	
}
