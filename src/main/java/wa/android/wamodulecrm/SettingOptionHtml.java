/*
 * A settings row that shows a name, an icon and a score. On tap it opens its trigger activity with
 * the score URL and saved parameters as intent extras built by scoreIntent.
 */
package wa.android.wamodulecrm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import wa.android.common.activity.SettingOptionView;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.attachment.util.SaveObjectUtil;
import wa.android.yonyoucrm.R;

public class SettingOptionHtml extends SettingOptionView {

    /**
     * These views are bound only in getView, so setScore must not be called before getView has
     * run.
     */
    private TextView text;
    private TextView text2;
    private ImageView icon;

    public void setScore(String score) {
        text2.setText(score);
    }

    /*
	 * 返回一个设置项的view (non-Javadoc)
	 *
	 * @see wa.android.common.activity.SettingOptionView#getView(android.content
	 * .Context)
	 */
    @Override
    public View getView(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_score, null);
        text = (TextView) view.findViewById(com.galnovex.utils.R.id.options_name);
        icon = (ImageView) view.findViewById(com.galnovex.utils.R.id.options_icon);
        text2 = (TextView) view.findViewById(R.id.options_score);

        icon.setImageResource(getImageResID());
        text.setText(getDes());
        // 设置点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no trigger class set, the tap does nothing.
                Class clazz = getTriggerClazz();
                if (clazz != null) {
                    Intent intent = scoreIntent(context, clazz);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Opens clazz on the score URL with the saved parameters as extras (this row, and the main
     * board's MEX10233 function).
     */
    public static Intent scoreIntent(Context context, Class clazz) {
        Intent intent = new Intent(context, clazz);
        //这是积分查询的地址。
        String url = PreferencesUtil.readPreference("scoreurl");

        SaveObjectUtil util = new SaveObjectUtil(context);
        // Each saved map needs a paramid and a non-null paramvalue, which is converted with
        // toString; for example {paramid: "a", paramvalue: 5} becomes extra "a" = "5".
        List<HashMap> paramList = (List<HashMap>) util.readObject("param");
        if (paramList != null) {
            for (HashMap map : paramList) {
                String paramid = (String) map.get("paramid");
                String paramvalue = map.get("paramvalue").toString();
                intent.putExtra(paramid, paramvalue);
            }
        }

        // Put last, so a saved parameter named url is overwritten by the stored score URL.
        intent.putExtra("url", url);
        return intent;
    }
}
