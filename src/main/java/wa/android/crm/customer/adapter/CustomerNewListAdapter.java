/*
 * Shows MajorObjectVO customer records as list rows. Field values are copied into text views by
 * key, and the identification icon and check mark are set from each record's "vdef26" value and
 * its isChecked code. Built rows are kept in localAppMap by position and reused on later getView
 * calls for that position; notifyDataSetChanged empties the map so every row is rebuilt from
 * current data. isReferList switches rows between a selection mode with a per-item selected mark
 * and a plain list mode.
 */
package wa.android.crm.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.yonyoucrm.R;

public class CustomerNewListAdapter extends BaseAdapter {
    /**
     * Held by reference; after changing it, notifyDataSetChanged is needed so cached rows built
     * from old data are dropped.
     */
    protected List<MajorObjectVO> visitItemList;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Left false by the two-argument constructor, which gives the plain list mode.
     */
    protected boolean isReferList;// 区分参照与列表

    public CustomerNewListAdapter(Context context,List<MajorObjectVO> visitItemList){
        this.visitItemList = visitItemList;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }
    public CustomerNewListAdapter(Context context,List<MajorObjectVO> visitItemList,boolean isReferList){
        this.visitItemList = visitItemList;
        this.context = context;
        this.isReferList = isReferList;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Row views keyed by list position. getView fills it and notifyDataSetChanged clears it, and
     * the convertView passed in by the list is not used for reuse.
     */
    ConcurrentHashMap<Integer, View> localAppMap = new ConcurrentHashMap<Integer,View>();

    @Override
    public int getCount() {
        return visitItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return visitItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing before notifying makes the following getView calls inflate fresh rows instead
        // of returning rows built for what used to be at each position.
        localAppMap.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Holder holder;
        // A cached row keeps whatever visibility and images earlier calls gave it, because
        // addValueToView only touches views whose keys appear in the current item.
        if(localAppMap.get(position)==null){
            v= inflater.inflate(R.layout.objlist_six_item_customer, null);
            holder = new Holder();
            holder.typeImageView = (ImageView) v.findViewById(R.id.typeImageView);
            holder.nameTextView1 = (TextView) v.findViewById(R.id.typevalue1);
            holder.nameTextView2 = (TextView) v.findViewById(R.id.typevalue2);
            holder.nameTextView3 = (TextView) v.findViewById(R.id.typevalue3);
            holder.nameTextView4 = (TextView) v.findViewById(R.id.typevalue4);
            holder.nameTextView5 = (TextView) v.findViewById(R.id.typevalue5);
            holder.nameTextView6 = (TextView) v.findViewById(R.id.typevalue6);
            holder.nameTextView7 = (TextView) v.findViewById(R.id.typevalue7);
            holder.nameTextView8 = (TextView) v.findViewById(R.id.typevalue8);
            holder.image = (ImageView)v.findViewById(com.galnovex.utils.R.id.image);
            holder.select_image = (ImageView)v.findViewById(R.id.select_image);
            holder.llayout = (LinearLayout)v.findViewById(R.id.llayout);
            holder.imageCheck = (ImageView)v.findViewById(R.id.imageCheck);
            localAppMap.put(position, v);
            v.setTag(holder);
        }else{
            v = localAppMap.get(position);
            holder = (Holder) v.getTag();
        }
        MajorObjectVO item = visitItemList.get(position);
        // In selection mode the row image is hidden and select_image follows getIsSelected. In
        // list mode the image is shown and select_image is left as it was.
        if(isReferList){
            holder.image.setVisibility(View.GONE);//参照显示
            if(item.getIsSelected())
                holder.select_image.setVisibility(View.VISIBLE);
            else
                holder.select_image.setVisibility(View.GONE);
        }else{
            holder.image.setVisibility(View.VISIBLE);//列表显示
        }
        // An exception while filling values is printed and the row is still returned, filled only
        // up to the failing key.
        try {
            addValueToView(position, item, holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
    /**
     * Walks the item's ObjectListItems once and sets the view for each known key; unknown keys are
     * skipped, and a repeated key ends with its later value. Order matters for llayout: an empty
     * "vdef35" hides it, but a non-empty "vdef26" later in the list shows it again.
     */
    public void addValueToView(int position,MajorObjectVO item,Holder holder){
        for(ObjectListItem objectListItem: item.getObjectListItemList()){
            if(objectListItem.getKey().equals("vdef27")){//客户名称
                holder.nameTextView1.setText(objectListItem.getValue());
            }else if(objectListItem.getKey().equals("pk_industrygrade_name")){ //行业
                holder.nameTextView2.setText(objectListItem.getValue());
            }else if(objectListItem.getKey().equals("vdef1")){ //联系人1+电话
                holder.nameTextView3.setText(objectListItem.getValue());
            }else if(objectListItem.getKey().equals("vdef46")){//联系人2+电话
                holder.nameTextView4.setText(objectListItem.getValue());
            }else if(objectListItem.getKey().equals("tlast_visit_time")){//上次拜访时间
                holder.nameTextView5.setText(objectListItem.getValue());
            }else if(objectListItem.getKey().equals("tlast_visit_time")){//上次拜访时间
                holder.nameTextView5.setText(objectListItem.getValue());
            }else if(objectListItem.getKey().equals("vdef35")){//天眼查
                if(TextUtils.isEmpty(objectListItem.getValue())){
                    holder.llayout.setVisibility(View.GONE);
                }else{
                    holder.nameTextView7.setText("天眼查：");
                    holder.nameTextView8.setText(objectListItem.getValue());
                }
            }else if(objectListItem.getKey().equals("vdef26")){//是否CRM临时客户
                // isChecked codes as read here: for "Y", 2 shows a disabled selected check and 0
                // hides it. For "D", 1 shows an enabled unselected check, 0 hides it, and 3 swaps
                // in the selected image without touching visibility or enabled state. Any other
                // code leaves imageCheck as it was, and any other non-empty value changes neither
                // icon but still shows llayout.
                if(!TextUtils.isEmpty(objectListItem.getValue())){

                    if(objectListItem.getValue().equals("Y")){//CRM临时客户
                        if (item.isChecked == 2) {
                            holder.imageCheck.setVisibility(View.VISIBLE);
                            holder.imageCheck.setImageResource(R.drawable.icon_check_selected_disabled);
                            holder.imageCheck.setEnabled(false);
                        } else  if (item.isChecked == 0){
                            holder.imageCheck.setVisibility(View.GONE);
                        }
                        holder.typeImageView.setVisibility(View.VISIBLE);
                        holder.typeImageView.setImageResource(R.drawable.list_customer_identify_yes);

                    }else if(objectListItem.getValue().equals("D")){//天眼查暂未识别为D
                        if (item.isChecked == 1) {
                            holder.imageCheck.setVisibility(View.VISIBLE);
                            holder.imageCheck.setEnabled(true);
                            holder.imageCheck.setImageResource(R.drawable.icon_check_unselected);
                        } else  if (item.isChecked == 0){
                            holder.imageCheck.setVisibility(View.GONE);
                        } else if (item.isChecked == 3){
                            holder.imageCheck.setImageResource(R.drawable.icon_check_selected);
                        }
                        holder.typeImageView.setVisibility(View.VISIBLE);
                        holder.typeImageView.setImageResource(R.drawable.list_customer_identify_no);

                    }
                    holder.llayout.setVisibility(View.VISIBLE);
                }else{//不显示
                    // An empty "vdef26" hides both the type icon and llayout, and sets imageCheck
                    // from isChecked 2 or 0 the same way as for "Y".
                    if(TextUtils.isEmpty(objectListItem.getValue())){
                        if (item.isChecked == 2) {
                            holder.imageCheck.setVisibility(View.VISIBLE);
                            holder.imageCheck.setImageResource(R.drawable.icon_check_selected_disabled);
                            holder.imageCheck.setEnabled(false);
                        } else  if (item.isChecked == 0){
                            holder.imageCheck.setVisibility(View.GONE);
                        }
                        holder.typeImageView.setVisibility(View.GONE);
                        holder.llayout.setVisibility(View.GONE);
                    }
                }
            }

        }
        // nameTextView6 is hidden on every row once the loop ends, whatever the item holds.
        holder.nameTextView6.setVisibility(View.GONE);
    }

    /**
     * Stored as the row's tag, so a cached row's child views are reached without another
     * findViewById.
     */
    private static class Holder {
        private TextView nameTextView1;
        private TextView nameTextView2;
        private TextView nameTextView3;
        private TextView nameTextView4;
        private TextView nameTextView5;
        private TextView nameTextView6;
        private TextView nameTextView7;
        private TextView nameTextView8;
        private ImageView image;
        private ImageView typeImageView;
        private ImageView imageCheck;
        private ImageView select_image;
        private LinearLayout llayout;
    }
}
