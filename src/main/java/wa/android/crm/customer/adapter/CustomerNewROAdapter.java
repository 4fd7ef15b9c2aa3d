/*
 * Flattens a list of maps into one list view. Each map holds "Contact", "Lead" and
 * "Bnsopportunity" lists of NoMajorVO and becomes a section framed by a header row and a footer
 * row. The constructor records each section's data count in sectionSizes, and dataIndex uses those
 * counts to turn a list position into a data index or a header/footer marker. getCount,
 * getItemViewType and getView all depend on that layout. Data rows show up to four display values
 * and take their text color and flag icon from the item's configure items.
 */
package wa.android.crm.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.commonform.data.Item;
import wa.android.crm.commonform.data.NoMajorVO;
import wa.android.libs.commonform.data.ConfigureItem;
import wa.android.yonyoucrm.R;

/**
 * 客户关联机会的商机，联系人，线索的adapter，为了表现区别标头。将3种adapter封为一种
 * 客户直接关联的商机。
 *
 */

public class CustomerNewROAdapter extends BaseAdapter {
    private List<NoMajorVO> visitItemList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Number of maps, and so of sections; getCount adds two rows per section for its header and
     * footer.
     */
    private final int count;// 注意map的数量
    /**
     * Data rows per map, in map order; their sum equals the size of visitItemList.
     */
    private final List<Integer> sectionSizes = new ArrayList<Integer>();

    public CustomerNewROAdapter(Context context, List<Map> analysList) {
        this.count = analysList.size();
        List<NoMajorVO> analysisItemList = new ArrayList<NoMajorVO>();
        for(Map map:analysList){
            int before = analysisItemList.size();
            // The three lists are appended in this fixed order, so within a section contacts come
            // first, then leads, then opportunities. A missing key yields null, and addAll then
            // throws.
            analysisItemList.addAll((ArrayList<NoMajorVO>) map.get("Contact"));
            analysisItemList.addAll((ArrayList<NoMajorVO>) map.get("Lead"));
            analysisItemList.addAll((ArrayList<NoMajorVO>) map.get("Bnsopportunity"));
            sectionSizes.add(analysisItemList.size() - before);
        }
        this.visitItemList = analysisItemList;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // Example: two maps with 3 and 1 data items give 4 + 2*2 = 8 rows.
        return visitItemList.size()+count*2;
    }

    @Override
    public Object getItem(int position) {
        return visitItemList.get(position);
    }

    /*
     * getViewTypeCount()告诉ListView有多少种类型的view，注意，是总共。比如我这里返回的是3，就是说总共有3种view，一个标头形式的View应该算一个单独的view。
每次调用getView时也会调用这个方法，得到当前位置所代表的view类型，以此决定每一个convertView的类型，这样才能正确的重用convertView
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Type 0 at each map's header row and type 2 at each map's footer row; other rows are data.
     */
    @Override
    public int getItemViewType(
            int position
    ) {
        int type;
        int index = dataIndex(position);
        if (index==-1){
            type=0;
        }else if(index==-2){
            type=2;
        }else{
            type=1;
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Returns the index into visitItemList, -1 for a header row or -2 for a footer row.
    private int dataIndex(int position) {
        // Walks the sections in order, using up one header, size data rows and one footer for
        // each. With sizes [3,1], position 0 gives -1, 1 to 3 give 0 to 2, 4 gives -2, 5 gives -1,
        // 6 gives 3 and 7 gives -2. A section of size 0 is a header followed directly by its
        // footer, and positions past the last footer also give -2.
        int offset = 0;
        for (int size : sectionSizes) {
            if (position == 0) return -1;
            position--;
            if (position < size) return offset + position;
            position -= size;
            if (position == 0) return -2;
            position--;
            offset += size;
        }
        return -2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        // Header and footer rows are new TextViews with fixed text, built on every call without
        // using convertView.
        if (itemViewType==0) {
            TextView view=new TextView(context);
            view.setText("标题头");
            return view;
        }else if(itemViewType==2){
            TextView view=new TextView(context);
            view.setText("查看更多");
            return view;
        }

        ViewHolder holder;
        holder = new ViewHolder();
        View v;
        // Data rows are also inflated fresh on every call, so text colors and flag visibility
        // start from the layout rather than from a recycled row.
        v = inflater.inflate(R.layout.objlist_four_item_cflist, null);

        holder.nameTextView1 = (TextView) v.findViewById(R.id.typevalue1);
        holder.nameTextView2 = (TextView) v.findViewById(R.id.typevalue2);
        holder.nameTextView3 = (TextView) v.findViewById(R.id.typevalue3);
        holder.nameTextView4 = (TextView) v.findViewById(R.id.typevalue4);
        holder.image = (ImageView)v.findViewById(com.galnovex.utils.R.id.image);
        holder.imageflag = (ImageView) v.findViewById(R.id.imageflag);
        holder.imageflag.setBackgroundResource(R.drawable.contacts_cell_ic_impcontacts);

        List<String> temp = new ArrayList<String>();
        // Maps the row position to its data item, skipping header and footer rows.
        NoMajorVO item = visitItemList.get(dataIndex(position));
        //显示nomajorvo的itemlist
        List<Item> list = item.getItemlist();
        // Only display values are collected, in list order, and their order decides which text
        // view each one fills.
        if (list != null) {
            for (Item itemdata : list) {
                String valueString = itemdata.getDisplayvalue();
                temp.add(valueString);
            }
        }
        //设置阶段操作按钮图标
        List<ConfigureItem> configureItems = item.getConfigureItemList();
        // Configure items are applied in turn, so for the flag icon the last item whose key is
        // neither "sotype" nor "botype" decides visibility.
        if (configureItems != null) {
            for (ConfigureItem configureItem : configureItems) {
                String valueString = configureItem.getConfigurevalue();
                String configureKey=configureItem.getConfigurename();
                setImageFlag(holder.nameTextView1, holder.nameTextView2,holder.nameTextView3,holder.nameTextView4,holder.imageflag, valueString,configureKey);
            }

        }

        if (getCount() == 1) {  //只有一笔时使用的布局
            v.setBackgroundResource(com.galnovex.utils.R.drawable.common_row_single_bg);
        } else if (position == 0) { //第一笔使用的布局
            v.setBackgroundResource(com.galnovex.utils.R.drawable.common_row_top_bg);
        } else if (position == getCount() - 1) { //最后一笔使用的布局
            v.setBackgroundResource(com.galnovex.utils.R.drawable.common_row_bottom_bg);
        } else {  //中间行使用的布局
            v.setBackgroundResource(com.galnovex.utils.R.drawable.common_row_mid_bg);
        }
        // Exceptions while filling text are swallowed and the row is returned as it stands.
        try {
            addValueToView(temp.size(), temp, holder);
        } catch (Exception e) {

        }

        return v;
    }

    /**
     * 设置阶段和状态图标显示与否
     */
    private void setImageFlag(TextView text1, TextView text2, TextView text3,
                              TextView text4, ImageView imageView, String vaule,String key) {
        // sotype/botype非active时文字置灰，否则为Y就显示图标，其余隐藏
        if (!TextUtils.isEmpty(key)&&("sotype".equals(key)||"botype".equals(key))) {
            // Only greying is applied here: an "active" type keeps the layout colors, and for
            // these two keys the flag icon is left alone.
            if (!vaule.equals("active")) {
                text1.setTextColor(Color.rgb(175, 175, 175));
                text2.setTextColor(Color.rgb(175, 175, 175));
                text3.setTextColor(Color.rgb(175, 175, 175));
                text4.setTextColor(Color.rgb(175, 175, 175));
            }
        }else{
            if (vaule.equals("Y")) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the first size text views from temp in order. For example, three values fill views 1
     * to 3 and leave view 4 as laid out; zero values, or more than four, match no case and change
     * nothing.
     */
    private void addValueToView(int size, List<String> temp, ViewHolder holder) {

        switch (size) {
            case 1:
                holder.nameTextView1.setText(temp.get(0));
                break;
            case 2:
                holder.nameTextView1.setText(temp.get(0));
                holder.nameTextView2.setText(temp.get(1));
                break;
            case 3:
                holder.nameTextView1.setText(temp.get(0));
                holder.nameTextView2.setText(temp.get(1));
                holder.nameTextView3.setText(temp.get(2));
                break;
            case 4:
                holder.nameTextView1.setText(temp.get(0));
                holder.nameTextView2.setText(temp.get(1));
                holder.nameTextView3.setText(temp.get(2));
                holder.nameTextView4.setText(temp.get(3));
                break;

        }

    }

    /**
     * Created for each data row and never set as a tag; it only groups the views found during one
     * getView call.
     */
    class ViewHolder {
        TextView nameTextView1;
        TextView nameTextView2;
        TextView nameTextView3;
        TextView nameTextView4;
        ImageView imageflag;
        ImageView image;

    }

}
