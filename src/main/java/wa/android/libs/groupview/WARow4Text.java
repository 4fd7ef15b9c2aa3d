/*
 * Builds a vertical block of two texts: an optional title, shown once setValue gets a non-null
 * title, and a body rendered from HTML markup through Html.fromHtml.
 */
package wa.android.libs.groupview;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WARow4Text extends LinearLayout {
	private TextView titleTextView;
	private TextView textTextView;	
	private Context context;
	
	public WARow4Text(Context context) {		
		super(context);
		this.context = context;
		init();
	}
		
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setPadding(0, 0, 0, 0);
				
		titleTextView = new TextView(context);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP , 16);
		titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Padding is given in raw pixels, not dp, so its size on screen changes with display
		// density.
		titleTextView.setPadding(30, 24, 30, 0);
		titleTextView.setVisibility(View.GONE);
		
		textTextView = new TextView(context);
		textTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP , 16);
		textTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		textTextView.setPadding(30, 16, 30, 24);
		// This reserves room for at least ten lines even when the text is short; setTextMaxLines
		// can set an upper cap.
		textTextView.setMinLines(10);
		
		addView(titleTextView);
		addView(textTextView);
	}
	
	public void setTextMaxLines(int lines)
	{
		textTextView.setMaxLines(lines);
		
	}
	
	public void setValue(String title, String text) {
		
		// A null title leaves the title view as it was, so a title shown by an earlier call stays
		// visible with its old text.
		if (title != null){
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(title);
		}
		Spanned textStyle = Html.fromHtml(text);
		textTextView.setText(textStyle);
		
		
	}
}
