/*
 * Builds one list row with two columns from a single inflated layout. Each column has a label, a
 * number text and an optional add button, and each column and each button gets its own click
 * listener. The longer constructor fills both columns. The single-column constructor fills only
 * the left one and hides the right one with INVISIBLE, so that column still keeps its space. Field
 * values are stored first, then initView1 and initView2 copy them into the views; initView1 also
 * adds the inflated layout to this row.
 */
package wa.android.crm.object.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.yonyoucrm.R;

/**
 * 一行显示2列行为单元
 * 
 */

public class OLRowViewForNewUE extends LinearLayout{

    private TextView textView1;
    private RelativeLayout addBtn1;
    private TextView textView2;
    private RelativeLayout addBtn2;
    private TextView textNumView1;
    private TextView textNumView2;
    private LayoutInflater layoutInflater;
    private String textvalue1;
    private String textnum1;
    private View.OnClickListener btnListener1;
    
    private RelativeLayout rightRowLayout;
    private RelativeLayout leftRowLayout;
    private View rootView;
    
    
    
    private Context context;
    private String textvalue2;
    private String textnum2;
    private View.OnClickListener btnListener2;

    private boolean ishasBtn1;
    private boolean ishasBtn2;

    public OLRowViewForNewUE(Context context, AttributeSet attrs, String textvalue1,String textnum1,
                        View.OnClickListener btnListener1, boolean ishasBtn1,
                        String textvalue2,String textnum2,
                        View.OnClickListener btnListener2, boolean ishasBtn2,
                             OnClickListener rowListener1,OnClickListener rowListener2) {
        super(context, attrs);
        this.layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = layoutInflater.inflate(
                R.layout.ro_list_item_newue, null);
        this.context = context;
        this.textvalue1 = textvalue1;
        this.btnListener1 = btnListener1;
        this.textnum1 = textnum1;
        this.ishasBtn1 = ishasBtn1;
        this.textvalue2 = textvalue2;
        this.btnListener2 = btnListener2;
        this.textnum2 = textnum2;
        this.ishasBtn2 = ishasBtn2;
        // Row listeners go on the column containers, separate from the add-button listeners set in
        // the init methods.
        rightRowLayout=(RelativeLayout) rootView.findViewById(R.id.rightlinear);
        rightRowLayout.setOnClickListener(rowListener2);
        leftRowLayout=(RelativeLayout) rootView.findViewById(R.id.leftlinear);
        leftRowLayout.setOnClickListener(rowListener1);
        this.initView1();
        this.initView2();
    }

//  单列使用，第二列隐藏但保留占位
    public OLRowViewForNewUE(Context context, AttributeSet attrs, String textvalue1,String textnum1,
                        View.OnClickListener btnListener1, boolean ishasBtn1,
                        OnClickListener rowListener1) {
        super(context, attrs);
        this.layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = layoutInflater.inflate(
                R.layout.ro_list_item_newue, null);
        this.context = context;
        this.textvalue1 = textvalue1;
        this.btnListener1 = btnListener1;
        this.textnum1 = textnum1;
        this.ishasBtn1 = ishasBtn1;
       
        // The right column is looked up but not filled here, so textView2 and textNumView2 stay
        // null in this form; setTextColor checks for that.
        rightRowLayout=(RelativeLayout) rootView.findViewById(R.id.rightlinear);
        leftRowLayout=(RelativeLayout) rootView.findViewById(R.id.leftlinear);
        leftRowLayout.setOnClickListener(rowListener1);
        this.initView1();
        // INVISIBLE rather than GONE keeps the right column's space in the layout, so the left
        // column is laid out as if the right one were there.
        setTheSecondRowVisibility(false);

    }
    
    /**
     * Applies one parsed color to both labels and hides both number texts. Color.parseColor throws
     * IllegalArgumentException on text it cannot read, and it does so before any view is changed.
     */
    public void setTextColor(String color){
    	textView1.setTextColor(Color.parseColor(color));
    	if(textView2 != null){
    		textView2.setTextColor(Color.parseColor(color));
    	}
    	textNumView1.setVisibility(View.GONE);
    	if(textNumView2 != null){
    		textNumView2.setVisibility(View.GONE);
    	}
    }
    
    public void setTheSecondRowVisibility(boolean isVisible){
    	// Switches only between VISIBLE and INVISIBLE, never GONE, so the column's space is kept
    	// either way.
    	if (isVisible) {
    		rightRowLayout.setVisibility(VISIBLE);
		}else {
			rightRowLayout.setVisibility(INVISIBLE);
		}
    }
    private void initView2() {
        textView2 = (TextView) rootView.findViewById(R.id.ro_list_item_text2);
        addBtn2 = (RelativeLayout) rootView.findViewById(R.id.ro_list_item_btn2);
        textNumView2 =(TextView) rootView.findViewById(R.id.ro_list_item_numtext2);
        textNumView2.setText(textnum2);
        // The number text is forced onto one line at 14 dip and cut with an ellipsis at the end
        // when it is too long.
        textNumView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textNumView2.setSingleLine();
        textNumView2.setEllipsize(TextUtils.TruncateAt.END);
        textView2.setText(textvalue2);
        textView2.setTextColor(Color.rgb(51,51,51));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addBtn2.setOnClickListener(btnListener2);
        // INVISIBLE keeps the button's space in the layout even when no button is wanted.
        if (ishasBtn2) {
            addBtn2.setVisibility(VISIBLE);
        } else {
            addBtn2.setVisibility(INVISIBLE);
        }
    }

    private void initView1() {
        textView1 = (TextView) rootView.findViewById(R.id.ro_list_item_text1);
        addBtn1 = (RelativeLayout) rootView.findViewById(R.id.ro_list_item_btn1);
        textNumView1 =(TextView) rootView.findViewById(R.id.ro_list_item_numtext1);
        textNumView1.setText(textnum1);
        textNumView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textNumView1.setSingleLine();
        textNumView1.setEllipsize(TextUtils.TruncateAt.END);
        textView1.setText(textvalue1);
        textView1.setTextColor(Color.rgb(51,51,51));
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addBtn1.setOnClickListener(btnListener1);
        if (ishasBtn1) {
            addBtn1.setVisibility(VISIBLE);
        } else {
            addBtn1.setVisibility(INVISIBLE);
        }
        // Adding the root here means initView1 must run once per instance, because adding the same
        // view twice throws IllegalStateException. initView2 only fills views inside the root that
        // is already added.
        addView(rootView);
    }

}
