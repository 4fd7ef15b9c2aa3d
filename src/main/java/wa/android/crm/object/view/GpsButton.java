/*
 * Builds a full-width button row whose text view shows the given text with a drawable to its left.
 * Text and drawable are stored first and applied once during construction, so the setters
 * afterwards change only the stored fields.
 */
package wa.android.crm.object.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import wa.android.yonyoucrm.R;

/**
 * GPS 底端定位按钮
 */
public class GpsButton extends LinearLayout{

    private TextView textView;
    private LayoutInflater layoutInflater;
    private Context context;
    private String btnText;//按钮显示文案
    private int drawable;//按钮上面的drawable
    
    public GpsButton(Context context, AttributeSet attrs, String btnText, int drawable){
    	// The attrs argument is not passed to the superclass, so XML attributes are not applied.
    	super(context);
    	this.context = context;
    	// These values are stored; init writes them into the inflated text view.
    	this.setBtnText(btnText);
    	this.setDrawable(drawable);
    	init();
    }

	private void init(){
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutInflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(
				R.layout.gpsbtn_layout, null);
		textView = (TextView) layout.findViewById(R.id.ro_list_item_text);
		textView.setText(btnText);
		// Puts the drawable resource on the left side only; 0 means no drawable on the other
		// sides.
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
		this.addView(layout, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}
	
	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getBtnText() {
		return btnText;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

}
