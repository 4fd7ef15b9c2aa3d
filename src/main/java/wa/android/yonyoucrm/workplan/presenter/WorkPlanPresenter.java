/*
 * Runs the weekly work-plan screen. onCreate works out the seven dates of the week and requests
 * that week's plans. Replies arrive as Handler messages in handleMessage, which fills cusMap with
 * plans keyed by date and records whether the week is editable or new. Tapping a day opens the
 * edit screen; on return, onResume merges the static tempVO left by EditPlanPresenter.prepareBack
 * into cusMap. The week is then either submitted, or stored locally under its Monday date by
 * tempSave and reloaded the next time the server reports the week as new.
 */
package wa.android.yonyoucrm.workplan.presenter;

import activityoptions.ActivityCompatICS;
import activityoptions.ActivityOptionsCompatICS;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import wa.android.common.utils.PreferencesObjectUtil;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.data.WorkPlanDataProvider;
import wa.android.yonyoucrm.vo.WorkPlanVO;
import wa.android.yonyoucrm.workplan.activity.EditWorkPlanActivity;
import wa.android.yonyoucrm.workplan.activity.WorkPlanActivity1;

/**
 * 工作计划presenter
 */
public class WorkPlanPresenter implements WorkPlanContract.IWorkPlanPresenter, Handler.Callback {
    private WorkPlanContract.IWorkPlanView view;
    /**
     * Only days whose plan has at least one customer are entered from the server reply.
     */
    private HashMap<String, WorkPlanVO> cusMap;
    /**
     * Hand-off from the edit screen: set in its prepareBack, consumed and reset in onResume, and
     * reset again in onDestroy.
     */
    public static WorkPlanVO tempVO = null;
    private WorkPlanDataProvider wpdp;
    private PreferencesObjectUtil pUtil;
    /**
     * dayDate entries and cusMap lookups use this pattern, so plan dates must match it to be
     * found.
     */
    private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final String WORKPLAN_ = "workplan_";
    public static final String ISEDIT_ = "isedit_";
    public static final String ISNEW_ = "isnew_";
    /**
     * Message codes handled in handleMessage.
     */
    public static final int REQUEST_FAILED = -1;
    public static final int SUBMIT_OK = 1;
    public static final int GET_WORKPLAN_LIST_OK = 2;
    /**
     * Date of the last tapped day; while it is empty, onResume merges nothing.
     */
    private String clickDate = "";
    /**
     * Monday through Sunday of the shown week; index 0 also keys the locally stored draft.
     */
    private String[] dayDate = new String[7];
    /**
     * isEdit means the loaded week may be changed; isNew means the server has no plan for it yet;
     * handleMessage never sets both.
     */
    private boolean isEdit = false, isNew = false;
    private Handler mhandler;
    private FunInfoVO funInfoVO;
    /**
     * Set true when the server sends a "version" parameter with value "new"; no code here resets
     * it.
     */
    private Boolean isNewPlan = false;


    public WorkPlanPresenter(WorkPlanContract.IWorkPlanView view) {
        this.view = view;
        // The handler binds to the constructing thread's looper, so replies run handleMessage on
        // that thread.
        mhandler = new Handler(this);
    }


    @Override
    public void onCreate(Intent intent) {
        String from = intent.getStringExtra("from");
        // A push launch carries one date, and the week is built from that date's Monday; if
        // parsing fails, dayDate stays seven nulls.
        if ("push".equals(from)) {
            funInfoVO = (FunInfoVO) intent.getSerializableExtra("funinfo");
            String dayDate = intent.getStringExtra("date");
            Calendar c = Calendar.getInstance();
            try {
                c.setTime(formatDate.parse(dayDate));
                ((WorkPlanActivity1) view).setCalendarDate(c);
                String weekStart = getWeekStartOrEnd(c.getTime(), DateType.START);
                this.dayDate = getWeekDate(formatDate.parse(weekStart));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            funInfoVO = (FunInfoVO) intent.getSerializableExtra("funinfo");
            // Other launches pass the seven dates directly.
            this.dayDate = intent.getStringArrayExtra("daydate");
        }
        cusMap = new HashMap<>();
        // Drafts are stored per user.
        pUtil = new PreferencesObjectUtil((WorkPlanActivity1) view, Constants.getUserId((WorkPlanActivity1) view));
        ((WorkPlanActivity1) view).setDates(dayDate);
        wpdp = new WorkPlanDataProvider((WorkPlanActivity1) view, mhandler);
        view.showLoading();
        wpdp.getWorkPlanList(funInfoVO, dayDate[0], dayDate[6]);

    }

    @Override
    public void onResume() {
        // A returning edit is merged only if a day was tapped and the week is new, or editable
        // with the day after today; formatTime turns yyyy-MM-dd into a yyyyMMdd number, so the
        // integer comparison follows calendar order.
        if (!"".equals(clickDate) && (isNew || (isEdit && Integer.parseInt(formatTime(clickDate)) > Integer.parseInt(formatTime(formatDate.format(new Date())))))) {
            if (tempVO != null) {
                tempVO.setPlandate(clickDate);
                // The tapped date overwrites the hand-off's plan date; a null hand-off removes the
                // day.
                cusMap.put(clickDate, tempVO);
            } else {
                cusMap.remove(clickDate);
            }
            view.refreshDataView(cusMap);
        }
        // Cleared on every resume so a stale hand-off never lands on a later tap.
        tempVO = null;
    }

    @Override
    public void onDestroy() {
        tempVO = null;

    }

    @Override
    public void getData(Object... objects) {
        view.showLoading();
        view.hideCalendar();
        // The argument must be a Date inside the wanted week; the seven dates are rebuilt from its
        // Monday, and its Sunday is the end bound.
        Date clickdate = (Date) objects[0];
        String start = getWeekStartOrEnd(clickdate, DateType.START);
        try {
            dayDate = getWeekDate(formatDate.parse(start));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        wpdp.getWorkPlanList(funInfoVO, start, getWeekStartOrEnd(clickdate, DateType.END));
    }

    @Override
    public void gotoDetailOrAddNew(int position, View view) {
        Intent intent = new Intent();
        WorkPlanVO plan = null;
        // position 5 is not a day; positions after it are offset by one
        if (position > 5) {
            // Worked example: positions 0 to 4 map to Monday to Friday, 6 to Saturday (dayDate[5])
            // and 7 to Sunday (dayDate[6]); position 5 keeps the previous clickDate and a null
            // plan.
            clickDate = dayDate[position - 1];
            if (cusMap != null && cusMap.size() > 0) {
                plan = cusMap.get(dayDate[position - 1]);
            }
        } else {
            if (position < 5) {
                clickDate = dayDate[position];
                if (cusMap != null && cusMap.size() > 0) {
                    plan = cusMap.get(dayDate[position]);
                }
            }
        }
        // In an editable or new week, today and earlier open read-only and need a plan with
        // customers, while later days get the week's edit flag; in a read-only week every day
        // needs a plan and ISEDIT_ is not sent.
        if (isEdit || isNew) {
            if (Integer.parseInt(formatTime(clickDate)) <= Integer.parseInt(formatTime(formatDate.format(new Date())))) {
                if (plan == null || plan.getCustomerlist() == null || plan.getCustomerlist().size() == 0) {
                    this.view.showError("本日暂无拜访计划");
                    return;
                }
                intent.putExtra(ISEDIT_, false);
            } else {
                intent.putExtra(ISEDIT_, isEdit);
            }
        } else {
            if (plan == null || plan.getCustomerlist() == null || plan.getCustomerlist().size() == 0) {
                this.view.showError("本日暂无拜访计划");
                return;
            }
        }
        intent.putExtra(WORKPLAN_, plan);
        intent.putExtra(ISNEW_, isNew);
        intent.putExtra("funInfoVO", funInfoVO);
        intent.putExtra("isNewPlan", isNewPlan);
        intent.setClass((WorkPlanActivity1) this.view, EditWorkPlanActivity.class);
        // The drawing cache and the view id feed the shared-element transition to the edit screen.
        view.setDrawingCacheEnabled(true);
        ActivityOptionsCompatICS options = ActivityOptionsCompatICS.makeSceneTransitionAnimation((WorkPlanActivity1) this.view,
                view, R.id.id);
        ActivityCompatICS.startActivity((WorkPlanActivity1) this.view, intent, options.toBundle());
    }

    @Override
    public void requestSubmit() {
        // Nothing is sent for an empty week; the provider is built here if onCreate has not done
        // so.
        if (cusMap == null || cusMap.size() == 0) return;
        view.showLoading();
        if (wpdp == null) {
            wpdp = new WorkPlanDataProvider((WorkPlanActivity1) view, mhandler);
        }
        ArrayList<WorkPlanVO> workplanlist = new ArrayList<>();
        workplanlist.clear();
        for (Map.Entry<String, WorkPlanVO> next : cusMap.entrySet()) {
            workplanlist.add(next.getValue());
        }
        if (workplanlist.size() > 0)
            wpdp.submitWorkPlan(System.currentTimeMillis() + "", funInfoVO, dayDate[0], dayDate[6], workplanlist, null);
    }

    @Override
    public void tempSave() {
        if (cusMap == null || cusMap.size() == 0) return;
        // Replaces any earlier draft for this week, keyed by its Monday, then closes the screen.
        pUtil.removeObject(dayDate[0]);
        pUtil.saveObject(cusMap, dayDate[0]);
        view.showError("暂存成功!");
        ((WorkPlanActivity1) view).finish();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case REQUEST_FAILED:
                // A failure with no message object shows nothing, but loading is still hidden
                // below.
                if (msg.obj != null) {
                    view.showError(msg.obj.toString());
                }
                break;
            case SUBMIT_OK:
                pUtil.removeObject(dayDate[0]);
                ((WorkPlanActivity1) view).finish();
                break;
            case GET_WORKPLAN_LIST_OK:
                HashMap map = (HashMap) msg.obj;
                // The map is emptied before the null check, so a null reply also clears the shown
                // plans.
                cusMap.clear();
                if (map == null) {
                    view.showError("无数据返回");
                    break;
                }
                Integer flag = (Integer) map.get("flag");
                ArrayList<ParamItem> paramItems = (ArrayList) map.get("paramlist");
                // Flag 0 means the week has plans; editability comes from "edit" in the action
                // list, and any local draft of this week is deleted.
                if (flag == 0) {
                    ArrayList<WorkPlanVO> workplanlist = (ArrayList<WorkPlanVO>) map.get("workplanlist");
                    isEdit = ((ArrayList) map.get("actionlist")).contains("edit");
                    isNew = false;
                    if (workplanlist != null && workplanlist.size() > 0) {
                        for (WorkPlanVO vo : workplanlist) {
                            if (vo.getCustomerlist() != null && vo.getCustomerlist().size() > 0) {
                                cusMap.put(vo.getPlandate(), vo);
                            }
                        }
                    }
                    if (paramItems != null && paramItems.size() > 0) {
                        for (ParamItem item : paramItems) {
                            if (item.getId() != null && item.getId().equals("version") && item.getValue().equals("new")) {
                                isNewPlan = true;
                            }
                        }
                    }
                    ((WorkPlanActivity1) view).setDates(dayDate);
                    view.refreshDataView(cusMap);
                    pUtil.removeObject(dayDate[0]);
                    if (isEdit) {
                        view.showBtns(true);
                    } else {
                        view.hideBtns();
                    }
                } else if (flag == 2) {
                    // Flag 2 means no plan yet; a stored draft, if present, replaces cusMap,
                    // otherwise an empty map is shown, and the buttons open in new mode.
                    isEdit = false;
                    isNew = true;
                    ((WorkPlanActivity1) view).setDates(dayDate);
                    if (paramItems != null && paramItems.size() > 0) {
                        for (ParamItem item : paramItems) {
                            if (item.getId() != null && item.getId().equals("version") && item.getValue().equals("new")) {
                                isNewPlan = true;
                            }
                        }
                    }
                    if (pUtil.readObject(dayDate[0]) != null) {
                        cusMap = (HashMap) pUtil.readObject(dayDate[0]);
                        view.refreshDataView(cusMap);
                        view.showError("读取暂存数据成功");
                    } else {
                        view.refreshDataView(new HashMap<String, WorkPlanVO>());
                    }
                    view.showBtns(false);
                } else {
                    // Any other flag shows the reply map's text.
                    view.showError(msg.obj.toString());
                }
                break;
        }
        // Runs after every message; returning false lets the Handler's own handleMessage run as
        // well.
        view.hideLoading();
        return false;
    }

    /**
     * Weeks start on Monday, so a Sunday date resolves to the Monday six days before it; the
     * result is yyyy-MM-dd.
     */
    private String getWeekStartOrEnd(Date date, DateType type) {
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);//将每周第一天设为星期一，默认是星期天
        c.setTime(date);
        if (type == DateType.START) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek()); // Monday
        } else {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6); // Sunday
        }
        return formatDate.format(c.getTime()).substring(0, 10);
    }

    private String[] getWeekDate(Date weekStartDate) {
        Calendar c = new GregorianCalendar();
        c.setTime(weekStartDate);
        // Seven consecutive days from the start date; adding by Calendar.DATE crosses month and
        // year ends.
        String[] moth1 = new String[7];
        for (int i = 0; i < 7; i++) {
            moth1[i] = formatDate.format(c.getTime());
            c.add(Calendar.DATE, 1);
        }
        return moth1;
    }

    private enum DateType {
        START, END
    }

    private String formatTime(String time) {
        // Strips dashes, so yyyy-MM-dd becomes an eight-digit yyyyMMdd string that fits
        // Integer.parseInt.
        String[] split = time.split("-");
        StringBuffer sb1 = new StringBuffer();
        for (String aSplit : split) {
            sb1.append(aSplit);
        }
        return sb1.toString();
    }


}
