/*
 * Renders one field of a four-level reference chain, keyed by item key as referto, then
 * referobj_name, then refstage, then action, where each pick narrows the next level. A tap opens
 * ReferTOActivity with a type code from 1 to 4 and this view's id as the request code.
 * processResultIntent then stores the picked value in the shared CommonFormGroupView context
 * fields, copies it to same-key views, clears the lower sibling levels and requests related field
 * data. Those group fields (contextid, stageContextid, actionContextid, funInfoTemp) are state the
 * levels share, so each lower picker needs the level above set first.
 */
package wa.android.libs.commonform.action.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.ElementViewFactory;
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.activity.CommonFormActivity;
import wa.android.libs.commonform.activity.ReferTOActivity;
import wa.android.libs.commonform.data.ActionRefInfoVO;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ReferToItemVO;
import wa.android.libs.commonform.data.RelatedItemVO;
import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.crm.commonform.view.refer.CFReferView;

public  class CFReferToView extends AbsCommonFormView implements View.OnClickListener {

    protected View rootView = null;
    protected TextView eView = null;
    /**
     * Set false when the picker returns no value, which stops processResultIntent from running the
     * cascade for that result.
     */
    protected boolean isSelected = true;
    FunInfoVO funinfo = null;
    /**
     * Form mode; 0 makes processResultIntent pass true to setSamekeyValue, and 1 marks the field
     * as outside the header when related data is requested.
     */
    protected  int mode;
    private ImageView rightArray;
    private View deleteBtn;
    /**
     * Fields whose values depend on this one; their paths drive the related-data request and their
     * item keys the cascade clear in deleteRefer.
     */
    protected ArrayList<RelatedItemVO> relatedItemList;
    protected  ArchiveVO archive; //保存档案数据


    public CFReferToView(Context context,final ElementDataVO viewAttribute, String pkOrg,int mode) {
        super(context,viewAttribute);
        this.mode = mode;
        init(pkOrg);
        // init must run before setDefault, because setTitle looks up the name view inside the
        // layout that init inflates.
        setDefault();
    }

    private void setDefault()
    {
        // The shared factory counter gives each view a distinct id, which onClick also uses as the
        // request code for the picker.
        setId(++ElementViewFactory.id);
        setItemKey(viewAttribute.getItemKey());
        this.setTitle(viewAttribute.getItemName());
        setViewAttribute(viewAttribute);
    }


    public ArrayList<RelatedItemVO> getRelatedItemList() {
        return relatedItemList;
    }

    public void setRelatedItemList(ArrayList<RelatedItemVO> relatedItemList) {
        this.relatedItemList = relatedItemList;
    }

    private void init(String pkOrg) {
        relatedItemList = (ArrayList<RelatedItemVO>)viewAttribute.getRelatedItemList();
    	this.rootView = layoutInflater.inflate(R.layout.cf_view_refer, null);
        this.setOnClickListener(this);
        this.addView(rootView);
        eView = (TextView) rootView.findViewById(R.id.cf_view_text_view);
        deleteBtn = rootView.findViewById(R.id.cf_view_delete);
        deleteBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                deleteRefer();
            }
        });
        rightArray = (ImageView) rootView.findViewById(R.id.cf_view_right_array);
        // Read-only fields lose the arrow and show grey text; showDelete keeps the arrow hidden
        // for them afterwards.
        if(!isEdit()) {
            rightArray.setVisibility(GONE);
            eView.setTextColor(0xffb5b5b5);
        }
    }

    /**
     * The delete button and the arrow share one slot: delete shows only for a nullable, editable,
     * enabled field holding a value, and otherwise the arrow shows for editable fields.
     */
    protected void showDelete() {
        boolean realValueEmpty;
        if(getValue() == null)
            realValueEmpty = true;
        else
            realValueEmpty = getValue().getRealValueEmpty();
        if(isCanNull() && !realValueEmpty && isEdit() && isEnabled()) {
            deleteBtn.setVisibility(VISIBLE);
            rightArray.setVisibility(GONE);
        }else{
            deleteBtn.setVisibility(GONE);
            if(!isEdit()) {
                rightArray.setVisibility(GONE);
            } else {
                rightArray.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public AbsFieldValue getValue() {
        // Starts from an empty string, so a field with no PK still yields a value object carrying
        // "" rather than null.
        String value = "";
        if(viewAttribute!=null&&viewAttribute.getDefaultReferPK()!=null)
            value = viewAttribute.getDefaultReferPK();
        return value != null?new FieldValueCommon(getItemKey(),value):null;
    }

    public String getValueid() {
        String value = "";
        if(viewAttribute!=null&&viewAttribute.getDefaultReferPK()!=null)
            value = viewAttribute.getDefaultReferPK();
        return value;
    }



    public void setFuntionInfo(FunInfoVO funinfo){
        this.funinfo = funinfo;
    }
	@Override
    /**
     * 设置defalut值
     */
	public void  setDefaultValue(String defaultPk,String defaultString)
	{

        viewAttribute.setDefaultReferPK(defaultPk);
        viewAttribute.setDefaultValue(defaultString);
        this.eView.setText(defaultString);
        // Copies the function info given through setFuntionInfo into the group's shared
        // funInfoTemp, which the referto cascade later passes on.
        if(funinfo!=null) {
            this.groupView.funInfoTemp.setBnstype(this.funinfo.getBnstype());
            this.groupView.funInfoTemp.setFuncode(this.funinfo.getFuncode());
            this.groupView.funInfoTemp.setOrgid(this.funinfo.getOrgid());
            this.groupView.funInfoTemp.setSubbnstype(this.funinfo.getOrgid());
            this.groupView.funInfoTemp.setWinid(this.funinfo.getOrgid());
        }
        // Publishing the PK to the group lets the next level's picker open filtered by it.
        setAddrInfo(defaultPk);
        showDelete();
    }
    /**
     * Receives the whole list of keys being cleared, and its first entry tells which level
     * changed, so the list must be non-empty. A list starting with referobj_name comes from a
     * referto change and drops both lower contexts; one starting with refstage drops only the
     * action context.
     */
    public void setReferToEmpty(List<String>  list){
        viewAttribute.setDefaultReferPK(null);
        viewAttribute.setDefaultValue("");
        showDelete();
        this.eView.setText("");
        if(list.get(0).equals("referobj_name")){
            this.groupView.stageContextid = null;
            this.groupView.actionContextid = null;
        }else if(list.get(0).equals("refstage")){
            this.groupView.actionContextid = null;
        }else if(list.get(0).equals("action")){

        }
    }

    /**
     * Each level writes its PK to the context the next level's picker reads: referto to contextid,
     * referobj_name to stageContextid, refstage to actionContextid; action writes nothing.
     */
    private void setAddrInfo(String defaultPk){

        if(this.getItemKey().equals("referto")){
            this.groupView.contextid = defaultPk;
        }else if(this.getItemKey().equals("referobj_name")){
            this.groupView.stageContextid = defaultPk;
        }else if(this.getItemKey().equals("refstage")){
            this.groupView.actionContextid = defaultPk;
        }
    }

    @Override
    public void setTitle(String title) {
    	TextView textView = (TextView) this.findViewById(R.id.cfViewName);
    	textView.setText(title);
    	super.setTitle(title);
    }

    @Override
    public void onClick(View v) {
        getFocus(this.rootView);
        if(isEdit()) {
            CommonFormActivity formActivity = (CommonFormActivity)getContext();
            FunInfoVO funInfo = formActivity.getFunInfo();
            // Type codes 1 to 4 follow the chain order; the top level opens unfiltered, with an
            // empty context.
            if(this.getItemKey().equals("referto")){
                Intent intent = new Intent(getContext(), ReferTOActivity.class);
                intent.putExtra("contextid", "");
                intent.putExtra("relatetype", "");
                intent.putExtra("type", "1");
                intent.putExtra("itemname", context.getString(R.string.cf_relateto));
                intent.putExtra("funInfo", funInfo);
                formActivity.startActivityForResult(intent,this.getId());
            }else if(this.getItemKey().equals("refstage")){
                // Stage picking needs a chosen object, so without stageContextid the tap does
                // nothing; the top-level contextid goes along as relatetype.
                if(this.groupView.stageContextid!=null&&!this.groupView.stageContextid.isEmpty()){
                    Intent intent = new Intent(getContext(), ReferTOActivity.class);
                    intent.putExtra("contextid", this.groupView.stageContextid);
                    intent.putExtra("relatetype", this.groupView.contextid);
                    intent.putExtra("type", "3");
                    intent.putExtra("itemname", context.getString(R.string.cf_relatestage));
                    intent.putExtra("funInfo", funInfo);
                    formActivity.startActivityForResult(intent,this.getId());
                }

            }else if(this.getItemKey().equals("action")){
                    // Unlike the other lower levels, the action picker opens even when
                    // actionContextid is null.
                    Intent intent = new Intent(getContext(), ReferTOActivity.class);
                    intent.putExtra("contextid", this.groupView.actionContextid);
                    intent.putExtra("relatetype", "");
                    intent.putExtra("type", "4");
                    intent.putExtra("itemname", context.getString(R.string.cf_relateToActioin));
                    intent.putExtra("funInfo", funInfo);
                    formActivity.startActivityForResult(intent,this.getId());


            }else if(this.getItemKey().equals("referobj_name")){
               // The object picker opens only after a referto value has set contextid.
               if(!TextUtils.isEmpty(this.groupView.contextid)) {
                   Intent intent = new Intent(getContext(), ReferTOActivity.class);
                   intent.putExtra("contextid", this.groupView.contextid);
                   intent.putExtra("relatetype", "");
                   intent.putExtra("type", "2");
                   intent.putExtra("itemname", context.getString(R.string.cf_relateobjname));
                   intent.putExtra("funInfo", funInfo);
                   formActivity.startActivityForResult(intent,this.getId());
               }
           }
        }

    }
    @Override
    public void processResultIntent(Intent data,int resultCode) {
        boolean defaultFlag=false;
        // Only result code 4 is handled.
        if(4 == resultCode){
            // The picker returns its choice as a serialized ActionRefInfoVO under refervalue; a
            // missing extra is treated as a cancel.
            ActionRefInfoVO referBuss = (ActionRefInfoVO)data.getSerializableExtra("refervalue");
            if(referBuss != null){
                isSelected = true;
                if(this.getItemKey().equals("referto")){
                    // A new top-level pick replaces the group context and the function info used
                    // by the lower levels and the referto cascade.
                    groupView.contextid = referBuss.getId();
                    this.groupView.funInfoTemp.setBnstype(referBuss.getBnstype());
                    this.groupView.funInfoTemp.setFuncode(referBuss.getFuncode());
                    this.groupView.funInfoTemp.setOrgid(referBuss.getOrgid());
                    this.groupView.funInfoTemp.setSubbnstype(referBuss.getOrgid());
                    this.groupView.funInfoTemp.setWinid(referBuss.getOrgid());

                }else if(this.getItemKey().equals("refstage")){
                    this.groupView.actionContextid = referBuss.getId();
                }
            	setDefaultValue(referBuss.getId(),referBuss.getName());
                // Because defaultFlag stays false, the last argument equals mode == 0.
                groupView.setSamekeyValue(this.getItemKey(), referBuss.getId(), referBuss.getName(),mode==0?true:defaultFlag);
            	
            }else{
            	// A cancelled picker sets isSelected to false, so this result skips the cascade
            	// below.
            	isSelected = false;
            }
            //进行级联操作
            if(viewAttribute.getDefaultReferPK()!=null && isSelected) {
                // The cascade runs only after a real pick whose id was non-null, since
                // setDefaultValue stored that id as the PK.
                if(this.getItemKey().equals("referto")) {
                    groupView.setSamekeyValueReferTO(this.getItemKey(), viewAttribute.getDefaultReferPK(), viewAttribute.getDefaultValue(),
                            this.groupView.funInfoTemp, groupView.isIsheaderGroupView());
                }else{
                    groupView.setSamekeyValue(this.getItemKey(), viewAttribute.getDefaultReferPK(), viewAttribute.getDefaultValue(), groupView.isIsheaderGroupView());
                }
                // A new value makes the lower levels stale, so the sibling fields below this level
                // are emptied.
                this.setReferTOEmpty(this.getItemKey(),groupView);
                //获取相关联数据
                if(relatedItemList != null && relatedItemList.size()>0) {
                    // Asks the activity for the related fields' values, sending this field's
                    // referTo, the picked PK and one path per related item.
                    CommonFormActivity cformActivity = (CommonFormActivity)getContext();
                    ReferToItemVO referToItem = new ReferToItemVO();
                    referToItem.setReferto(viewAttribute.getReferTo());
                    referToItem.setPkvalue(viewAttribute.getDefaultReferPK());
                    referToItem.setItemkey(this.getItemKey());
                    List<String> list = new ArrayList<String>();
                    for(RelatedItemVO related : relatedItemList) {
                        list.add(related.getRelatedPathString());
                    }
                    referToItem.setRelatedpathlist(list);
                    // Any mode other than 1 is treated as the header.
                    boolean isheader = true;
                    if(mode == 1) {
                        isheader = false;
                    }
                    cformActivity.getBReferRelated(referToItem,isheader,null,groupView);
                }
            }
            // Updates the delete/arrow slot after both a pick and a cancel.
            this.showDelete();
    	}

    }

    @Override
    public void deleteRefer() {

        deleteBtn.setVisibility(GONE);
        rightArray.setVisibility(VISIBLE);
        viewAttribute.setDefaultReferPK("");
        viewAttribute.setDefaultValue("");
        if("refstage".equals(this.getItemKey())) {
            this.groupView.actionContextid = null;
        }
        // Lower sibling levels are emptied first, just as after a new pick.
        setReferTOEmpty(this.getItemKey(),groupView);
        // Stores "" in this level's context, which the next level's emptiness check treats as
        // unset, so that picker stays closed; for example, clearing referto blanks contextid and
        // blocks the referobj_name picker.
        setAddrInfo("");
        this.eView.setText("");
        //级联清空
        if(relatedItemList != null) {
            // Each related field found in the group is reset: CFReferView fields take upid as
            // their PK with empty text, and other fields get empty values plus the upid.
            for(RelatedItemVO item : relatedItemList) {
                String relatedItemKey = item.getRelatedItemKey();
                AbsCommonFormView view = this.groupView.findViewByItemKey(relatedItemKey);
                // 逻辑处理特殊组件
                if(view != null) {
                    if(view instanceof CFReferView) {
                        ((CFReferView) view).setDefaultValue(this.upid,"");
                    } else {
                        view.setDefaultValue("","");
                        view.setUpid(this.upid);
                    }
                }
            }
        }

    }

    /**
     * Returns archive, possibly null, with the current referTo stamped on it when present.
     */
    public ArchiveVO getRefer() {
        if(archive!=null) {
        	archive.setReferto(viewAttribute.getReferTo());
        }
        return archive;
    }

    @Override
    public void refresh() {


    }
    /**
     * Maps a level to every level below it, for example referobj_name to refstage and action;
     * action, the last level, clears nothing.
     */
    public void setReferTOEmpty(String itemkey,CommonFormGroupView groupview){

        List<String>  list = new ArrayList<String>() ;
        if(itemkey.equals("referto")){

            list.add("referobj_name");
            list.add("refstage");
            list.add("action");
            referkeyTO(list,groupview);
        }else if(itemkey.equals("referobj_name")){
            list.add("refstage");
            list.add("action");
            referkeyTO(list,groupview);
        }else if(itemkey.equals("refstage")){
            list.add("action");
            referkeyTO(list,groupview);
        }

    }

    public void referkeyTO(List<String>  itemkey,CommonFormGroupView groupview){

        // The lower levels are this field's siblings in its group.
        for(int i = 0; i < groupview.getChildCount();i++){
           View view  =  groupview.getChildAt(i);
            // Only direct children that are CFReferToView count. Each one whose key is in the list
            // receives the full list, so setReferToEmpty can tell from its first entry which level
            // changed.
            if(view instanceof CFReferToView){
                CFReferToView   referview = (CFReferToView)view;
                String otherkey = referview.getItemKey();
                if(otherkey!=null) {
                    if (itemkey.contains(otherkey)) {
                        referview.setReferToEmpty(itemkey);
                    }
                }
            }
        }


    }

}
