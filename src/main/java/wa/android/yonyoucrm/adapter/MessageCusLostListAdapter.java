/*
 * Binds MajorObjectVO entries to rows of up to five text fields through BaseQuickAdapter. convert
 * shows the values of the first five ObjectListItems and sets unused fields GONE, and items past
 * the fifth are not shown. For example, three items fill typevalue1 to typevalue3 and hide
 * typevalue4 and typevalue5.
 */
package wa.android.yonyoucrm.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.yonyoucrm.R;

public class MessageCusLostListAdapter extends BaseQuickAdapter<MajorObjectVO,BaseViewHolder> {
    public MessageCusLostListAdapter(int layoutResId, List<MajorObjectVO> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, MajorObjectVO item) {

        // The divider is hidden only where the layout position equals mData.size() - 1; with four
        // entries, only position 3 loses it.
        helper.setVisible(R.id.line,helper.getLayoutPosition()!=mData.size()-1);

        List<ObjectListItem> items = item.getObjectListItemList();
        List<TextView> views = new ArrayList<>();
        views.add((TextView)helper.getView(R.id.typevalue1));
        views.add((TextView)helper.getView(R.id.typevalue2));
        views.add((TextView)helper.getView(R.id.typevalue3));
        views.add((TextView)helper.getView(R.id.typevalue4));
        views.add((TextView)helper.getView(R.id.typevalue5));
        for(int i=0;i<views.size();i++){
            if(i>=items.size()){
                views.get(i).setVisibility(View.GONE);
            }else{
                views.get(i).setVisibility(View.VISIBLE);
                views.get(i).setText(items.get(i).getValue());
            }
        }
    }
}
