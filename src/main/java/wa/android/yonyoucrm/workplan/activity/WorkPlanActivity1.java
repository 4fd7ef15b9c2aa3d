/*
 * Runs the weekly work plan screen: a grid of day cells backed by WorkPlanAdapter, a month label,
 * a pop-up calendar, and save and submit buttons. onCreate builds the views and hands the launch
 * intent to WorkPlanPresenter, which drives the screen through the view methods such as
 * showCalendar, showBtns, refreshDataView and showError. Calendar day taps and grid cell taps go
 * to the presenter. shouldShowCalendar records whether the calendar is open, so back and the month
 * label close it before the screen is left.
 */
package wa.android.yonyoucrm.workplan.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.customwidgets.compactcalendarview.CompactCalendarView;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.utils.ToastUtil;
import wa.android.yonyoucrm.workplan.adapter.WorkPlanAdapter;
import wa.android.yonyoucrm.workplan.presenter.WorkPlanContract;
import wa.android.yonyoucrm.workplan.presenter.WorkPlanPresenter;

/**
 * 工作计划主界面
 */
public class WorkPlanActivity1 extends BaseActivity implements WorkPlanContract.IWorkPlanView, CompactCalendarView.CompactCalendarViewListener {

    @Bind(R.id.grid)
    GridView grid;
    @Bind(R.id.month)
    TextView yearMonth;
    @Bind(R.id.calendar_lay)
    LinearLayout calendarLay;
    @Bind(R.id.compactcalendar_view)
    CompactCalendarView compactcalendarView;
    @Bind(R.id.tempsave)
    Button tempsave;
    @Bind(R.id.submitplan)
    Button submitplan;
    @Bind(R.id.btns)
    LinearLayout btns;

    private WorkPlanAdapter adapter;
    private WorkPlanPresenter presenter;
    /**
     * Time of the last accepted grid tap, in milliseconds. It starts at 0, so the first tap always
     * passes the one-second check.
     */
    private long lastClickTime;

    private boolean shouldShowCalendar = true;  // true表示需要显示日历控件，否则为弹出后的状态


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, and ButterKnife.bind must
        // come after it so the bound ids exist.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.work_plan1);
        ButterKnife.bind(this);
        adapter = new WorkPlanAdapter(this);

        presenter = new WorkPlanPresenter(this);

        // getMonth is zero-based, hence the +1. Padding to two digits keeps the 18dp span on
        // exactly the number: March gives "03月", with 0-2 on "03" and 2-3 on "月". Without the
        // zero, "3月" would put the large size on the unit too.
        String month = String.valueOf(compactcalendarView.getFirstDayOfCurrentMonth().getMonth() + 1);
        if (Integer.valueOf(month) < 10) month = "0" + month;
        SpannableString sp = new SpannableString(month + "月");
        sp.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(12, true), 2, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        yearMonth.setText(sp);
        compactcalendarView.setListener(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tap within 1000 ms of the last accepted one is ignored; for taps at 10000 and
                // 10600 ms, only the first reaches the presenter. The time is recorded before the
                // spacer check, so a spacer tap also starts the window.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;

                    if (position != 5) {   // 第6格为对齐用的占位格
                        presenter.gotoDetailOrAddNew(position, view);
                    }
                }

            }
        });
        // Runs last, after the adapter and listeners exist, so anything the presenter pushes back
        // has a grid to land in.
        presenter.onCreate(getIntent());

    }


    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @OnClick({R.id.back, R.id.month, R.id.calendar_lay, R.id.tempsave, R.id.submitplan})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (!shouldShowCalendar) {
                    hideCalendar();
                } else {
                    finish();
                }
                break;
            case R.id.month:
                // The calendar view is made visible before the toggle. While shouldShowCalendar is
                // true the calendar is closed, so this tap opens it.
                compactcalendarView.setVisibility(View.VISIBLE);

                if (shouldShowCalendar) {   // 日历控件尚未弹出，则响应此事件
                    showCalendar();
                } else {                    // 日历控件已经弹出，再按一次则隐藏日历控件
                    hideCalendar();
                }
                break;

            case R.id.calendar_lay:
                hideCalendar();
                break;

            case R.id.tempsave:
                presenter.tempSave();
                break;

            case R.id.submitplan:
                presenter.requestSubmit();

                break;
        }
    }

    /**
     * Moves the calendar to the given date and rebuilds the label from Calendar.MONTH, which is
     * also zero-based. The label is padded the same way as in onCreate.
     */
    public void setCalendarDate(Calendar calendar) {
        compactcalendarView.setCurrentDate(calendar.getTime());
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (Integer.valueOf(month) < 10) month = "0" + month;
        SpannableString sp = new SpannableString(month + "月");
        sp.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(12, true), 2, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        yearMonth.setText(sp);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // With the calendar open, back only closes it and consumes the key. Otherwise the activity
        // finishes and the key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!shouldShowCalendar) {
                hideCalendar();
                return true;
            } else {
                WorkPlanActivity1.this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void showCalendar() {
        calendarLay.setVisibility(View.VISIBLE);
        compactcalendarView.showCalendar();
        // The flag changes together with the visibility of calendarLay. onClick and onKeyDown read
        // it to choose between closing the calendar and leaving.
        shouldShowCalendar = false;
    }

    @Override
    public void hideCalendar() {
        compactcalendarView.hideCalendar();
        calendarLay.setVisibility(View.GONE);
        shouldShowCalendar = true;
    }

    @Override
    public void showBtns(boolean isedit) {
        btns.setVisibility(View.VISIBLE);
        // isedit true shows only submit; false shows both temporary save and submit.
        tempsave.setVisibility(isedit ? View.GONE : View.VISIBLE);// 未新建,显示暂存,提交;新建了，只显示提交
        submitplan.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBtns() {
        btns.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    @Override
    public void refreshDataView(Map map) {
        // The adapter copies the entries into its own map, then the grid is redrawn.
        adapter.setData(map);
        adapter.notifyDataSetChanged();
    }

    public void setDates(String[] dates){
        // Supplies the seven day strings the adapter uses both for titles and as map keys.
        adapter.setDates(dates);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String desc) {
        ToastUtil.toast(this, desc);
    }


    // ===============日历控件行为=================

    @Override
    public void onDayClick(Date dateClicked) {
        // A calendar day tap only forwards the chosen date to the presenter.
        presenter.getData(dateClicked);
    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {
        // Built from the calendar view's current month, with the same padding as onCreate.
        String month = String.valueOf(compactcalendarView.getFirstDayOfCurrentMonth().getMonth() + 1);
        if (Integer.valueOf(month) < 10) {
            month = "0" + month;
        }
        SpannableString sp = new SpannableString(month + "月");
        sp.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(12, true), 2, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        yearMonth.setText(sp);

    }


}
