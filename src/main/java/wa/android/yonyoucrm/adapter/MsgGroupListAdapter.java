package wa.android.yonyoucrm.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.view.BadgeView;
import wa.android.yonyoucrm.vo.MessageGroupVO;

public class MsgGroupListAdapter extends BaseQuickAdapter<MessageGroupVO,BaseViewHolder> {

    public MsgGroupListAdapter(int layoutResId, List<MessageGroupVO> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageGroupVO item) {

        helper.setText(R.id.msg_group_name,item.getGroupname());

        helper.setText(R.id.msg_group_time,item.getLatestmsgtime());
        helper.setText(R.id.msg_group_content,item.getLatestmsg());

        ImageView imageicon = (ImageView)helper.getView(R.id.msg_group_icon);

        String grouptype = item.getGrouptype();

        int groupImageId = getGroupImage(grouptype);
        imageicon.setImageResource(groupImageId);


        // getCount must hold an integer string, otherwise Integer.valueOf throws and the row fails
        // to bind.
        int count = Integer.valueOf(item.getCount());

        if(count>=0){
            // A new BadgeView is attached on every bind, even for a count of 0.
            BadgeView badgereViewV = new BadgeView(mContext);
            badgereViewV.setTargetView(imageicon);
            // 17 is the value of Gravity.CENTER.
            badgereViewV.setGravity(17);
            if(Integer.valueOf(item.getCount())>99) badgereViewV.setText("99+");
            else {
                badgereViewV.setText(item.getCount());
            }
        }




    }

    private int getGroupImage(String grouptype){

        // Unknown or null group types fall back to the "others" icon; the comparison is case
        // sensitive.
        int res = TextUtils.equals(grouptype,"Notifycation")? R.drawable.list_ic_shell_notification:
                TextUtils.equals(grouptype,"inbox")?R.drawable.list_ic_shell_inbox:
                TextUtils.equals(grouptype,"outbox")?R.drawable.list_ic_shell_sent:
                TextUtils.equals(grouptype,"LSKHYJ")? R.drawable.list_ic_shell_custemers:R.drawable.list_ic_shell_others;

        return  res;
    }

}
