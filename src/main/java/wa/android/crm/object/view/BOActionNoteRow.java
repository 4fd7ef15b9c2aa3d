/*
 * Builds a form row with a title label, an editable note field and a star icon by inflating one
 * layout and adding it as the only child. Both constructors run the same setup, and the setters
 * then change the inflated views in place.
 */
package wa.android.crm.object.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wa.android.yonyoucrm.R;

public class BOActionNoteRow extends LinearLayout{

    private TextView titleText;
    private EditText valueText;
    private LayoutInflater layoutInflater;
    private Context context;
    private ImageView boViewStar;

    public BOActionNoteRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initView("","");
    }

    public BOActionNoteRow(Context context, AttributeSet attrs, String titleText, String valueText) {
        super(context, attrs);
        this.context = context;
        this.initView(titleText, valueText);
    }


    /**
     * Inflates with a null parent, so the layout's own root layout params are dropped and this
     * LinearLayout's defaults apply when it is added. The three child views are cached here, so
     * every setter needs this to have run first.
     */
    private void initView(String title, String value){
        layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(
                R.layout.layout_bo_view_note, null);
        titleText = (TextView) layout.findViewById(R.id.bo_view_name);
        valueText = (EditText) layout.findViewById(R.id.bo_view_text_view);
        boViewStar = (ImageView) layout.findViewById(R.id.bo_view_star);
        titleText.setText(title);
        valueText.setText(value);
        addView(layout);
    }

    /**
     * 设置值的显示文案
     * @param value
     */
    public void setValue(String value){
        valueText.setText(value);
    }

    /**
     * 获取值的显示文案
     * @return
     */
    public String getValue(){
        return valueText.getText().toString();
    }

    public void setValueTextEnable(boolean flag){
        valueText.setEnabled(flag);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it straight
     * through.
     */
    public void setStarVisiable(int flag){
        boViewStar.setVisibility(flag);
    }

    public void setTitleTextColor(String color){
    	if(titleText != null){
    		// Color.parseColor throws IllegalArgumentException for text it cannot read, such as an
    		// empty string.
    		titleText.setTextColor(Color.parseColor(color));
    	}
    }
}
