/*
 * Supplies the eight cells of a one-week work plan grid. setDates gives seven date strings, Monday
 * first, and setData gives a map keyed by those same strings. getView maps positions 0-4 to dates
 * 0-4, uses position 5 as an invisible spacer, and maps positions 6-7 to dates 5-6. Each day cell
 * then lists up to four customer names.
 */
package wa.android.yonyoucrm.workplan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.Customer;
import wa.android.yonyoucrm.vo.WorkPlanVO;

public class WorkPlanAdapter extends BaseAdapter {

    private String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Starts as seven nulls. setDates must supply seven strings of at least ten characters before
     * any day cell is drawn, because getView indexes and substrings them directly.
     */
    private String[] dates = new String[7];

    private HashMap<String, WorkPlanVO> map;    // 日期与拜访客户的映射
    private Context context;

    public WorkPlanAdapter(Context context) {
        this.context = context;
        map = new HashMap<>();
    }

    /**
     * Replaces all entries with a copy of the given ones; keys must equal the date strings to be
     * found.
     */
    public void setData(Map map) {
        this.map.clear();
        this.map.putAll(map);
    }

    public void setDates(String[] dates){
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return 8;  // 七天外加一个对齐用的空格
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; cells are identified by position only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh item is inflated on every call, so no text, colour or underline carries over
        // from another cell.
        View view = LayoutInflater.from(context).inflate(R.layout.workplan_grid_item, null);
        ImageView empty = (ImageView) view.findViewById(R.id.empty_bk);
        TextView title = (TextView) view.findViewById(R.id.title);
        // Sample title text is set and then made INVISIBLE, which still takes up space. The spacer
        // is therefore as tall as a day cell while showing only the empty background.
        if (position == 5) {
            // 占位的空格，保证对齐
            SpannableString sp = new SpannableString("31"+"周三");
            sp.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(12, true), 2, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(sp);
            title.setVisibility(View.INVISIBLE);
            empty.setVisibility(View.VISIBLE);
        } else {

            TextView name1 = (TextView) view.findViewById(R.id.name1);
            TextView name2 = (TextView) view.findViewById(R.id.name2);
            TextView name3 = (TextView) view.findViewById(R.id.name3);
            TextView name4 = (TextView) view.findViewById(R.id.name4);
            TextView[] ts = {name1, name2, name3, name4};
            name1.setHintTextColor(Color.parseColor("#cccccc"));

            name1.setHint("暂无工作计划");   // 先把hint与text同时设定，来保证形成目标效果
            WorkPlanVO vo;
            if (position > 5) {
                // Positions after the spacer shift back by one: position 6 reads dates[5] and
                // weeks[5], and position 7 reads dates[6]. Characters 8 and 9 of the string become
                // the large two-digit day.
                String date = String.valueOf(dates[position - 1].substring(8, 10));
                SpannableString sp = new SpannableString(date + weeks[position - 1]);
                sp.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(12, true), 2, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(sp);
                vo = map.get(dates[position - 1]);
            } else {
                String date = String.valueOf(dates[position].substring(8, 10));

                SpannableString sp = new SpannableString(date + weeks[position]);
                sp.setSpan(new AbsoluteSizeSpan(18, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(12, true), 2, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                title.setText(sp);
                vo = map.get(dates[position]);
            }


            if (vo != null && vo.getCustomerlist() != null && vo.getCustomerlist().size() > 0) {

                // With five or more customers, three names are shown and the fourth row becomes a
                // grey underlined more link. Six customers show names 0-2 plus the link; exactly
                // four show all four names.
                if (vo.getCustomerlist().size() > 4) {
                    for (int i = 0; i < 3; i++) {
                        ts[i].setText(((Customer) vo.getCustomerlist().get(i)).getCustomername());
                    }
                    ts[3].setTextColor(Color.parseColor("#cccccc"));
                    ts[3].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    ts[3].setText("更多>>");

                } else {
                    for (int i = 0; i < vo.getCustomerlist().size(); i++) {
                        ts[i].setText(((Customer) vo.getCustomerlist().get(i)).getCustomername());
                    }
                }
            } else {

                // A missing or empty plan clears all four rows and puts the no-plan hint back on
                // the first.
                for (int i = 0; i < ts.length; i++) {
                    ts[i].setText("");
                }
                ts[0].setHint("暂无工作计划");

            }
        }

        return view;
    }
}
