/*
 * Shows a paged, searchable list of business objects of the type passed in the intent, and lets
 * the user open one or start creating a new one. Requests go out through providers built with the
 * shared Handler. Answers come back to handleMessage, which switches on msg.what to refill the
 * list, build scheme buttons, offer subtypes or show errors. The query lives in shared fields:
 * condition (keyword), queryid (scheme id), pageCount (start row) and paramitemlist (extra params
 * such as sort, filter, userlist and newCondition). Each reload path resets some of these fields
 * before calling getObjectList.
 */
package wa.android.crm.opportunity.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.dialog.LoadingDialog;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.libs.util.V631BaseActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.commonform.data.FilterVO;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.commonform.data.SchemeList;
import wa.android.crm.commonform.data.SchemeVO;
import wa.android.crm.commonform.data.SortVO;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.object.data.SubBnsTypeListVO;
import wa.android.crm.object.data.SubBnsTypeVO;
import wa.android.crm.object.dataprovider.DuplicateCheckProvider;
import wa.android.crm.object.dataprovider.ObjectListProvider;
import wa.android.crm.object.dataprovider.SubBnsTypeProvider;
import wa.android.crm.object.view.PersonnalScreeningView;
import wa.android.crm.opportunity.adapter.OpportunityListAdapter;
import wa.android.crm.opportunity.data.BOAction;
import wa.android.crm.opportunity.data.BOActionList;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateActionVO;
import wa.android.libs.commonform.data.TemplateComponentVO;
import wa.android.libs.itemview.FlowLayout;
import wa.android.libs.listview.WAHistoryListView;
import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;

/**
 * Handler.Callback receives provider results through the Handler created in onCreate. The
 * screening listener interface supplies onResetFilterListener and onSortAndFilterListener.
 */
public class BOObjectListActivity extends V631BaseActivity implements Handler.Callback,PersonnalScreeningView.onPersonnalScreeningListener {
    @Bind(R.id.tasktitlepanel_leftBtn)
    Button tasktitlepanelLeftBtn;
    @Bind(R.id.tasktitlepanel_titleTextView)
    TextView tasktitlepanelTitleTextView;
    @Bind(R.id.tasktitlepanel_rightBtn)
    Button tasktitlepanelRightBtn;
    @Bind(R.id.staffsearch_mirror)
    ImageView staffsearchMirror;
    @Bind(R.id.staffsearch_delete)
    ImageView staffsearchDelete;
    @Bind(R.id.staffsearch_editText)
    EditText staffsearchEditText;
    @Bind(com.galnovex.summersdk.R.id.cancel)
    Button cancel;
    @Bind(R.id.staffsearch_editLayout)
    RelativeLayout staffsearchEditLayout;
    @Bind(R.id.shutcut_ll)
    FlowLayout shutcutLl;
    @Bind(R.id.search_listview)
    WAHistoryListView searchListview;
    @Bind(R.id.search_state)
    LinearLayout searchState;
    @Bind(R.id.Staff_list)
    WALoadListView StaffList;
    @Bind(R.id.stafflist_nodataPanel)
    LinearLayout stafflistNodataPanel;
    @Bind(R.id.stafflist_dataPanel)
    RelativeLayout stafflistDataPanel;
    @Bind(R.id.title_lace)
    ImageView titleLace;

    /**
     * Adapter over referList. The list is changed in place, and the adapter is notified after each
     * page is merged.
     */
    private BaseAdapter adapter;
    private String condition = "";
    /**
     * Scheme id sent with each list request: "default" for the first load, the tapped button's tag
     * after a scheme tap, and "" after a keyword or history search.
     */
    private String queryid = "default";
    private Handler mhandler;
    protected List<MajorObjectVO> referList = new ArrayList<>();
    /**
     * Sent as the start row of each request: 1 for the first page, then raised by 25 on each
     * load-more (1, 26, 51...). It is also the list position scrolled to after a page arrives.
     */
    private int pageCount = 1;
    private List<SchemeVO> schemelist;
    //加载数据公共类
    private ObjectListProvider objectListProvider;
    private FunInfoVO funInfo;
    private String type;
    /**
     * Extra request params from the caller; may be null. Several methods add or remove items with
     * ids "filter", "userlist", "sort" and "newCondition" in place.
     */
    private List<ParamItem> paramitemlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boobject);
        // Views must be bound before initView touches them. initView must run before initData,
        // because it reads type and funInfo from the intent, and the providers are built with
        // them.
        ButterKnife.bind(this);
        mhandler = new Handler(this);
        initView();
        initData();
        // The first load asks for both the list and the scheme list. Case 0 in handleMessage is
        // the only case that also stores schemes.
        getDataAndScheme();

        DuplicateCheckProvider duplicateCheck = new DuplicateCheckProvider(this, mhandler, type, funInfo);
        // actionsHandler, reached through message 20, shows the add button only when an action of
        // type "add" arrives.
        duplicateCheck.getObjectListActionList();
    }

    private void initView() {
        progress = new LoadingDialog(this);
        progress.setMessage(getResources().getString(R.string.dataLoading));
        progress.setCancelable(false);
        // The dialog cannot be cancelled by the user. handleMessage hides it for every code except
        // 20 and unknown codes.
        progress.setIndeterminate(true);

        tasktitlepanelLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BOObjectListActivity.this.finish();
            }
        });
        staffsearchEditText.setHint("请输入关键字");

        Intent intent = getIntent();
        type = intent.getStringExtra("objectType");
        funInfo = (FunInfoVO) intent.getSerializableExtra("funInfo");
        paramitemlist = (List<ParamItem>) intent.getSerializableExtra("paramItemList");
        // Only an exact empty string falls back to the default "商机" label, since the check is
        // "".equals.
        tasktitlepanelTitleTextView.setText("".equals(intent.getStringExtra("title")) ? "商机" : intent.getStringExtra("title"));

        // type must already be read here, because the history key includes it.
        initSearchHistory();
        initHistoryListView();
        // The listener ignores hasFocus, so ctrSearchEdit runs both when focus is gained and when
        // it is lost.
        staffsearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ctrSearchEdit();
            }
        });
        staffsearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ctrSearchEdit();
            }
        });
        staffsearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean returnValue = false;
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        // Enter, D-pad down or gamepad X on key down start a search only when the
                        // box is not empty. The event is then consumed; other keys return false
                        // and pass through.
                        if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_BUTTON_X))
                                && !(staffsearchEditText.getText().toString().equals(""))) {
                            searchBtnClick();
                            returnValue = true;
                        }
                        break;
                }
                return returnValue;

            }
        });
        staffsearchDelete = (ImageView) findViewById(R.id.staffsearch_delete);
        staffsearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the pressed icon first. The normal icon comes back only when there was
                // text to clear; clearing also fires the text watcher, which hides the button.
                staffsearchDelete.setImageResource(R.drawable.search_delete_touch);
                String str = staffsearchEditText.getText().toString();
                int end = str.length();
                if (end > 0)
                {
                    staffsearchEditText.setText("");
                    staffsearchDelete.setImageResource(R.drawable.search_delete);
                }
            }
        });

        staffsearchEditText.addTextChangedListener(textWatcher);

        // The screening view, the total-count row and its text are not bound by ButterKnife, so
        // they are looked up here.
        mScreeningView = (PersonnalScreeningView) findViewById(R.id.screening);
        mScreeningView.setOnScreeningListener(this);
        mScreeningView.setEnableHiddenView(true);
        mScreeningView.setConditionDisplay(true);
        mScreeningView.setEnableScreeningPanel(true);

        mTotalDataNum = (LinearLayout) findViewById(R.id.promptNum);
        mTotalNum = (TextView) findViewById(R.id.totalnum);
    }

    protected TextView mTotalNum;
    protected LinearLayout mTotalDataNum;
    protected PersonnalScreeningView mScreeningView;
    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Log.d("TAG", "beforeTextChanged--------------->");



        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.d("TAG", "onTextChanged--------------->");
            String str = staffsearchEditText.getText().toString();
            // The delete icon is visible only while the box holds at least one character.
            if (str != null && str.length() > 0)
                staffsearchDelete.setVisibility(View.VISIBLE);
            else
                staffsearchDelete.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");

        }
    };

    private void initData() {

        // The right button starts the create flow: it fetches this function's subtypes, and
        // updateSubType continues when message 1 arrives.
        tasktitlepanelRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress();
                SubBnsTypeProvider subProvider = new SubBnsTypeProvider(BOObjectListActivity.this, mhandler);
                subProvider.getSubBnsType(funInfo.getOrgid(), funInfo.getFuncode(), funInfo.getBnstype(), funInfo.getWinid(), "Bnsopportunity");
            }
        });
        // Used for the first list-and-scheme load. Later reloads each build a fresh
        // ObjectListProvider with the same arguments.
        objectListProvider=new ObjectListProvider(BOObjectListActivity.this,mhandler,type,funInfo);
        adapter=new OpportunityListAdapter(BOObjectListActivity.this,referList);
        StaffList.setAdapter(adapter);
        StaffList.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
            @Override
            public void onUpRefresh() {
                ObjectListProvider rvr = new ObjectListProvider(BOObjectListActivity.this, mhandler, type, funInfo);
                // Pull-to-refresh restarts at the first row with the current keyword, scheme and
                // params.
                pageCount = 1;
                rvr.getObjectList(condition, queryid, pageCount + "", paramitemlist);
            }


            @Override
            public void onDownRefresh() {
                // Load-more moves the start row on by 25. This matches updateList, where fewer
                // than 25 rows ends loading.
                pageCount = pageCount + 25;
                ObjectListProvider rvr = new ObjectListProvider(BOObjectListActivity.this, mhandler, type, funInfo);
                rvr.getObjectList(condition, queryid, pageCount + "", paramitemlist);
            }


        });
        StaffList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                // The row id, not the position, indexes referList, so it must match the adapter's
                // ids.
                int position = (int) id;

                List<FunInfoVO> funinfoList = new ArrayList<>();
                funinfoList.add(funInfo);
                Intent intent = new Intent();
                intent.putExtra("funinfo", (ArrayList) funinfoList);
                intent.putExtra("id", referList.get(position).getId());

                // Tells the detail screen which two requests to make: the object's detail and its
                // related lists.
                String[] objListActionType = {null, null};
                objListActionType[0] = "getBOObjectDetail";
                objListActionType[1] = "getBORelateObjectList";
                intent.putExtra("actiontype", objListActionType);
                intent.putExtra("objectType", type);
                intent.putExtra("titleStr", tasktitlepanelTitleTextView.getText().toString());
                intent.putExtra("paramItemList", (Serializable) paramitemlist);
                // A failure while reading the name is ignored, so the detail screen may get no
                // name extra.
                try {
                    intent.putExtra("name", referList.get(position).getName());
                } catch (Exception e) {
                }
                intent.setClass(BOObjectListActivity.this, BODetailActivity.class);
                // Request code 1 makes onActivityResult reload the list from the first row when
                // the detail screen returns.
                BOObjectListActivity.this.startActivityForResult(intent, 1);

            }
        });
    }

    private void getDataAndScheme() {
        showProgress();
        objectListProvider.getObjectandSchemeList(condition,queryid,paramitemlist);

    }

    @Override
    public boolean handleMessage(Message msg) {
        Map map=null;
        // Codes handled: -10 no data, 0 first page with schemes, 11 a list page, 1 subtypes, 4 and
        // 5 server messages, 20 the action list.
        switch (msg.what){
            case -10:
                hideProgress();
                showNoDataView();
                StaffList.onRefreshComplete();
                break;
            case 11:
                hideProgress();
                map = (Map) msg.obj;
                // updateList runs before notifyDataSetChanged, so the adapter sees the merged
                // rows. setSelection then scrolls to position pageCount, for example 26 after the
                // second page.
                updateList(map);
                StaffList.onRefreshComplete();
                adapter.notifyDataSetChanged();
                StaffList.setSelection(pageCount);
                break;
            case 1:
                hideProgress();
                map=(Map) msg.obj;
                updateSubType(map);
                break;
            case 20:
                actionsHandler((Map) msg.obj);
                break;
            case 4:
                hideProgress();
                Map map2=(Map)msg.obj;
                ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO)map2.get("exception");
                // Only the first message is shown. The map key is "exception" here and
                // "flagexception" for code 5.
                toastMsg(ex.getMessageList().get(0));
                StaffList.onRefreshComplete();
                break;
            case 5:
                hideProgress();
                Map flagmap=(Map)msg.obj;
                ExceptionEncapsulationVO flagException = (ExceptionEncapsulationVO)flagmap.get("flagexception");
                toastMsg(flagException.getFlagmessageList().get(0));
                StaffList.onRefreshComplete();
                break;
            case 0:
                hideProgress();
                map = (Map) msg.obj;
                updateList(map);

                // Only code 0 stores schemes. Each call adds another set of buttons to shutcutLl,
                // because existing ones are not removed.
                storeSchemeList(map);
                StaffList.onRefreshComplete();
                adapter.notifyDataSetChanged();
                StaffList.setSelection(pageCount);

                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this one.
        return false;
    }

    /**
     * An "add" entry in actionList shows the add button.
     */
    private void actionsHandler(Map obj) {
        List<BOAction> actionList = ((BOActionList) obj.get("actionList")).getActionlist();
        for (BOAction action : actionList) {
            // Visibility is only ever set to visible here, so one matching action is enough, and
            // the button is not hidden again.
            if (action.getType().equals("add")) {
                tasktitlepanelRightBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    private void storeSchemeList(Map map) {
        final SchemeList schemelisttmp = (SchemeList) map.get("schemelist");
        // With no scheme list in the map, the buttons and the sort and filter setup below are both
        // skipped.
        if (schemelisttmp != null) {
            schemelist = schemelisttmp.getSchemeList();
            if (schemelist != null && schemelist.size() > 0) {
                try {
                    shutcutLl.setVisibility(View.VISIBLE);
                    // Spacing is 8 dp in pixels, truncated by the int cast; for example, 16 px at
                    // density 2.0.
                    shutcutLl.setmVerticalSpacing((int) (8 * getResources().getDisplayMetrics().density));
                    shutcutLl
                            .setmHorizontalSpacing((int) (8 * getResources().getDisplayMetrics().density));
                    for (SchemeVO scheme : schemelisttmp.getSchemeList()) {
                        Button view = (Button) View.inflate(this,
                                R.layout.bolist_search_button, null);
                        view.setText(scheme.getName());
                        // The scheme id rides in the tag and becomes queryid when the button is
                        // tapped.
                        view.setTag(scheme.getId());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A scheme tap drops the sort, filter and userlist params and sets
                                // an existing newCondition to N. It then resets the screening
                                // view, clears the keyword and start row, and loads the scheme
                                // from the first row.
                                checkAndSetNewConditionForRequest(false);
                                if (mScreeningView != null){
                                    mScreeningView.resetScreeningCondition();
                                }
                                hiddenHistoryRecord();
                                showStaffListview();

                                InputMethodManager imm = (InputMethodManager)
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                showProgress();
                                staffsearchEditText.setText("");
                                condition = "";
                                pageCount = 1;
                                queryid = v.getTag().toString();
                                ObjectListProvider rvr = new ObjectListProvider(BOObjectListActivity.this, mhandler, type, funInfo);
                                rvr.getObjectList("", v.getTag().toString(), pageCount + "", paramitemlist);

                            }
                        });
                        shutcutLl.addView(view);
                    }
                } catch (Exception e) {
                }
            }
            //排序条件
            List<SortVO> sortlist = schemelisttmp.getSortlist();
            //筛选条件
            List<FilterVO> filterlist = schemelisttmp.getFilterlist();
            if(mScreeningView != null){
                // The screening panel shows when either sort or filter options exist.
                // mShowScreeningEnable records this choice for hiddenHistoryRecord and
                // ctrSearchEdit.
                if(((sortlist != null) && (sortlist.size() > 0))|| ((filterlist != null) && (filterlist.size() > 0))){
                    mShowScreeningEnable = true;
                    mScreeningView.setVisibility(View.VISIBLE);
                    mScreeningView.initData((SchemeList)map.get("schemelist"));
                    mScreeningView.setFunCode(funInfo.getFuncode());
                }else {
                    mShowScreeningEnable = false;
                    mScreeningView.setVisibility(View.GONE);
                }
            }
        }

    }

    private int dip2px(int dpValue) {
        DisplayMetrics displaysMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, giving 5.
        return (int)(dpValue * displaysMetrics.density + 0.5f);
    }

    protected void hiddenHistoryRecord() {
        // Closes the search overlay. The screening panel comes back only if storeSchemeList
        // enabled it.
        if(mScreeningView != null && mShowScreeningEnable){
            mScreeningView.setVisibility(View.VISIBLE);
        }
        cancel.setVisibility(View.GONE);
        searchState.setVisibility(View.GONE);
    }

    private void searchBtnClick() {
        hiddenHistoryRecord();
        // The keyword becomes the shared condition used by later refreshes and load-more. Only
        // non-empty keywords are saved to history.
        condition = staffsearchEditText.getText().toString();
        if (!condition.equals("")) {
            searchListview.savedHistoryRecordData(condition);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(StaffList.getWindowToken(), 0);
        isKeyUp = true;
        searchOnKeyListener();
    }

    protected void ctrSearchEdit() {
        // Opens the history overlay, and sets the cancel listener again on each call. While
        // history shows, the screening menu is collapsed and made INVISIBLE, so it keeps its
        // space.
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(StaffList.getWindowToken(), 0);
                hiddenHistoryRecord();
            }
        });
        if (mScreeningView != null && mShowScreeningEnable) {
          mScreeningView.resetScreeningMenu();
          mScreeningView.setVisibility(View.INVISIBLE);
        }

        searchState.setVisibility(View.VISIBLE);
        // bringToFront lifts the history panel above its siblings in the parent, so it overlays
        // the list.
        searchState.bringToFront();
    }

    //历史记录
    private void initSearchHistory() {
        // The server URL has dots, colons and "//" removed, so scheme, host and port run together.
        // "objList" and the object type are then appended, giving separate history per server and
        // object type.
        historyStrKey =
                SavedLoginConfig.getInstance(this).getUrl().replace(".", "").replace(":", "").replace("//", "") +
                        "objList" + type;
        searchListview.initData(historyStrKey);
    }

    private void updateList(Map map) {
        MajorObjectList mlbv = (MajorObjectList)map.get("formlistdata");
        // A non-empty page replaces referList when pageCount is 1, and is appended otherwise.
        if ((mlbv != null) && (null != mlbv.getMajorObjectVOList()) && (0 != mlbv.getMajorObjectVOList().size())) {
            initData();
            List<MajorObjectVO> wlist = mlbv.getMajorObjectVOList();
            // 判断是否是第一页，第一页清空当前列表重新加载
            if (pageCount == 1) {
                referList.clear();
            }
            referList.addAll(wlist);
            // Fewer than 25 rows means the last page, so load-more is switched off. Exactly 25
            // keeps it on; if the next page is then empty, the final else below stops loading.
            if (wlist.size() < 25) {
                StaffList.setCanLoad(false);
            } else {
                StaffList.setCanLoad(true);
            }
            if (StaffList.getVisibility() != View.VISIBLE) {
                StaffList.setVisibility(View.VISIBLE);
                stafflistNodataPanel.setVisibility(View.GONE);
            }
        } else if (pageCount == 1) {
            referList.clear();
            showNoDataView();
        } else if (referList.size() == 0) {
            showNoDataView();
        } else {
            StaffList.setCanLoad(false);
        }
        // The total comes from the first param item that has a "paramid" key and a "totalnum"
        // value. An empty paramvalue shows 0; a value of 120 shows "共120条".
        List<Map<String, Object>> paramItemList = mlbv == null ? null : mlbv.getParamItemList();
        if (paramItemList != null) {
            for (Map<String, Object> paramItem : paramItemList) {
                if (paramItem.containsKey("paramid")
                        && paramItem.containsValue("totalnum")) {
                    mTotalDataNum.setVisibility(View.VISIBLE);
                    String num = "0";
                    if (!"".equals(paramItem.get("paramvalue"))) {
                        num = (String) paramItem.get("paramvalue");
                    }
                    mTotalNum.setText(String.format("共%s条", num));
                    return;
                }
            }
        }
    }
    protected void showStaffListview(){
        stafflistDataPanel.setVisibility(View.VISIBLE);
        StaffList.setVisibility(View.VISIBLE);
        stafflistNodataPanel.setVisibility(View.GONE);
    }
    /**
     * Only the list is hidden; the data panel keeps its current visibility.
     */
    protected void showNoDataView() {
        StaffList.setVisibility(View.GONE);
        stafflistNodataPanel.setVisibility(View.VISIBLE);
    }


    /**
     * Set in storeSchemeList when sort or filter options exist. Read when the search overlay opens
     * or closes.
     */
    protected boolean mShowScreeningEnable;

    /**
     * Storage key for the search history, built in initSearchHistory.
     */
    protected String historyStrKey;

    private void initHistoryListView() {
        searchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The same reset as a scheme tap, except queryid is cleared, so the search runs
                // without a scheme.
                checkAndSetNewConditionForRequest(false);
                if (mScreeningView != null){
                    mScreeningView.resetScreeningCondition();
                }
                hiddenHistoryRecord();
                showStaffListview();
                queryid = "";
                // Rows before the last one hold a saved keyword, looked up by row id. The last row
                // searches with an empty keyword.
                if ((int) id < searchListview.getCount() - 1) {
                    condition = searchListview.getItem((int) id);
                    showProgress();
                    pageCount = 1;
                    ObjectListProvider rvr = new ObjectListProvider(BOObjectListActivity.this, mhandler, type, funInfo);
                    rvr.getObjectList(condition, queryid, pageCount + "", paramitemlist);
                } else {
                    condition = "";
                    showProgress();
                    pageCount = 1;
                    ObjectListProvider rvr = new ObjectListProvider(BOObjectListActivity.this, mhandler, type, funInfo);
                    rvr.getObjectList(condition, queryid, pageCount + "", paramitemlist);
                }
                staffsearchEditText.setText(condition);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // This toggles the keyboard with HIDE_NOT_ALWAYS, instead of hiding it through a
                // window token as the other paths do.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

    }


    private void searchOnKeyListener() {
        // Runs a keyword search from the first row without a scheme, after the sort and filter
        // params are dropped.
        checkAndSetNewConditionForRequest(false);
        if (mScreeningView != null){
            mScreeningView.resetScreeningCondition();
        }
        showProgress();
        pageCount = 1;
        queryid = "";
        ObjectListProvider rvr = new ObjectListProvider(this, mhandler, type, funInfo);
        rvr.getObjectList(condition, queryid, pageCount + "", paramitemlist);
    }

    protected boolean isKeyUp = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 (detail), 8 (new form) and 17 reload from the first row with the current
        // keyword, scheme and params, whatever the result code.
        switch (requestCode){
            case 1:
            case 8:
            case 17:
                showProgress();
                ObjectListProvider rvr = new ObjectListProvider(BOObjectListActivity.this,mhandler,type,funInfo);
                pageCount = 1;
                rvr.getObjectList(condition,queryid, pageCount+"",paramitemlist);
                searchState.setVisibility(View.GONE);
                break;
        }
        switch (resultCode){
            case 111:
                // Result 111 with isresetfilter true drops the filter and userlist params but
                // keeps sort. It reads data, so a 111 result must carry an Intent.
                boolean isResetFilter = data.getBooleanExtra("isresetfilter",false);
                if (isResetFilter && paramitemlist != null){
                    List<ParamItem> tempParams = new ArrayList<ParamItem>();
                    for(ParamItem item:paramitemlist ){
                        if ("filter".equals(item.getId()) || "userlist".equals(item.getId())){
                            tempParams.add(item);
                        }
                    }
                    for(ParamItem item:tempParams ){
                        paramitemlist.remove(item);
                    }
                }
                break;
        }
        // Results for any other request code are passed on to the screening view.
        if(mScreeningView != null && 8 != requestCode && 1 != requestCode && 17 != requestCode){
            mScreeningView.onActivityResult(requestCode,resultCode,data);
        }
    }

    private void addObject(){
        String objectType = "4";
        // Drafts come from the local cache entry keyed by the new-form activity's class name. A
        // missing entry counts as no drafts.
        List<DataItem> list = (List<DataItem>) LocalStorageUtil.getDataFromCache(this).get("wa.android.crm.customer.activity.CustomerNewFormActivity");
        if (list == null)
            list = new ArrayList<>();
        for (final DataItem d : list) {
            String key = d.getItemKey();
            // The draft key is the fixed prefix "4", the funcode, the bnstype and the subbnstype,
            // joined by underscores, with null parts left empty. For example, funcode F, bnstype
            // null and subbnstype S give "4_F__S".
            String curKey =new StringBuilder(objectType).append("_")
                    .append(funInfo.getFuncode())
                    .append("_")
                    .append(funInfo.getBnstype() == null ? "" : funInfo.getBnstype())
                    .append("_")
                    .append(funInfo.getSubbnstype() == null ? "" : funInfo.getSubbnstype())
                    .toString();
            if (key.equals(curKey)) {
                // The negative button, labelled "确定", resumes the cached draft through
                // LocalStorageUtil.sendData. The positive button, labelled "取消", opens a blank
                // form.
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("有暂存数据，是否继续?")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                LocalStorageUtil.sendData(BOObjectListActivity.this, d);

                            }
                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        NewObjectAdd();
                    }
                }).show();
                // Only the first matching draft prompts. In that case the blank form opens only if
                // the user chooses it.
                return;
            }
        }
        NewObjectAdd();
    }



    private void NewObjectAdd(){
        TemplateComponentVO templatevo = new TemplateComponentVO();
        TemplateActionVO ta = new TemplateActionVO();
        ta.setActionType("getTemplate");
        ta.setObjecttype("Bnsopportunity");
        ta.setFunInfo(funInfo);
        // This sets the template type on the shared funInfo, so later requests that carry funInfo
        // carry it too.
        funInfo.setTemplateType("1");
        templatevo.addAction(ta);

        TemplateActionVO ia = new TemplateActionVO();
        ia.setFunInfo(funInfo);
        // The second action asks for the initial data of a new object, marked by an empty id.
        ia.setId("");
        ia.setActionType("getBOObjectInitData");
        templatevo.addAction(ia);

        Intent intent = new Intent();
        intent.putExtra("templatevo", templatevo);
        intent.putExtra("titleStr", "商机");
        intent.putExtra("isedit", false);
        intent.putExtra("objectType", type);
        intent.putExtra("objectid", "");
        intent.setClass(this, CustomerNewFormActivity.class);
        // Request code 8 makes onActivityResult reload the list when the form closes.
        startActivityForResult(intent, 8);

    }
    private void updateSubType(Map map){
        SubBnsTypeListVO mlbv = (SubBnsTypeListVO) map.get("subbnstypelist");
        if ( (mlbv != null) && (mlbv.getList() != null) && (mlbv.getList().size() > 0) ){

            final List<SubBnsTypeVO> list = mlbv.getList();
            int size = list.size();

            // A single subtype is chosen without asking. Several are offered in a dialog, and no
            // subtypes gives a toast.
            if (size == 1) {
                String subbnstype = list.get(0).getId();
                funInfo.setSubbnstype(subbnstype);
                addObject();
            } else {

                String[] arr = new String[size];
                for (int i = 0; i < size; ++i) {
                    arr[i] = list.get(i).getName();
                }

                new AlertDialog.Builder(this).setTitle(R.string.pub_obj_subbnstype)
                        .setItems(arr, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped item's index, in the same order as arr and
                                // list.
                                String subbnstype = list.get(which).getId();
                                funInfo.setSubbnstype(subbnstype);
                                addObject();
                            }
                        }).setNegativeButton(getString(com.galnovex.utils.R.string.cancel), null).show();
            }
        }else{
            toastMsg(getResources().getString(R.string.getNoBusinessType));
        }
    }
    private void checkAndSetNewConditionForRequest(boolean bIsSet){
        // With true, ensures a "newCondition" param set to "Y", creating the list if needed, and
        // clears the keyword, condition and queryid. With false, it sets an existing newCondition
        // to "N" without adding one, and removes the sort, filter and userlist params.
        if(paramitemlist != null){
            ParamItem paramItem = null;
            for(ParamItem item:paramitemlist){
                if(item.getId().equals("newCondition")){
                    paramItem = item;
                    break;
                }
            }
            if(paramItem == null){
                if(bIsSet){
                    paramItem = new ParamItem();
                    paramItem.setId("newCondition");
                    paramItem.setValue("Y");
                    paramitemlist.add(paramItem);
                }
            }else{
                paramItem.setValue(bIsSet?"Y":"N");
            }
        }else{
            if(bIsSet){
                paramitemlist = new ArrayList<ParamItem>();
                ParamItem paramItem = new ParamItem();
                paramItem.setId("newCondition");
                paramItem.setValue("Y");
                paramitemlist.add(paramItem);
            }
        }
        if(bIsSet){
            staffsearchEditText.setText("");
            condition = "";
            queryid = "";
        }else{
            resetSortAndFilterCondition();
        }
    }
    public void resetSortAndFilterCondition(){
        // Matching items are collected first and removed after the loop, because removing from an
        // ArrayList during a for-each over it throws ConcurrentModificationException.
        if (paramitemlist != null){
            //移除先前条件
            List<ParamItem> tempParams = new ArrayList<ParamItem>();
            for(ParamItem item:paramitemlist ){
                if ("filter".equals(item.getId()) || "userlist".equals(item.getId()) || "sort".equals(item.getId())){
                    tempParams.add(item);
                }
            }
            for(ParamItem item:tempParams ){
                paramitemlist.remove(item);
            }
        }
    }
    public ParamItem getSortAndFilterConditionItem(String paramId){
        ParamItem sortParamItem = null;
        // Returns null for a null or empty id, a null list, or no match; otherwise it returns the
        // first item with that id.
        if (paramId != null && !"".equals(paramId) && paramitemlist != null){
            for(ParamItem item:paramitemlist ){
                if (paramId.equals(item.getId())){
                    sortParamItem = item;
                    break;
                }
            }
        }
        return sortParamItem;
    }
    @Override
    public void onResetFilterListener(){
        // Drops the filter and userlist params but keeps sort; this does not reload the list.
        if (paramitemlist != null){
            //移除先前条件
            List<ParamItem> tempParams = new ArrayList<ParamItem>();
            for(ParamItem item:paramitemlist ){
                if ("filter".equals(item.getId()) || "userlist".equals(item.getId())){
                    tempParams.add(item);
                }
            }
            for(ParamItem item:tempParams ){
                paramitemlist.remove(item);
            }
        }
    }
    @Override
    public void onSortAndFilterListener(String conditionState, List<ParamItem> aParamItemList){
        //移除先前条件
        if (paramitemlist != null){
            //移除先前条件
            List<ParamItem> tempParams = new ArrayList<ParamItem>();
            for(ParamItem item:paramitemlist ){
                // conditionState picks what to clear: "filter" removes filter and userlist, and
                // "sort" removes sort. Any other value removes nothing.
                if (("filter".equals(item.getId()) || "userlist".equals(item.getId())) && "filter".equals(conditionState)){
                    tempParams.add(item);
                }else if("sort".equals(item.getId()) &&  "sort".equals(conditionState)){
                    tempParams.add(item);
                }
            }
            for(ParamItem item:tempParams ){
                paramitemlist.remove(item);
            }
        }
        if (aParamItemList != null){
            for(ParamItem item:aParamItemList ){
                // The cleared ids are gone by now, so their new items are appended. An item with
                // any other id overwrites the value of an existing param with the same id.
                ParamItem oldItem = getSortAndFilterConditionItem(item.getId());
                if (oldItem != null){
                    oldItem.setValue(item.getValue());
                }else{
                    if (paramitemlist == null)
                        paramitemlist = new ArrayList<ParamItem>();
                    paramitemlist.add(item) ;
                }
            }
        }
        progress.show();
        // This clears the keyword and scheme before the reload, so the list is loaded from the
        // first row with only the params.
        checkAndSetNewConditionForRequest(true);
        pageCount = 1;
        ObjectListProvider rvr = new ObjectListProvider(BOObjectListActivity.this,mhandler,type,funInfo);
        rvr.getObjectList(condition,queryid, pageCount + "", paramitemlist);
    }
}
