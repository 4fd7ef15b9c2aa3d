/*
 * Fills a home grid with FuncVO functions, each cell showing a name, an icon and an optional
 * badge. getView inflates layout_dragview_item only for a new cell and sets the cell height to a
 * third of the screen width. It gets the cell's views through Holder, which caches them in the
 * view tag. setBadge copies counts from a list of maps onto the entries by code, then refreshes
 * the grid so getView shows or hides each badge.
 */
package wa.android.yonyoucrm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.FuncVO;
import wa.android.yonyoucrm.R;

public class HomeGridAdapter extends BaseAdapter {

    private List<FuncVO> funlist;
    private Context context;
    private int screenWidth;

    public HomeGridAdapter(List<FuncVO> funlist,final Context context,int screenWidth){
        this.funlist = funlist;
        this.context = context;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return funlist.size();
    }

    @Override
    public Object getItem(int position) {
        return funlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final FuncVO funcVO = funlist.get(position);

        if(convertView==null){
            convertView = View.inflate(context,R.layout.layout_dragview_item,null);
        }
        // Cell height is screenWidth / 3 in integer division, e.g. 1080 gives 360 and 1000 gives
        // 333; it is set on every bind, recycled cells included.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                screenWidth/3);
        convertView.setLayoutParams(params);

        final Holder holder = Holder.getHolder(convertView);

        holder.fun_name.setText(funcVO.getName());
        holder.fun_icon.setImageDrawable(funcVO.getPic(context));
        String badge = funcVO.getBadge();
        // A null badge is treated as empty, which hides the badge view below.
        if(badge==null)badge = "";
        holder.fun_bage.setText(badge);
        if(!badge.equals("")){
            holder.fun_bage.setVisibility(View.VISIBLE);
        }else{
            holder.fun_bage.setVisibility(View.GONE);
        }
        return convertView;
    }




    /**
     * Each list element must be a Map whose "code" and "count" values are Strings, and when
     * several maps share a code the last one wins. A count of "150" becomes "99+" and "7" stays
     * "7". A count that does not parse leaves b at 0, so the raw string or null is stored, and
     * null shows no badge.
     */
    public void setBadge(List<?> list){

        for(Object obj : funlist){
            FuncVO f = (FuncVO)obj;
            for(Object obj2 :  list){
                Map<?,?> m = (Map<?,?>)obj2;
                String code = (String)m.get("code");
                String n =  (String)m.get("count");
                if(code!=null&&code.equals(f.getCode())){
                	int b = 0;
                	try {
						b =  Integer.parseInt(n);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    if(b>99) n = "99+";
                    f.setBadge(n);
                }
            }
        }

        notifyDataSetChanged();
    }


    static class Holder{
        private TextView fun_name;
        private TextView fun_bage;
        private ImageView fun_icon;
        private Holder(View convertView){
            fun_name = (TextView)convertView.findViewById(R.id.dragGrid_itemName);
            fun_bage = (TextView)convertView.findViewById(R.id.dragGrid_itemBadge);
            fun_icon = (ImageView)convertView.findViewById(R.id.dragGrid_itemPic);
        }
        public static Holder getHolder(View convertView){
            Holder holder = (Holder)convertView.getTag();
            if(holder==null){
                holder = new Holder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }

}
