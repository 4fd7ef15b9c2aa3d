/*
 * Builds one editable entry of a work plan in code: a row with an optional delete button and a
 * vertical form of three reference pickers and up to five text areas. The constructor stores its
 * flags and then calls init, which lays out the views and then wires the listeners. Picker clicks
 * do not choose values here: they put query parameters on the picked view and pass that view to
 * the host's onViewClickListener. getCustomerData and setCustomerData move values between the form
 * and a Customer object through numbered slots.
 */
package wa.android.yonyoucrm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import wa.android.libs.commonform.data.RelateFomula;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.Customer;

public class WorkPlanAddItem extends LinearLayout {

    /**
     * Customer picker; its selected record's id filters the contact picker, and changing or
     * deleting it clears the contact.
     */
    private NormReferView cusView;
    private Context context;

    private NormReferView contactView;
    private NormReferView assistView;

    private NormTextAreaView purposeView;
    private NormTextAreaView aimView;
    private NormTextAreaView situationView;
    private NormTextAreaView strategyView;
    private NormTextAreaView problemView;

    private LinearLayout container;
    /**
     * Read by init for every child view and for the delete button, so it must be set before init
     * runs; the constructors with fewer arguments leave it false.
     */
    private boolean isEdit;
    /**
     * Receives picker clicks and delete clicks; only the four-argument constructor sets it.
     */
    private onViewClickListener listener;

    /**
     * Labels shown on the three picker rows.
     */
    public final String CUS_VIEW_NAME = "客户名称";
    public final String CONTACT_VIEW_NAME = "被拜访人";
    public final String ASSIST_VIEW_NAME = "协访人";

    /**
     * Labels of the five text areas; the last four are only laid out when isNewPlan is true.
     */
    public final String VISIT_PURPOSE = "拜访目的";
    public final String VISIT_AIM = "拜访目标";
    public final String CUSTOMER_SITUATION = "客户现状";
    public final String VISIT_STRATEGY = "拜访策略";
    public final String CUSTOMER_PROBLEM = "客户问题";

    /**
     * Values passed to setReferto on the matching picker.
     */
    public final String CUS_REFERTO = "CRM客户";
    public final String CONTACT_REFERTO = "CRM联系人";
    public final String ASSIST_REFERTO = "Crm协访用户";

    /**
     * When true, init adds the collapsible group of four extra text areas, and the get and set
     * methods also read and write slots 4 to 7.
     */
    private Boolean isNewPlan = false;
    /**
     * Collapsible holder of the extra text areas; it stays null unless isNewPlan is true.
     */
    private LinearLayout more;

    public WorkPlanAddItem(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public WorkPlanAddItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public WorkPlanAddItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Assigns the three flags before init, because init reads isEdit, isNewPlan and listener's
     * owner fields while building views.
     */
    public WorkPlanAddItem(Context context, boolean isEdit, onViewClickListener listener, Boolean isNewPlan) {
        super(context);
        this.context = context;
        this.isEdit = isEdit;
        this.listener = listener;
        this.isNewPlan = isNewPlan;
        init();
    }

    public void init() {
        //整个界面最外层
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams paramm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramm.setMargins(0, dp2px(20), 0, 0);
        // Gives the item a 20dp top margin, so stacked items are spaced apart.
        setLayoutParams(paramm);

        //删除按钮
        ImageButton del = new ImageButton(context);
        LayoutParams params = new LayoutParams(dp2px(22), dp2px(22));
        params.setMargins(dp2px(12), dp2px(12), 0, 0);
        del.setLayoutParams(params);
        del.setImageResource(R.drawable.cell_ic_delete);
        del.setBackgroundResource(0);

        // The button is created in every case but is only shown in edit mode, so it can only be
        // clicked when isEdit is true.
        if (isEdit) {
            addView(del);

        }

        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the whole item to the host, which decides how to remove it.
                listener.onDelClick(WorkPlanAddItem.this);
            }
        });

        //所有表单的容器
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The root is horizontal, so the form column sits to the right of the delete button when
        // that button is present.
        addView(container);

        // The boolean after isEdit differs per row: true for customer, contact and purpose, false
        // for the rest.
        cusView = new NormReferView(context, isEdit, true, CUS_VIEW_NAME);
        cusView.setReferto(CUS_REFERTO);

        contactView = new NormReferView(context, isEdit, true, CONTACT_VIEW_NAME);
        contactView.setReferto(CONTACT_REFERTO);

        assistView = new NormReferView(context, isEdit, false, ASSIST_VIEW_NAME);
        assistView.setReferto(ASSIST_REFERTO);

        purposeView = new NormTextAreaView(context, isEdit, true, VISIT_PURPOSE);

        aimView = new NormTextAreaView(context, isEdit, false, VISIT_AIM);
        situationView = new NormTextAreaView(context, isEdit, false, CUSTOMER_SITUATION);
        strategyView = new NormTextAreaView(context, isEdit, false, VISIT_STRATEGY);
        problemView = new NormTextAreaView(context, isEdit, false, CUSTOMER_PROBLEM);


        // Fixed order: customer, contact, assistant and purpose, each followed by a 1dp separator
        // except purpose, which gets one only when more rows follow.
        container.addView(cusView);
        addRowSeparator(container);
        container.addView(contactView);
        addRowSeparator(container);
        container.addView(assistView);
        addRowSeparator(container);
        container.addView(purposeView);
        //isNewPlan为true时加载更多选项（可展开/收起）
        if(isNewPlan){
            addRowSeparator(container);
            more = new LinearLayout(context);
            more.setOrientation(LinearLayout.VERTICAL);
            // The extra group starts hidden, and the toggle row below it is the only thing that
            // shows it.
            more.setVisibility(View.GONE);
            addRowSeparator(more);
            more.addView(aimView);
            addRowSeparator(more);
            more.addView(situationView);
            addRowSeparator(more);
            more.addView(strategyView);
            addRowSeparator(more);
            more.addView(problemView);

            //展开更多的按钮
            LinearLayout moreLayout = new LinearLayout(context);
            moreLayout.setOrientation(HORIZONTAL);
            moreLayout.setGravity(Gravity.CENTER_VERTICAL);
            LayoutParams params1 = new LayoutParams(dp2px(22),dp2px(22));
            params1.setMargins(dp2px(12),0,dp2px(12),0);
            final ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.list_ic_unfold);
            imageView.setLayoutParams(params1);
            moreLayout.addView(imageView);
            final TextView textView = new TextView(context);
            // Screen density, used below to turn 44dp into pixels the same way dp2px does; at
            // density 3 the label is 132px tall.
            float unit = getResources().getDisplayMetrics().density;
            textView.setText("展开");
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
            textView.setTextColor(Color.parseColor("#333333"));
            LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,(int)(44 * unit));
            textView.setLayoutParams(params2);
            moreLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles on the group's current visibility, so the label, the icon and the
                    // group always change together.
                    if(more.getVisibility() == GONE){
                        textView.setText("收起");
                        imageView.setBackgroundResource(R.drawable.list_ic_fold);
                        more.setVisibility(View.VISIBLE);
                    }else{
                        textView.setText("展开");
                        imageView.setBackgroundResource(R.drawable.list_ic_unfold);
                        more.setVisibility(View.GONE);
                    }
                }
            });
            moreLayout.addView(textView);
            // The toggle row is added before the group, so it stays above the extra fields.
            container.addView(moreLayout);

            // Adds a closing separator at the bottom of the extra group.
            addRowSeparator(more);
            container.addView(more);
        }
        // Runs last, because the listeners capture picker fields that must already be assigned.
        initListener();
    }

    private void initListener() {
        //客户变更或删除时清空被拜访人
        cusView.setDeleteListener(new NormReferView.onDeleteListener() {
            @Override
            public void onDeleteReferListener() {
                contactView.deleteRefer();
            }

            @Override
            public void referChangeListener() {
                contactView.deleteRefer();
            }
        });

        //客户选择监听器
        cusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parameters for the customer query; they reach the host through the view's tag,
                // which is overwritten on each click.
                Map<String, Object> expandParamsMap = new HashMap<String, Object>();
                expandParamsMap.put("isadd", true);
                expandParamsMap.put("objecttype", "Customer");
                expandParamsMap.put("hasTempSave", false);
                expandParamsMap.put("relatedObjActiontype", "getCustomerObjectInitData");
                FunInfoVO mainFunInfo = new FunInfoVO();
                mainFunInfo.setId("");
                mainFunInfo.setBnstype("CA330002");
                mainFunInfo.setFuncode("CA330002");
                expandParamsMap.put("mainfuninfo", mainFunInfo);
                cusView.setTag(expandParamsMap);

                listener.onViewClick(cusView);
            }
        });

        //被拜访人选择监听器，需先选择客户
        contactView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen customer there is no id to filter by, so the click does nothing
                // and the host is never called.
                if (cusView.getArchiveVO() != null) {
                    // Two filters are sent: the customer's id under pk_account, and the object
                    // code Contact.
                    RelateFomula relateFomula = new RelateFomula();
                    relateFomula.setPosition("1");
                    relateFomula.setRfkey("pk_account");
                    relateFomula.setRfvalue(cusView.getArchiveVO().getId());

                    RelateFomula relateFomula1 = new RelateFomula();
                    relateFomula1.setRfkey("code");
                    relateFomula1.setRfvalue("Contact");

                    ArrayList<RelateFomula> las = new ArrayList<RelateFomula>();
                    las.add(relateFomula);
                    las.add(relateFomula1);

                    contactView.setRelateFomulas(las);

                    Map<String, Object> expandParamsMap = new HashMap<String, Object>();
                    expandParamsMap.put("isadd", true);
                    // The customer's id is stored both as mainid and as the id of the main
                    // function info, tying the contact query to that customer.
                    expandParamsMap.put("mainid", cusView.getArchiveVO().getId());
                    expandParamsMap.put("objecttype", "Contact");
                    expandParamsMap.put("relatedObjActiontype", "getCustomerRelateObjectInitData");
                    expandParamsMap.put("mainobjecttype", "Customer");

                    FunInfoVO mainFunInfo = new FunInfoVO();
                    mainFunInfo.setId(cusView.getArchiveVO().getId());
                    mainFunInfo.setBnstype("CA330002");
                    mainFunInfo.setFuncode("CA330002");
                    expandParamsMap.put("mainfuninfo", mainFunInfo);

                    FunInfoVO relatedFunInfo = new FunInfoVO();
                    relatedFunInfo.setId("");
                    relatedFunInfo.setBnstype("CA330002");
                    relatedFunInfo.setFuncode("CA330002");
                    relatedFunInfo.setTemplateType("3");
                    expandParamsMap.put("relatedfuninfo", relatedFunInfo);
                    expandParamsMap.put("hasTempSave", false);
                    contactView.setTag(expandParamsMap);

                    listener.onViewClick(contactView);
                }
            }
        });

        //协访人选择监听器
        assistView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the object code filter is set here, and no tag map is built, so this
                // picker's tag is left as it was.
                RelateFomula relateFomula1 = new RelateFomula();
                relateFomula1.setRfkey("code");
                relateFomula1.setRfvalue("User");

                ArrayList<RelateFomula> las = new ArrayList<RelateFomula>();
                las.add(relateFomula1);

                assistView.setRelateFomulas(las);

                listener.onViewClick(assistView);
            }
        });
    }

    //获得输入的客户信息
    public Customer getCustomerData() {
        // Each call fills a numbered slot: picker slots 0 to 2 pass the selected record with empty
        // text, and text slots pass null with the typed content.
        Customer c = new Customer();
        c.inflateData(cusView.getArchiveVO(), "", 0);
        c.inflateData(contactView.getArchiveVO(), "", 1);
        c.inflateData(assistView.getArchiveVO(), "", 2);
        c.inflateData(null, purposeView.getContent(), 3);
        //如果是是新的工作计划，则拥有以下选项
        if(isNewPlan){
            c.inflateData(null, aimView.getContent(), 4);
            c.inflateData(null, situationView.getContent(), 5);
            c.inflateData(null, strategyView.getContent(), 6);
            c.inflateData(null, problemView.getContent(), 7);
        }


        return c;
    }

    //传入一个客户对象，设置进去
    public void setCustomerData(Customer c) {
        // Each picker gets a fresh ArchiveVO built from the id and name pair, even when those
        // values are null.
        ArchiveVO cusVO = new ArchiveVO();
        cusVO.setId(c.getCustomerid());
        cusVO.setName(c.getCustomername());
        // The customer is written before the contact, so a contact clear caused by a customer
        // change, if the picker fires one, happens before the contact value is set.
        cusView.setArchiveVO(cusVO);
        ArchiveVO contactVO = new ArchiveVO();
        contactVO.setId(c.getContactid());
        contactVO.setName(c.getContactname());
        contactView.setArchiveVO(contactVO);
        ArchiveVO assistVO = new ArchiveVO();
        assistVO.setId(c.getAssitid());
        assistVO.setName(c.getAssitname());
        assistView.setArchiveVO(assistVO);
        purposeView.setContent(c.getVisitpurpose());
        //如果是是新的工作计划，则拥有以下选项
        if(isNewPlan) {
            aimView.setContent(c.getVisitaim());
            situationView.setContent(c.getCustomersituation());
            strategyView.setContent(c.getVisitstrategy());
            problemView.setContent(c.getCustomerproblem());
        }
    }

    //单位转化，dp转换为px
    public int dp2px(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    //添加线条
    private void addRowSeparator(ViewGroup container1) {
        View child = new View(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp2px(1));
        child.setLayoutParams(params);
        child.setBackgroundResource(R.drawable.wadetail_row_separator);
        container1.addView(child);
    }


    //子view点击及删除的回调
    public interface onViewClickListener {
        /**
         * Gets the picker whose tag or filter list was just prepared; choosing a value is left to
         * the host.
         */
        void onViewClick(View target);

        /**
         * Gets this whole item, not the button, so the host can remove it from its parent.
         */
        void onDelClick(WorkPlanAddItem target);
    }


}
