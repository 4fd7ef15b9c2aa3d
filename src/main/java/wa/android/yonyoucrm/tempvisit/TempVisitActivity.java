/*
 * Lets the user pick a customer and schedule a visit for a chosen date. Customers arrive from
 * CustomerDataProvider in pages, either by search text or, after a shake or the edit button, by
 * current GPS position. All replies from the providers come back through one Handler to
 * handleMessage, which fills customerlist and switches between the list, the history, the shake
 * and the no-data panels. Picking a date in an adapter row opens a confirm dialog, which submits
 * through TempVisitProvider. A save reply returns the date to the caller and closes the activity.
 * Search history is kept in preferences under a key derived from the saved login URL.
 */
package wa.android.yonyoucrm.tempvisit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.network.login.SavedLoginConfig;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.util.V631BaseActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.data.CustomerDataProvider;
import wa.android.yonyoucrm.fragment.VisitFragment;
import wa.android.yonyoucrm.tempvisit.adapter.MTempVisitAdapter;
import wa.android.yonyoucrm.utils.ToastUtil;
import wa.android.yonyoucrm.vo.CustomerVO;
import wa.android.yonyoucrm.vo.GpsInfoVO;

/**
 * Handler.Callback is implemented so that replies from both providers arrive on the main thread in
 * handleMessage.
 */
public class TempVisitActivity extends V631BaseActivity implements Handler.Callback {
    @Bind(R.id.title_backBtn)
    Button titleBackBtn;
    @Bind(R.id.tilte_text)
    TextView tilteText;
    @Bind(R.id.title_editBtn)
    Button titleEditBtn;
    @Bind(R.id.title_lace)
    ImageView titleLace;
    @Bind(R.id.layoutTitle_cfdetail)
    RelativeLayout layoutTitleCfdetail;
    @Bind(R.id.staffsearch_mirror)
    ImageView staffsearchMirror;
    @Bind(R.id.staffsearch_delete)
    ImageView staffsearchDelete;
    @Bind(R.id.staffsearch_editText)
    EditText staffsearchEditText;
    @Bind(R.id.search_rl)
    RelativeLayout searchRl;
    @Bind(R.id.search_listview)
    ListView searchListview;
    @Bind(R.id.Staff_list)
    WALoadListView StaffList;
    @Bind(R.id.imageview_nodata)
    ImageView imageviewNodata;
    @Bind(R.id.stafflist_nodataPanel)
    LinearLayout stafflistNodataPanel;
    @Bind(R.id.stafflist_dataPanel)
    RelativeLayout stafflistDataPanel;
    @Bind(R.id.nodataPanel)
    LinearLayout nodataPanel;
    @Bind(R.id.cancel)
    Button cancel;
    /**
     * Read from the "funinfo" intent extra in initView and passed with every customer query and
     * save request.
     */
    protected FunInfoVO funInfo;
    protected String id;
    private String listtype;
    private SensorManager sensorManager;
    protected Handler handler;
    protected List<String> history;
    protected String historyStrKey;
    /**
     * Current search text sent with each query. The empty string means no filter.
     */
    protected String condition = "";// 查询条件
    /**
     * Set by searchBtnClick so that the next ctrSearchEdit call only clears the flag and does not
     * reopen the history panel.
     */
    protected boolean isKeyUp = false;

    private Animation anim;// 动画
    /**
     * Page value sent to the provider. It is reset to 1 for a new search and advanced by 25 after
     * each reply, so it runs 1, 26, 51.
     */
    private int pageCount = 1;
    /**
     * Set when a shake is detected and cleared when data arrives, so further shakes are ignored
     * while a shake query is pending.
     */
    private boolean isRefresh = false;
    /**
     * Chooses whether initListData sends the GPS list with its query.
     */
    private boolean isShakeMode = false;
    private SensorEventListener shakeListener;
    protected ArrayAdapter<String> listadapter;
    protected List<String> historyData = new ArrayList<String>();
    CustomerDataProvider provider;
    private ArrayList<CustomerVO> customerlist = new ArrayList<CustomerVO>();
    private MTempVisitAdapter adapter;
    private List<GpsInfoVO> gpsInfo = new ArrayList<GpsInfoVO>();
    /**
     * Date from the confirmed dialog, kept until the save reply so it can be returned in the
     * result intent.
     */
    private String sDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tempvisit);
        // Views must be bound before initView, which reads the bound fields.
        ButterKnife.bind(this);
        initView();
    }
    /**
     * Nothing is shown when date is empty. The confirm action sits on the negative button and the
     * cancel action on the positive one, so the labels set here decide what the user sees.
     */
    protected void dialog(final CustomerVO customer,final String date) {
        if (!TextUtils.isEmpty(date)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认安排到" + date + "吗?");
            builder.setTitle("提示");
            builder.setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showProgress(false);
                    // Stored before the request so that the save reply (case 2 in handleMessage)
                    // can put this date in the result.
                    sDate = date;
                    // The provider gets this activity's handler, so its reply reaches
                    // handleMessage.
                    TempVisitProvider provider = new TempVisitProvider(TempVisitActivity.this, handler, "WA00053");
                    provider.saveTempVisiti("submitNewScheduleData", clientId, funInfo, customer.getCustomerid(), date);
                }
            });
            builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    /**
     * handler must be created before the CustomerDataProvider near the end of this method, because
     * the provider is given it. The history key is also set here, before any search can read or
     * write preferences.
     */
    protected void initView() {
        anim = AnimationUtils.loadAnimation(this, R.anim.yaoyiyao);

        // The adapter shares customerlist with this activity, so filling that list and calling
        // notifyDataSetChanged refreshes the rows.
        adapter = new MTempVisitAdapter(customerlist, this, new MTempVisitAdapter.DateOnClickInterface() {
            @Override
            public void DateOnClick(CustomerVO customerVO, String date) {
                TempVisitActivity.this.dialog(customerVO,date);
            }
        });
        StaffList.setAdapter(adapter);
        funInfo = (FunInfoVO) getIntent().getSerializableExtra("funinfo");
        StaffList.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
            @Override
            public void onUpRefresh() {
                // A pull from the top restarts at page 1. A load-more keeps the current pageCount,
                // which the last reply already advanced.
                pageCount = 1;
                initListData();
            }

            @Override
            public void onDownRefresh() {
                initListData();
            }
        });
        handler = new Handler(this);
        // historyData is the backing list that ctrSearchEdit refills before it calls
        // notifyDataSetChanged.
        listadapter = new ArrayAdapter<String>(getBaseContext(), R.layout.layout_searchhistorylist, historyData);
        searchListview.setAdapter(listadapter);
        staffsearchEditText.setHint(getString(R.string.hint_search_Text));
        staffsearchEditText.setTextColor(getResources().getColor(R.color.black));
        initSearchHistory();
        initEventForViews();
        initHistoryListView();
        // A shake listener is created but not registered here. onResume registers it, and only
        // while sensorManager is non-null.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        shakeListener = new ShakeSensorListener();
        provider = new CustomerDataProvider(this, handler);
        titleBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // sensorManager becomes null after the first successful data reply, so shake detection
        // stops after customers have been loaded once.
        if (sensorManager != null) {// 注册监听器
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (sensorManager != null) {// 取消监听器
            sensorManager.unregisterListener(shakeListener);
        }
        super.onPause();

    }

    /**
     * 监听搜索历史记录点击
     */
    private void initHistoryListView() {
        searchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isShakeMode = false;
                // The last entry is always the "all" item appended in ctrSearchEdit. Any row
                // before it is a saved search term, while the last row clears the condition. For
                // example, with entries [a, b, all], id 2 gives an empty condition.
                if ((int) id < listadapter.getCount() - 1) {
                    condition = listadapter.getItem((int) id);
                    showProgress();
                    pageCount = 1;
                    initListData();
                } else {
                    condition = "";
                    showProgress();
                    pageCount = 1;
                    initListData();
                }
                // The chosen term is shown in the box. For the "all" row the box is emptied.
                staffsearchEditText.setText(condition); // 将有按钮的文本显示到searchEditText
                ((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * A single GPS entry is rebuilt from getGpsInfo on every call. It is sent, together with "10",
     * only in shake mode. Otherwise null and "" are sent. The page value comes from pageCount, so
     * the caller must set pageCount first.
     */
    private void initListData() {
        gpsInfo.clear();
        GpsInfoVO gpsInfoVO = new GpsInfoVO(getGpsInfo().getJlongitude(), getGpsInfo().getWlatitude(), getGpsInfo().getHelevation(), getGpsInfo().getAddress());
        gpsInfo.add(gpsInfoVO);
        if (isShakeMode) {
            provider.getCustomerData(funInfo, condition, String.valueOf(pageCount), "25", "newSchedule", gpsInfo, "10");
        } else
            provider.getCustomerData(funInfo, condition, String.valueOf(pageCount), "25", "newSchedule", null, "");
    }

    /**
     * 添加事件
     */
    private void initEventForViews() {
        // Runs the same position-based query as a shake, without waiting for one: shake mode on,
        // page 1, empty condition.
        titleEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();

                gpsInfo.clear();
                GpsInfoVO gpsInfoVO = new GpsInfoVO(getGpsInfo().getJlongitude(), getGpsInfo().getWlatitude(), getGpsInfo().getHelevation(), getGpsInfo().getAddress());
                gpsInfo.add(gpsInfoVO);
                isShakeMode = true;
                condition = "";
                pageCount = 1;
                provider.getCustomerData(funInfo, "", String.valueOf(pageCount), "25", "newSchedule", gpsInfo, "10");
                staffsearchEditText.setText(condition); // 将有按钮的文本显示到searchEditText
            }
        });
        staffsearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ctrSearchEdit();
                }
            }
        });
        staffsearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctrSearchEdit();
            }
        });
        staffsearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key-down events are handled. If the key is not one of the three codes,
                // control falls through to default. Returning false lets the text box still
                // process the key.
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
                            // An empty box does not start a search from the keyboard.
                            if (!staffsearchEditText.getText().toString().equals(""))
                                searchBtnClick();
                            break;
                        }
                    default:
                        break;
                }
                return false;
            }
        });
        staffsearchDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The pressed image is shown first and reset only when there was text to clear.
                // With an empty box, the pressed image stays.
                staffsearchDelete.setImageResource(R.drawable.search_delete_touch);
                String searchText = staffsearchEditText.getText().toString();
                int searchlenth = searchText.length();
                if (searchlenth > 0) {
                    staffsearchEditText.setText("");
                    staffsearchDelete.setImageResource(R.drawable.search_delete);
                }
            }
        });
        staffsearchEditText.addTextChangedListener(textWatcher);
    }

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

        // Shows the delete icon only while the box has text.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.d("TAG", "onTextChanged--------------->");
            String sta = staffsearchEditText.getText().toString();
            if (sta != null && sta.length() > 0) {
                staffsearchDelete.setVisibility(View.VISIBLE);
            } else {
                staffsearchDelete.setVisibility(View.GONE);
            }
        }
    };

    private void initSearchHistory() {
        // Dots, colons and "//" are removed from the saved server URL, and "tempvisit" is
        // appended. This gives a separate history per server. Entries are read from numbered keys
        // 1 to 10.
        historyStrKey = SavedLoginConfig.getInstance(this).getUrl().replace(".", "").replace(":", "").replace("//", "") + "tempvisit";
        history = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            // An empty stored value becomes null, so history always has ten entries on start, with
            // nulls for unused slots.
            history.add(PreferencesUtil.readPreference(this, historyStrKey + String.valueOf(i)).equals("") ? null : PreferencesUtil.readPreference(this, historyStrKey + String.valueOf(i)));
        }
    }

    private void searchBtnClick() {
        isShakeMode = false;
        condition = staffsearchEditText.getText().toString();
        if (!condition.equals("")) {
            // The term is not added when it already equals the newest entry, or when there is no
            // newest entry and the term is the "all" text. In every other case it goes in front.
            if (!(history.get(0) == null || !condition.equals(history.get(0)))) {
            } else if (history.get(0) == null && condition.equals(getResources().getString(R.string.all))) {
            } else {
                history.add(0, condition);
            }
        }
        // Removes duplicates and keeps the first occurrence, so a repeated term moves to the
        // front. Nulls collapse to a single null, which marks the end of the saved terms.
        List<String> tmpHistory = new ArrayList<String>();
        for (int i = 0; i < history.size(); i++) {
            if (!tmpHistory.contains(history.get(i))) {
                tmpHistory.add(history.get(i));
            }
        }
        history.clear();
        history.addAll(tmpHistory);
        PreferencesUtil.writePreference(this, historyStrKey, getResources().getString(R.string.all));
        // Writes slots 1 to 10 in order and stops at the first null. For example, [c, a, b, null]
        // writes keys 1 to 3.
        for (int i = 1; i <= 10 && history.get(i - 1) != null; i++) {
            PreferencesUtil.writePreference(this, historyStrKey
                    + Integer.valueOf(i).toString(), history.get(i - 1));
        }
        StaffList.setVisibility(View.VISIBLE);
        searchListview.setVisibility(View.GONE);
        ((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE))).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // Set before the search so that the next focus or click on the box does not bring the
        // history panel back.
        isKeyUp = true;
        searchOnKeyListener();
    }

    private void searchOnKeyListener() {
        pageCount = 1;
        showProgress();
        initListData();
    }

    /**
     * Unless a search has just run, hides the customer list and shows the history panel. The panel
     * holds the stored terms from slots 1 to 10 followed by the "all" entry. The flag is cleared
     * either way, so the suppression lasts for one call only.
     */
    protected void ctrSearchEdit() {

        if (!isKeyUp) {
            if (stafflistNodataPanel.getVisibility() == View.VISIBLE) {
                stafflistNodataPanel.setVisibility(View.GONE);
            }
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏键盘
                    imm.hideSoftInputFromWindow(StaffList.getWindowToken(), 0);
                    // A null sensorManager means customers were already loaded, so cancel returns
                    // to the list. Otherwise it returns to the shake panel.
                    if (sensorManager == null) {
                        showStaffListview();
                    } else {
                        showSourondview();
                    }
                }
            });
            StaffList.setVisibility(View.GONE);
            searchListview.setVisibility(View.VISIBLE);
            historyData.clear();
            for (int i = 1; i <= 10; i++) {
                String condition = PreferencesUtil.readPreference(this, historyStrKey
                        + Integer.valueOf(i).toString());
                if (condition != null && !condition.equals(""))
                    historyData.add(condition);
            }
            historyData.add((String) getResources().getText(R.string.all));
            listadapter.notifyDataSetChanged();
        }
        isKeyUp = false;
    }

    /**
     * 显示客户列表，列表为空时显示nodataPanel
     */
    protected void showStaffListview() {
        cancel.setVisibility(View.GONE);
        // An empty list shows the no-data panel instead of the customer list.
        if (customerlist.size() == 0)
            showNoDataView();
        else {
            cancel.setVisibility(View.GONE);
            nodataPanel.setVisibility(View.GONE);
            stafflistDataPanel.setVisibility(View.VISIBLE);
            StaffList.setVisibility(View.VISIBLE);
            stafflistNodataPanel.setVisibility(View.GONE);
            searchListview.setVisibility(View.GONE);
        }
    }

    /**
     * 显示showSourondview
     */
    protected void showSourondview() {
        cancel.setVisibility(View.GONE);
        nodataPanel.setVisibility(View.GONE);
        stafflistNodataPanel.setVisibility(View.VISIBLE);
        searchListview.setVisibility(View.GONE);
    }

    /**
     * 显示nodata
     */
    protected void showNoDataView() {
        stafflistNodataPanel.setVisibility(View.GONE);
        searchListview.setVisibility(View.GONE);
        StaffList.setVisibility(View.GONE);
        nodataPanel.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        // Clears focus on the search box for every reply, before the message is handled.
        staffsearchEditText.clearFocus();
        switch (msg.what) {
            case 1://完成拉取数据
                hideProgress();
                listViewComplete();
                ArrayList<CustomerVO> customer = (ArrayList<CustomerVO>) msg.obj;
                // Page 1 replaces the list. Any later page is appended.
                if (pageCount == 1) {
                    customerlist.clear();
                }
                isRefresh = false;
                // listViewComplete above ran with the value before this step. So the first reply
                // does not scroll, and the second reply scrolls to position 26.
                pageCount += 25;
                customerlist.addAll(customer);
                if (customerlist.size() != 0) {
                    showStaffListview();
                    // Resets the adapter's selected row to -1 whenever new data arrives.
                    adapter.setIndex(-1);//直接把选中的设置为-1
                    adapter.notifyDataSetChanged();
                } else {
                    showNoDataView();
                }
                // After the first successful load, shaking is turned off for the rest of this
                // activity. sensorManager is set to null so onResume does not register the
                // listener again.
                if (sensorManager != null) {// 取消监听器
                    sensorManager.unregisterListener(shakeListener);
                    sensorManager = null;
                }
                break;
            case -1://返回异常错误。
                hideProgress();
                if (null != msg.obj) {
                    ToastUtil.toast(this, msg.obj.toString());
                }
                break;
            case 5: //异常
                // The map under "flagexception" holds the error. Only its first message is shown.
                ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) ((Map<String, Object>) msg.obj)
                        .get("flagexception");
                toastMsg((String) exflge.getFlagmessageList().get(0));
                hideProgress();
                break;
            // A successful save: the date is returned with a result code of -1.
            // VisitFragment.needRefresh is set so the visit list reloads.
            case 2:
                Map<String, Object> retData = (Map<String, Object>) msg.obj;
                toastMsg("提交成功");
                hideProgress();
                Intent intent = new Intent();
                intent.putExtra("date",sDate);
                VisitFragment.needRefresh = true;
                setResult(-1,intent);
                finish();
                break;
        }
        return false;
    }

    /**
     * 下拉刷新的控制
     */
    public void listViewComplete() {
        StaffList.onRefreshComplete();
        // Scrolls to pageCount, used as a list position, only after the first page has loaded.
        if (pageCount != 1) {
            StaffList.setSelection(pageCount);
        }
    }

    /**
     * 控制摇一摇
     */
    private class ShakeSensorListener implements SensorEventListener {
        // 速度阈值，当摇晃速度达到这值后产生震动
        private static final int ACCELERATE_VALUE = 19;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 传感器信息改变时执行该方法
            if (!isRefresh) {
                float[] values = event.values;
                float ax = Math.abs(values[0]);
                float ay = Math.abs(values[1]);
                float az = Math.abs(values[2]);
                // 任一方向的加速度达到阈值即视为摇晃手机
                if (ax >= ACCELERATE_VALUE || ay >= ACCELERATE_VALUE || az >= ACCELERATE_VALUE) {
                    // 摇动后进行震动
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(300);
                    isRefresh = true;
                    isShakeMode = true;
                    //执行动画
                    imageviewNodata.startAnimation(anim);
                    // Page 1 is set at detection time. The query itself runs 2000 ms later on the
                    // handler, after the animation on imageviewNodata has played.
                    pageCount = 1;

                    gpsInfo.clear();
                    GpsInfoVO gpsInfoVO = new GpsInfoVO(getGpsInfo().getJlongitude(), getGpsInfo().getWlatitude(), getGpsInfo().getHelevation(), getGpsInfo().getAddress());
                    gpsInfo.add(gpsInfoVO);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imageviewNodata.clearAnimation();
                            showProgress();
                            // Sends an empty condition, page pageCount, and the GPS entry built
                            // just above.
                            provider.getCustomerData(funInfo, "", String.valueOf(pageCount), "25", "newSchedule", gpsInfo, "10");
                        }
                    }, 2000);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
