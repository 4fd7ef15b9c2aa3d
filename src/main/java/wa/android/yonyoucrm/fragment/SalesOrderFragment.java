/*
 * Shows sales orders in a grouped, expandable list that is loaded one page at a time through
 * GetOrderListProvider. The user can narrow the list by a typed keyword, a history entry, a saved
 * scheme, a shortcut scheme button or the sort/filter panel. Every provider reports back through
 * the one Handler built in onCreateView, and msg.what picks the next step: list data goes to
 * updateUI and storeSchemeList, action rights go to actionsHandler, and order types go to
 * GenDialog. Each search path first rewrites the shared fields orgid, condition, type, pageCount,
 * count and paramitemlist, then calls getOrderList with them.
 */
package wa.android.yonyoucrm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.dialog.LoadingDialog;
import wa.android.constants.CommonServers;
import wa.android.crm.agentorder.activity.AgentOrderEditActivity;
import wa.android.crm.agentorder.activity.OrderDetailActivity;
import wa.android.crm.agentorder.adapter.AgentOrderListAdapter;
import wa.android.crm.agentorder.data.ActionListVO;
import wa.android.crm.agentorder.data.ActionVO;
import wa.android.crm.agentorder.data.FilterVO;
import wa.android.crm.agentorder.data.GroupItemVO;
import wa.android.crm.agentorder.data.OrderBnsTypeVO;
import wa.android.crm.agentorder.data.OrderItem;
import wa.android.crm.agentorder.data.OrderListVO;
import wa.android.crm.agentorder.data.OrderObjectVO;
import wa.android.crm.agentorder.data.PrerequisiteVO;
import wa.android.crm.agentorder.data.SchemeList;
import wa.android.crm.commonform.data.SchemeVO;
import wa.android.crm.commonform.data.SortVO;
import wa.android.crm.agentorder.dataprovider.GetOrderListProvider;
import wa.android.crm.agentorder.dataprovider.OrderListActionListProvider;
import wa.android.crm.agentorder.dataprovider.OrderTypeProvider;
import wa.android.crm.object.view.PersonnalScreeningView;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.extlistview.WAEXLoadListView;
import wa.android.libs.itemview.FlowLayout;
import wa.android.libs.listview.WAHistoryListView;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.utils.ToastUtil;

/**
 * Acts as the screening view's listener, so sort, filter and reset choices made in that panel are
 * merged into paramitemlist here.
 */
public class SalesOrderFragment extends Fragment implements PersonnalScreeningView.onPersonnalScreeningListener {

    private LayoutInflater mInflater;
    /**
     * Built in onCreateView before initView and initData run, because the providers those methods
     * create are handed this handler.
     */
    private Handler handler=null;
    private Button backButton;
    private Button addButton;
    private Button cancel;
    protected ImageView searchDelBtn;
    protected EditText searchEditText;
    protected LinearLayout noDataPanel;
    protected WAHistoryListView historyListView;
    protected WAEXLoadListView orderListView;
    protected LoadingDialog progressDlg;
    protected PersonnalScreeningView mScreeningView;
    protected  LinearLayout mTotalDataNum;
    protected TextView mTotalNum;

    protected RelativeLayout dataPanel;


    /**
     * The adapter's backing list. updateUI clears or extends this same instance in place and then
     * notifies the adapter, so the field must not be replaced with a new list.
     */
    private List<OrderObjectVO> orderList = new ArrayList<>();
    private LinearLayout searchState;
    private View searchpanel;
    private String url;
    private List<SchemeVO> schemelist;
    private TextView text;
    private FlowLayout shutcutLl;
    private TextView schemeShowText;
    /**
     * Scheme id. It is "default" for the first load, the chosen scheme's id after pickScheme, and
     * empty after switchSearchMode or a new sort/filter choice. Most list requests pass an empty
     * string in its place.
     */
    private String queryID;
    /**
     * Extra parameters sent with every list request. Its items are keyed by id, such as "filter",
     * "userlist", "sort" and "newCondition", and the methods below find, update and remove them by
     * that id.
     */
    private List<ParamItem> paramitemlist;

    /**
     * Order business type chosen in GenDialog. startAddActivity and jumpToNewAddSalesOrder both
     * read it, so it must be set before either runs.
     */
    private OrderBnsTypeVO ordertype;
    private GetOrderListProvider mOrderListProvider;
    private OrderListActionListProvider mActionListProvider;
    /**
     * Request codes for the create and detail screens started from this fragment.
     */
    private static final int REQUEST_CODE_ADD = 1;
    private static final int REQUEST_CODE_DETAIL = 2;
    private AgentOrderListAdapter adapter;
    private FunInfoVO funInfo;
    /**
     * Keeps the clear button visible only while the search box holds text. The other two callbacks
     * only log.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Log.d("TAG", "beforeTextChanged--------------->");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.d("TAG", "onTextChanged--------------->");

            String str = searchEditText.getText().toString();

            if (str != null && str.length() > 0) {
                searchDelBtn.setVisibility(View.VISIBLE);
            } else {
                searchDelBtn.setVisibility(View.GONE);
            }
        }

    };
    /**
     * searchOnKeyListener sets this just before it clears the box's focus. The focus change that
     * follows then reaches ctrSearchEdit with the flag set, so the search panel does not reopen;
     * ctrSearchEdit then resets the flag to false.
     */
    protected boolean isKeyUp = false;
    /**
     * Start position sent to the server, not a page number. It is 1 for the first page and moves
     * by 25 for each load-more, giving 1, 26, 51. updateUI treats exactly 1 as a fresh load that
     * replaces the list.
     */
    protected int pageCount = 1;
    protected String orgid = "";
    /**
     * Keyword sent with list requests; an empty string means no keyword.
     */
    protected String condition = "";
    /**
     * Rows asked for per request. It matches the literal 25 used in updateUI and for load-more
     * steps, so a change here should change those too.
     */
    protected final int count = 25;
    /**
     * Sent as the type argument of every list request; no shown code changes it.
     */
    protected String type = "1";
    /**
     * True only when the latest scheme reply carried sort or filter options. hiddenHistoryRecord
     * and ctrSearchEdit check it before showing or hiding the screening view.
     */
    protected boolean mShowScreeningEnable;
    protected boolean issearchstate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mInflater = inflater;
        View view = inflater.inflate(R.layout.activity_agentorder_list, null);
        // Providers post results here on the main thread. msg.obj is a Map, and the key read from
        // it depends on msg.what.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Map map;

                switch(msg.what){
                    // Success: the list is updated first. If the reply also carries scheme data,
                    // the shortcut buttons and screening panel are then built from it.
                    case 0:
                        map=(Map)msg.obj;
                        progressDlg.dismiss();

                        updateUI(map);
                        listViewComplete();
                        Object object=map.get("schemelist");
                        if (object!=null){
                            storeSchemeList(map);}
                        break;
                    // Network failure: a toast is shown, the dialog is dismissed and the refresh
                    // state of the list is closed.
                    case -10:
                        ToastUtil.toast(getActivity(), R.string.network_error);
                        progressDlg.dismiss();
                        // A failed load-more is asked for again by the next one.
                        if (pageCount > 1) {
                            // For example, a failed load at 51 steps back to 26, so the next pull
                            // asks for 51 again. A failed load at 1 keeps 1.
                            pageCount -= 25;
                        }
                        listViewComplete();
                        break;
                    // Server exception: only the first entry of its message list is shown.
                    case 9:
                        map=(Map)msg.obj;
                        ExceptionEncapsulationVO ex=(ExceptionEncapsulationVO) map.get("exception");
                        ToastUtil.toast(getActivity(), ex.getMessageList().get(0));
                        progressDlg.dismiss();
                        listViewComplete();
                        break;
                    // Flag exception, read from the "flagexception" key and from the flag message
                    // list instead of the plain one.
                    case 10:
                        map=(Map)msg.obj;
                        ExceptionEncapsulationVO exflge=(ExceptionEncapsulationVO) map.get("flagexception");
                        ToastUtil.toast(getActivity(), exflge.getFlagmessageList().get(0));
                        progressDlg.dismiss();
                        listViewComplete();
                        break;
                    // Action rights decide whether the add button is shown. This case does not
                    // touch the loading dialog.
                    case 20:
                        map=(Map)msg.obj;
                        actionsHandler(map);
                        break;
                    // Order business types. GenDialog runs before the dialog is dismissed, so the
                    // type picker or the create screen opens first.
                    case 300:
                        map=(Map)msg.obj;
                        GenDialog(map);
                        progressDlg.dismiss();
                        listViewComplete();
                        break;
                    default:
                        break;
                }
            }
        };
        // initView must run first: it creates progressDlg, which initData shows, and the list
        // widgets that the Handler updates.
        initView(view);
        initData(view);
        return view;
    }

    private void initView(View view) {
        url = CommonServers.getServerAddress(getActivity()) + CommonServers.SERVER_SERVLET_WA;
        noDataPanel = (LinearLayout)view.findViewById(R.id.agentorderList_nodataPanel);
        progressDlg = new LoadingDialog(getActivity());
        progressDlg.setMessage(getResources().getString(R.string.dataLoading));
        progressDlg.setIndeterminate(true);
        // The user cannot cancel the loading dialog. Each Handler case and listViewComplete
        // dismiss it.
        progressDlg.setCancelable(false);
       //*******搜索*****
        searchpanel = (View) view.findViewById(R.id.layoutSearch_panel);
        cancel = ((Button)view.findViewById(R.id.cancel));
        searchState = (LinearLayout) view.findViewById(R.id.search_state);
        //快捷搜索
        shutcutLl = (FlowLayout)view.findViewById(R.id.shutcut_ll);
        text = (TextView)view.findViewById(R.id.text_kuaijie);
        searchEditText = (EditText)view.findViewById(R.id.staffsearch_editText);
        searchEditText.setHint(getResources().getString(R.string.hint_search_Text));
        searchEditText.addTextChangedListener(textWatcher);
        // Focus and tap both call ctrSearchEdit to open the search and history panel over the
        // list.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ctrSearchEdit();
            }
        });
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctrSearchEdit();
            }
        });
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A search runs only on key down of Enter, D-pad down or button X, and only when
                // the box is not empty. Returning false lets the box still handle the key as
                // usual.
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X){
                            if(!searchEditText.getText().toString().equals("")){
                                condition = searchEditText.getText().toString();
                                // The keyword is saved to history before the request is sent, so
                                // it is listed even if the load fails.
                                historyListView.savedHistoryRecordData(condition);
                                searchState.setVisibility(View.GONE);
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS);
                                searchState.setVisibility(View.GONE);
                                searchOnKeyListener();
                            }
                        }
                        break;
                }
                return false;
            }
        });
        searchDelBtn = (ImageView)view.findViewById(R.id.staffsearch_delete);
        searchDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchDelBtn.setImageResource(R.drawable.search_delete_touch);
                String str = searchEditText.getText().toString();
                int lenght = str.length();
                if (lenght > 0) {

                    searchEditText.setText("");
                    searchDelBtn.setImageResource(R.drawable.search_delete);
                }
            }
        });
        //历史记录
        historyListView = (WAHistoryListView)view.findViewById(R.id.agentorderList_search_listview);
        // History is stored under this key, separate from other lists that use the same widget.
        historyListView.initData("history_list_salesorder");
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap on any row before the last uses that row's text as the keyword. A tap on
                // the last row sends an empty keyword.
                if(position < historyListView.getCount()-1){
                    condition = historyListView.getItem(position);
                }
                else{
                    condition = "";
                }


                // Passing false removes sort, filter and user items and marks an existing
                // newCondition item "N", so a history search is not narrowed by earlier panel
                // choices.
                checkAndSetNewConditionForRequest(false);
                if(mScreeningView!=null){mScreeningView.resetScreeningCondition();}
                hiddenHistoryRecord();

                progressDlg.show();
                searchEditText.setText(condition);
                pageCount = 1;
                // Empty scheme id: history searches go by keyword only.
                mOrderListProvider.getOrderList(orgid, "", condition, type, pageCount + "", count + "", paramitemlist);
                searchState.setVisibility(View.GONE);
                // 关闭软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);


            }
        });
        //**************标题栏**************
        backButton = (Button)view.findViewById(R.id.tasktitlepanel_leftBtn);
        // The left title button is kept hidden and inert here.
        backButton.setClickable(false);
        backButton.setFocusable(false);
        backButton.setVisibility(View.INVISIBLE);
        addButton = (Button)view.findViewById(R.id.tasktitlepanel_rightBtn);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks for the order types the user may create. The provider posts its reply to
                // the shared handler.
                OrderTypeProvider mOrderTypeProvider = new OrderTypeProvider((BaseActivity)getActivity(),handler);
                mOrderTypeProvider.getOrderType(orgid);
            }
        });
        //***********下拉刷新的列表*******
        orderListView = (WAEXLoadListView)view.findViewById(R.id.agentorderList_listview);
        adapter = new AgentOrderListAdapter(getActivity(), orderList);
        orderListView.setAdapter(adapter);
        orderListView.setOnRefreshListener(new WAEXLoadListView.OnRefreshListener() {
            // Pull to refresh starts again at position 1 with the current keyword and parameters.
            public void onUpRefresh() {
                pageCount = 1;
                mOrderListProvider.getOrderList(orgid, "", condition, type, pageCount + "", count + "", paramitemlist);
                progressDlg.show();
            }

            public void onDownRefresh() {
                // Load-more moves forward by one page of 25 rows, e.g. from 1 to 26.
                pageCount += 25;
                mOrderListProvider.getOrderList(orgid, "", condition, type, pageCount + "", count + "", paramitemlist);
                progressDlg.show();
            }
        });
        orderListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent,  View v, int groupPosition,
                                        int childPosition, long id)
            {
                // Builds a new FunInfoVO from funInfo's fields for the detail screen, which opens
                // with copying allowed. Its result comes back under REQUEST_CODE_DETAIL.
                OrderItem order = (OrderItem) adapter.getChild(groupPosition,childPosition);
                String id1 = order.getId();
                FunInfoVO infoVO = new FunInfoVO();

                infoVO.setBnstype(funInfo.getBnstype());
                infoVO.setFuncode(funInfo.getFuncode());
                infoVO.setName(funInfo.getName());
                infoVO.setOrgid(funInfo.getOrgid());
                infoVO.setSubbnstype(funInfo.getSubbnstype());
                infoVO.setWinid(funInfo.getWinid());
                Intent intent1 = new Intent();
                intent1.putExtra("id", id1);
                intent1.putExtra("orgid", orgid);
                intent1.putExtra("funInfo", infoVO);
                intent1.putExtra("canCopy", true);
                intent1.setClass(getActivity(), OrderDetailActivity.class);
                startActivityForResult(intent1, REQUEST_CODE_DETAIL);
                // Returns false, so the list does not treat the click as consumed.
                return false;
            }

        });
        //***************条件筛选***************
        mScreeningView = (PersonnalScreeningView) view.findViewById(R.id.screening);
        // Panel callbacks arrive at onSortAndFilterListener and onResetFilterListener below.
        mScreeningView.setOnScreeningListener(this);
        mScreeningView.setEnableHiddenView(true);
        mScreeningView.setConditionDisplay(false);
        mScreeningView.setEnableScreeningPanel(true);
        //*****************新增控件**********
        mTotalDataNum = (LinearLayout) view.findViewById(R.id.promptNum);
        mTotalNum = (TextView) view.findViewById(R.id.totalnum);

    }
    /**
     * Shows the add button only when some entry in the action list has type "add". If the action
     * entries are null, the button is hidden.
     */
    private void actionsHandler(Map map) {
        ActionListVO actionListVO = (ActionListVO)map.get("actionList");
        boolean addFlag = false;
        if(actionListVO.getActionVOs() != null)
        {
            for(ActionVO vo: actionListVO.getActionVOs())
            {
                if("add".equals(vo.getType())){
                    addFlag = true;
                }
            }
        }

        if(addFlag){
            addButton.setVisibility(View.VISIBLE);
        }else {
            addButton.setVisibility(View.GONE);
        }
    }
    /**
     * Offers the scheme names in a dialog. Picking one stores its id in queryID and reloads from
     * position 1 using that scheme together with the current keyword. With no schemes, only a
     * toast is shown.
     */
    protected void pickScheme() {

        if(schemelist != null && schemelist.size() >0) {

            ArrayList<String> strList = new ArrayList<String>();
            for (SchemeVO schemeVO :schemelist) {
                strList.add(schemeVO.getName());
            }

            String[] strArray = new String[strList.size()];
            strList.toArray(strArray);
            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.pickScheme)).setItems(strArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    queryID = schemelist.get(which).getId();
                    schemeShowText.setText(schemelist.get(which).getName());
                    progressDlg.show();
                    pageCount = 1;
                    mOrderListProvider.getOrderList(orgid, queryID, condition, type, pageCount + "", count + "", paramitemlist);
                }
            }).setNegativeButton(getString(R.string.cancel), null).show();

        } else {
            ToastUtil.toast(getActivity(), getString(R.string.noSearchSuggestion));
        }
    }

    /**
     * Drops the scheme, keyword and position, so the next request starts at the first page with
     * none of them carried over.
     */
    protected void switchSearchMode(String type) {

        queryID = "";
        condition = "";
        pageCount = 1;
        searchEditText.setText("");
        if(type.equals("1")){
        }
    }
    /**
     * Sets up funInfo from the bottom-bar function list, clears the request parameters, asks for
     * action rights, then starts the first list load.
     */
    private void initData(View view) {
        funInfo = new FunInfoVO();
        ArrayList<FuncVO> funInfoList = FuncVO.getFuncList("bottom_bar",getActivity());
        for (FuncVO func : funInfoList)
        {

            // Only the bottom-bar entry with code M06 fills funInfo; the loop stops at the first
            // match.
            if(func.getCode().equals("M06"))
            {
                funInfo.setName(func.getName());
                funInfo.setBnstype(func.getBnstype());
                funInfo.setFuncode(func.getCode());
                funInfo.setOrgid(orgid);
                funInfo.setWinid(func.getwInid());
                break;
            }
        }

        // Reuses the parameter list if one exists, so every request starts without old items.
        if (this.paramitemlist == null){
            this.paramitemlist = new ArrayList<ParamItem>();
        } else {
            this.paramitemlist.clear();
        }
        TextView title = (TextView)view.findViewById(R.id.tasktitlepanel_titleTextView);
        title.setText(funInfo.getName());
        String tmp = funInfo.getOrgid();
        if(tmp == null){
            tmp = orgid;

        }
        orgid = tmp;
        // Action rights are requested first. Both providers post to the same handler, so the
        // replies may arrive in either order.
        mActionListProvider = new OrderListActionListProvider((BaseActivity)getActivity(),handler,funInfo);
        mActionListProvider.getObjectListActionList();
        mOrderListProvider = new GetOrderListProvider((BaseActivity) getActivity(), handler);
        pageCount = 1;
        condition = "";
        queryID = "default";
        // This load is fresh: onResume sends no second page 1 for a save made before the tab was made,
        // whose late reply would be added to the list as a next page.
        AgentOrderEditActivity.needResumeRefresh = false;
        // Unlike getOrderList, this call takes no keyword and passes the scheme id "default" with
        // position 1 implied.
        mOrderListProvider.initOrderListAndScheme(orgid,queryID,type,count+"",paramitemlist);
        progressDlg.show();
    }

    /**
     * Builds one shortcut button per scheme and shows the sort/filter panel only when the reply
     * has sort or filter options. With no schemes, the shortcut label and button area are hidden.
     */
    private void storeSchemeList(Map map) {

        SchemeList schemelisttmp = (SchemeList)map.get("schemelist");
        if (schemelisttmp!=null){
        schemelist = schemelisttmp.getSchemeList();
        /*****快捷搜索*****/
        if (schemelist != null&&schemelist.size()>0){
        {
            try {
                //设置横线间距
                shutcutLl.setmVerticalSpacing((int)(8*getResources().getDisplayMetrics().density));
                //设置竖向间距
                shutcutLl.setmHorizontalSpacing((int)(8*getResources().getDisplayMetrics().density));
                for(SchemeVO scheme : schemelisttmp.getSchemeList())
                {
                    // The scheme id is stored in the button's tag and read back on click as the
                    // request's scheme id.
                    Button view = (Button)View.inflate(getActivity(),R.layout.bolist_search_button,null);
                    view.setText(scheme.getName());
                    view.setTag(scheme.getId());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A shortcut search drops the panel's sort and filter items and sends
                            // an empty keyword, so only the scheme narrows the list.
                            checkAndSetNewConditionForRequest(false);
                            if(mScreeningView!=null){mScreeningView.resetScreeningCondition();}
                            hiddenHistoryRecord();

                            showOrderListview();
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                                    Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            progressDlg.show();
                            pageCount = 1;
                            mOrderListProvider.getOrderList(orgid, v.getTag().toString(), "", type, pageCount + "", count + "", paramitemlist);

                        }
                    });
                    shutcutLl.addView(view);
                }
            } catch (Exception e) {
            }


        }} else {
            text.setVisibility(View.GONE);
            shutcutLl.setVisibility(View.GONE);
        }
        List<SortVO> sortlist = schemelisttmp.getSortlist();
        List<FilterVO> filterlist = schemelisttmp.getFilterlist();
        if(mScreeningView!=null){
        // The panel is shown when at least one of the sort or filter lists is non-empty.
        if ((sortlist !=null&&sortlist.size()>0)||(filterlist !=null&&filterlist.size() >0)){
            mShowScreeningEnable = true;
            mScreeningView.setVisibility(View.VISIBLE);

            wa.android.crm.commonform.data.SchemeList temp = new wa.android.crm.commonform.data.SchemeList();
            // The scheme data is written to JSON and read back as the commonform SchemeList type
            // that the screening view takes. Gson matches fields by name, so only the fields the
            // two classes share carry over.
            String str = new Gson().toJson(map.get("schemelist"));
            wa.android.crm.commonform.data.SchemeList result = new Gson().fromJson(str, wa.android.crm.commonform.data.SchemeList.class);
            mScreeningView.resetScreeningMenu();  //当在其他模块点高级搜索的时候状态栏，历史记录移除了，然后再回到这个模块，此时条件筛选的控件要恢复默认值
            // Starts the panel with no previous parameter items before it is filled from the
            // scheme data.
            mScreeningView.setParamItemList(null);
            mScreeningView.initData(result, this);
            mScreeningView.setFunCode(funInfo.getFuncode());
        } else {
            mShowScreeningEnable = false;
            mScreeningView.setVisibility(View.GONE);
        }}}}
    /**
     * Rounds dp to pixels. For example, 3dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    private int dip2px(int dpValue) {
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        return (int)(dpValue * displaysMetrics.density + 0.5F);
    }

    /**
     * With exactly one order type, that type is used at once. With more, a picker lists their
     * names. With none, a toast explains that no type is available.
     */
    private void GenDialog(Map map) {

        final List<OrderBnsTypeVO> orderBnsTypeList = (List<OrderBnsTypeVO>) map.get("invCntItemList");
        if (orderBnsTypeList != null&&orderBnsTypeList.size()>0){
            int size = orderBnsTypeList.size();
            if (size == 1)
            {
                ordertype = orderBnsTypeList.get(0);
                startAddActivity();
            }
            else
            {
                final String[] arr = new String[size];
                for (int i = 0; i < size; i++)
                {
                    arr[i] = orderBnsTypeList.get(i).getName();
                }
                new AlertDialog.Builder(getActivity()).setTitle(R.string.agentorder_subbnstype)
                        .setItems(arr, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ordertype = orderBnsTypeList.get(which);
                                startAddActivity();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null).show();
            }
        } else {
            ToastUtil.toast(getActivity(), getResources().getString(R.string.agentorder_no_bnstype));

        }
    }
    private void startAddActivity() {
        // Drafts are cached under the edit screen's class name. A missing entry is treated as an
        // empty list.
        List<DataItem> list = (List<DataItem>) LocalStorageUtil.getDataFromCache(getActivity())
                .get("wa.android.crm.agentorder.activity.AgentOrderEditActivity");

        if(list == null){
            list = new ArrayList<DataItem>();
        }

        for(final DataItem d : list){
            String key = d.getItemKey();
            // A draft matches by key, e.g. type id T1 gives "_T1_SalesOrder". Only the first match
            // is offered, because the method returns after showing the dialog.
            if(key.equals(("_" + ordertype.getId() + "_SalesOrder"))){

                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("有暂存数据，是否继续?")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The negative button hands the cached item to
                                        // LocalStorageUtil.sendData instead of opening a blank
                                        // form.
                                        LocalStorageUtil.sendData(getActivity(), d);
                                    }
                                })
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // The positive button ignores the draft and opens a blank
                                        // create screen.
                                        jumpToNewAddSalesOrder();

                                    }
                                }).show();
                return;

            }

        }


        jumpToNewAddSalesOrder();

    }
    /**
     * Opens the create screen with the function info, the chosen type and the createtype "1". Its
     * result comes back under REQUEST_CODE_ADD.
     */
    private void jumpToNewAddSalesOrder(){
        Intent i = new Intent(getActivity(), AgentOrderEditActivity.class);
        i.putExtra("funcinfo", funInfo);
        i.putExtra("ordertype", ordertype);
        ArrayList<PrerequisiteVO> prerequisites = new ArrayList<PrerequisiteVO>();
        PrerequisiteVO prerequisiteVO = new PrerequisiteVO();
        // The chosen type id is passed as the prerequisite "ordertypeid" for the new order.
        prerequisiteVO.setStrItemKey("ordertypeid");
        prerequisiteVO.setStrItemValue(ordertype.getId());
        prerequisites.add(prerequisiteVO);
        i.putExtra("prerequisite", prerequisites);
        i.putExtra("createtype", "1");
        startActivityForResult(i, REQUEST_CODE_ADD);
    }

    /**
     * Runs the typed-keyword search. It drops panel filters, hides the overlay and reloads from
     * position 1 with no scheme.
     */
    private void searchOnKeyListener(){
        checkAndSetNewConditionForRequest(false);
        if(mScreeningView!=null){mScreeningView.resetScreeningCondition();}
        // Must be set before clearFocus, which triggers ctrSearchEdit through the focus listener.
        isKeyUp = true;
        searchEditText.clearFocus();
        hiddenHistoryRecord();
        pageCount = 1;
        mOrderListProvider.getOrderList(orgid, "", condition, type, pageCount + "", count + "", paramitemlist);
        progressDlg.show();
    }
    /**
     * Closes the search overlay and the cancel button. The screening view comes back only if the
     * scheme reply enabled it.
     */
    protected void hiddenHistoryRecord(){
        if(mScreeningView!=null&&mShowScreeningEnable){mScreeningView.setVisibility(View.VISIBLE);}
        cancel.setVisibility(View.GONE);
        searchState.setVisibility(View.GONE);
    }
    /**
     * Opens the search overlay unless isKeyUp shows that the call came from the focus change made
     * by a search, then always resets that flag.
     */
    private void ctrSearchEdit(){
        if(!isKeyUp){
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // 关闭软键盘.
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(orderListView.getWindowToken(), 0);
                    hiddenHistoryRecord();
                }
            });
            // INVISIBLE hides the screening view but keeps its space, and any open panel menu is
            // reset.
            if(mScreeningView!=null&&mShowScreeningEnable){mScreeningView.setVisibility(View.INVISIBLE);mScreeningView.resetScreeningMenu();}
            // The overlay fills the parent and is brought to the front so it covers the list while
            // the user types.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            searchState.setLayoutParams(layoutParams);
            searchState.setVisibility(View.VISIBLE);
            searchState.bringToFront();
        }
        isKeyUp = false;
    }
    /**
     * Puts a reply into the list. Position 1 replaces the list; later positions append and join a
     * group split across pages. It also updates load-more and the total count.
     */
    private void updateUI(Map map){
        List<OrderObjectVO> tmp = (( OrderListVO)map.get("orderListVO")).getOrderlist();
        if (tmp != null &&tmp.size()>0){
        showOrderListview();
        /********判断拉取的下来列表******/
        int size=0;
        // Load-more is judged by the total rows across all groups, not by the number of groups.
        // For example, groups of 10, 8 and 5 give 23, which is under 25, so load-more is turned
        // off.
        for(OrderObjectVO orderObj:tmp){
            size+=orderObj.getOrderitemlist().size();
        }
        if(size<25) orderListView.setCanLoad(false);
        else orderListView.setCanLoad(true);
        /*********判断是第一次加载还是加载更多**********/
        if(pageCount==1){
            orderList.clear();
            orderList.addAll(tmp);
        }else{
            //判断后台返回的第一个groupName是否和前台的最后一个相同
            String lastGroupValue = ((GroupItemVO) orderList.get(orderList.size() - 1).getGroupitem().get(0)).getValue();
            String firstGroupValue = ((GroupItemVO) tmp.get(0).getGroupitem().get(0)).getValue();
            if (lastGroupValue.equals(firstGroupValue)) {
                List<OrderItem> l = orderList.get(orderList.size() - 1).getOrderitemlist();
                l.addAll(tmp.get(0).getOrderitemlist());
                orderList.get(orderList.size() - 1).setOrderitemlist(l);

                tmp.remove(0);
                orderList.addAll(tmp);
            } else {
                orderList.addAll(tmp);
            }
        }
        adapter.notifyDataSetChanged();
        /*****展开组件******/
            for(int i = 0 ; i < orderList.size() ; i++){
                orderListView.expandGroup(i);
            }}else if(pageCount == 1){
            showNoDataView();
        } else {
            ToastUtil.toast(this.getActivity(), getResources().getString(R.string.tostmsg_no_more_data));
        }
        //***********分页总数赋值******
        List<Map<String, Object>> paramItemList = (( OrderListVO)map.get("orderListVO")).getParamItemList();
        if (null == paramItemList) return;
        for (Map<String, Object> paramItem : paramItemList) {
            // Only an entry that has a "paramid" key and holds "totalnum" as a value sets the
            // total count; the first such entry ends the method.
            if (paramItem.containsKey("paramid") && paramItem.containsValue("totalnum")) {

                mTotalDataNum.setVisibility(View.VISIBLE);
                String num = "0";
                // An empty value is shown as 0.
                if (!"".equals(paramItem.get("paramvalue"))) {
                    num = (String)paramItem.get("paramvalue");
                }
                mTotalNum.setText(String.format("共%s条", num));
                return;
            }

        }


    }
    private void showOrderListview(){
        noDataPanel.setVisibility(View.GONE);
        orderListView.setVisibility(View.VISIBLE);
    }
    private void showNoDataView(){
        orderListView.setVisibility(View.GONE);
        noDataPanel.setVisibility(View.VISIBLE);
    }
    /**
     * Ends the list's refresh state and dismisses the loading dialog if it is still showing.
     */
    private void listViewComplete(){
        orderListView.onRefreshComplete();
        if(progressDlg.isShowing())
        {
            progressDlg.dismiss();
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // A static flag on the edit screen decides whether the list is reloaded on return. This
        // fragment clears it after its own first load and after a successful result.
        if (AgentOrderEditActivity.needResumeRefresh) {
            refresh();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();

        if (resultCode == Activity.RESULT_OK) {
            AgentOrderEditActivity.needResumeRefresh = false;
            refresh();
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                AgentOrderEditActivity.needResumeRefresh = false;
                refresh();
                break;
            // Result code 111 with isresetfilter removes the filter and user items but keeps sort.
            // No reload is made here.
            case 111:
                boolean isResetFilter = data.getBooleanExtra("isresetfilter", false);
                if (isResetFilter && paramitemlist != null) {
                    List<ParamItem> tempParams = new ArrayList<ParamItem>();
                    for (ParamItem item : paramitemlist) {
                        if ("filter".equals(item.getId()) || "userlist".equals(item.getId())) {
                            tempParams.add(item);
                        }
                    }
                    for (ParamItem item : tempParams) {
                        paramitemlist.remove(item);
                    }
                }
                break;
        }
        // Every result is also passed to the screening view, whatever its code.
        if(mScreeningView!=null){
            mScreeningView.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Reloads from position 1 with the current keyword and parameters, but with no scheme id.
     */
    private void refresh()
    {
        pageCount = 1;
        mOrderListProvider.getOrderList(orgid, "", condition, type, pageCount + "", count + "", paramitemlist);
        progressDlg.show();
    }
    /**
     * With true, ensures a "newCondition" item set to "Y", creating the list or item if needed,
     * and clears the keyword, box text and scheme id. With false, sets an existing item to "N"
     * without adding one, and removes sort, filter and user items.
     */
    private void checkAndSetNewConditionForRequest(boolean bIsSet) {
        ParamItem paramItem = null;
        if (paramitemlist != null) {
            for (ParamItem item : paramitemlist) {
                if (item.getId().equals("newCondition")) {
                    paramItem = item;
                    break;
                }
            }
            if (paramItem == null){
                if (bIsSet) {
                    paramItem = new ParamItem();
                    paramItem.setId("newCondition");
                    paramItem.setValue("Y");
                    paramitemlist.add(paramItem);
                }
            } else {
                paramItem.setValue(bIsSet ? "Y" : "N");
            }
        } else {
            if (bIsSet) {
                paramitemlist = new ArrayList<ParamItem>();
                paramItem = new ParamItem();
                paramItem.setId("newCondition");
                paramItem.setValue("Y");
                paramitemlist.add(paramItem);
            }
        }
        if (bIsSet) {
            searchEditText.setText("");
            condition = "";

            queryID = "";
        } else {
            resetSortAndFilterCondition();
        }
    }

    /**
     * Removes every filter, user and sort item. The ids to drop are gathered first, then removed,
     * so the list is not changed while it is being iterated.
     */
    public void resetSortAndFilterCondition() {
        if (paramitemlist != null) {
            List<ParamItem> tempParams = new ArrayList<ParamItem>();
            for (ParamItem item : paramitemlist) {
                if ("filter".equals(item.getId()) ||
                        "userlist".equals(item.getId()) ||
                        "sort".equals(item.getId())) {
                    tempParams.add(item);
                }
            }
            for (ParamItem item : tempParams) {
                paramitemlist.remove(item);
            }
        }
    }
    /**
     * Returns the first parameter item with this id, or null for a null or empty id, a null list
     * or no match.
     */
    public ParamItem getSortAndFilterConditionItem(String paramId) {
        ParamItem paramConditionItem = null;
        if (paramId != null && !"".equals(paramId)) {
            if (paramitemlist != null) {
                for (ParamItem item : paramitemlist) {
                    if (paramId.equals(item.getId())) {
                        paramConditionItem = item;
                        break;
                    }
                }
            }
        }
        return paramConditionItem;
    }

    /**
     * Removes only the filter and user items and keeps sort. No reload is made here.
     */
    @Override
    public void onResetFilterListener() {
        if (paramitemlist != null) {
            List<ParamItem> tempParams = new ArrayList<ParamItem>();
            for (ParamItem item : paramitemlist) {
                if ("filter".equals(item.getId()) ||
                        "userlist".equals(item.getId())) {
                    tempParams.add(item);
                }
            }
            for (ParamItem item : tempParams) {
                paramitemlist.remove(item);
            }
        }
    }

    @Override
    public void onSortAndFilterListener(String conditionState, List<ParamItem> aParamItemList) {
        //清除之前的筛选或排序条件
        if (paramitemlist != null) {
            List<ParamItem> tempParams = new ArrayList<ParamItem>();
            for (ParamItem item : paramitemlist) {
                // conditionState picks which group is cleared: "filter" drops the filter and user
                // items, "sort" drops the sort items, and any other value drops nothing.
                if (("filter".equals(item.getId()) ||
                        "userlist".equals(item.getId())) && "filter".equals(conditionState)) {
                    tempParams.add(item);
                } else if ("sort".equals(item.getId()) && "sort".equals(conditionState)) {
                    tempParams.add(item);
                }
            }
            for (ParamItem item : tempParams) {
                paramitemlist.remove(item);
            }
        }

        // A new item with an id already in the list only updates that item's value; otherwise it
        // is appended.
        if (aParamItemList != null) {
            for (ParamItem newItem : aParamItemList) {
                ParamItem oldItem = getSortAndFilterConditionItem(newItem.getId());
                if (oldItem != null) {
                    oldItem.setValue(newItem.getValue());
                } else {
                    if (paramitemlist == null) {
                        paramitemlist = new ArrayList<ParamItem>();
                    }
                    paramitemlist.add(newItem);
                }
            }
        }
        progressDlg.show();
        // Runs before the request, so the keyword and scheme id it clears are what the request
        // sends: the panel result is searched without a keyword.
        checkAndSetNewConditionForRequest(true);
        pageCount = 1;
        mOrderListProvider.getOrderList(orgid, "", condition, type, pageCount + "", count + "", paramitemlist);
    }
}
