/*
 * Binds MessageDataVO entries to message rows with send time, subject and sender, and always hides
 * the type label. grouptype is fixed at construction and decides the read-state icon: the icon is
 * hidden when grouptype equals "outbox" and shown otherwise, including for a null grouptype. The
 * icon image is picked from isRead either way.
 */
package wa.android.yonyoucrm.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.MessageDataVO;

public class MsgNotifyListAdapter extends BaseQuickAdapter<MessageDataVO,BaseViewHolder> {

     private  String grouptype;

    public MsgNotifyListAdapter(int layoutResId, List<MessageDataVO> data,String grouptype) {
        super(layoutResId, data);
        this.grouptype = grouptype;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageDataVO item) {


        helper.setText(R.id.messagemianlist_item_datetimeTextView,item.getMsgsendtime());
        helper.setText(R.id.messagemainlist_item_titleTextView,item.getMsgtheme());
        helper.setText(R.id.messagemainlist_item_nameTextView,item.getMsgsendperson());
        helper.setVisible(R.id.messagemainlist_item_typeTextView,false);
        helper.setVisible(R.id.isread, !TextUtils.equals("outbox",grouptype));
        helper.setImageResource(R.id.isread,item.isRead()?R.drawable.list_ic_read:R.drawable.list_ic_noread);

    }
}
