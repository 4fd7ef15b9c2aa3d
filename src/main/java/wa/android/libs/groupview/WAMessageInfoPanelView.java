/*
 * Builds a white vertical panel that stacks rows supplied by the caller and restyles them as they
 * arrive. The first row gets the top background, the last row the bottom one, the rows between get
 * the middle one, and a row that stands alone gets the single background. Each add reads size and
 * previousView to restyle the row added just before it, then updates both; removeAllViews sets the
 * count back. A title TextView is built and configured but is not added to the panel's children.
 */
package wa.android.libs.groupview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import wa.android.common.libs.R;

/** A vertical panel of rows whose backgrounds depend on their position in the panel */
public class WAMessageInfoPanelView extends LinearLayout {
	/**
	 * Counts rows added through addRow or addRowForFrom. Separators are not counted, and
	 * removeAllViews sets it back to zero.
	 */
	private int size; // Count for the number of detail row
	protected Context context;
	/**
	 * This field is static and initial reassigns it, so the size chosen for the last display
	 * measured applies to every instance.
	 */
	private static int TEXT_SIZE_TITLE = 16;
	private static final int TEXT_SIZE_TITLE_W1020 = 36;
	private static final int TEXT_SIZE_TITLE_W720 = 24;
	private static final int TEXT_SIZE_TITLE_W480 = 16;

	private TextView titleView; // Title view
	/**
	 * It is read only when size is 1 or more, which can happen only after an add has set it.
	 */
	private View previousView; // Previous detail row
								
	public WAMessageInfoPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initial();
	}

	public WAMessageInfoPanelView(Context context) {
		super(context);
		this.context = context;
		initial();
		
	}
	
	// Initializing
	private void initial() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// The width is in pixels: 1000 or more picks 36, 640 to 999 picks 24, and a narrower
		// screen keeps the current static value, which is 16 unless an earlier instance raised it.
		int width = display.getWidth();
		if (width >= 640)
		{
			TEXT_SIZE_TITLE = TEXT_SIZE_TITLE_W720;
			if (width >= 1000)
				TEXT_SIZE_TITLE = TEXT_SIZE_TITLE_W1020;
		}
		setBackgroundResource(R.drawable.white_background);
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// dp2px(0) is 0, so these margins and the padding below are all zero.
		layoutParams.setMargins( -dp2px(0), dp2px(0), -dp2px(0), 0);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		setLayoutParams(layoutParams);
		setPadding(dp2px(0),dp2px(0), dp2px(0), dp2px(0));
		//Title
		titleView = new TextView(context);
		titleView.setVisibility(View.GONE);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		titleView.setIncludeFontPadding(false);
		titleView.setTextColor(Color.parseColor("#333333"));
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, dp2px(16));
		// This gives side margins of 16 dp, for example 32 px at density 2.0.
		titleParams.setMargins((int)(16 * getResources().getDisplayMetrics().density), 0, (int)(16 * getResources().getDisplayMetrics().density), 0);
		titleParams.gravity = Gravity.CENTER_VERTICAL;
		titleView.setLayoutParams(titleParams);		
	}
	
	private int dp2px(int dp)
	{
		// The cast truncates toward zero, so 16 dp at density 1.5 gives 24 px and 1 dp at density
		// 0.75 gives 0.
		float density = getResources().getDisplayMetrics().density;
		return (int)(dp * density);
	}
	
	public String getTitle() {
		if (titleView != null) {
			return titleView.getText().toString();		
		}
		return null;
	}
	
	public void setTitle(String title)
	{
		titleView.setText(title);
		titleView.setVisibility(View.GONE);
	
	}
	
	public TextView getTitleView()
	{
		return titleView;
	}

	
	/**
	 * Example: the first row gets the single background; the second gets the bottom one and turns
	 * the first to top; the third gets the bottom one and turns the second to middle.
	 */
	public void addRow(View row) {
		// If it is the first row, it also is the last row
		if (size == 0)
			row.setBackgroundResource(R.drawable.common_row_single_bg);
		else
			row.setBackgroundResource(R.drawable.common_row_bottom_bg);
		
		if (size == 1)
			previousView.setBackgroundResource(R.drawable.common_row_top_bg);
		
		if (size > 1)
			previousView.setBackgroundResource(R.drawable.common_row_mid_bg);
			
		// previousView and size are updated after addView so that the next call restyles this row.
		addView(row);
		previousView = row;
		++size;	
		
	}
	
	/**
	 * This works like addRow, but a row already GONE is counted out before and back in after,
	 * which leaves size unchanged. For example, with 3 rows counted, size drops to 2, the GONE row
	 * gets the bottom background and the previous row the middle one, size returns to 3, and the
	 * GONE row becomes previousView.
	 */
	public void addRowForFrom(View row) {
		// If it is the first row, it also is the last row
		if( row.getVisibility() != View.GONE){
			if (size == 0)
				row.setBackgroundResource(R.drawable.common_row_single_bg);
			else
				row.setBackgroundResource(R.drawable.common_row_bottom_bg);
			
			if (size == 1)
				previousView.setBackgroundResource(R.drawable.common_row_top_bg);
			if (size > 1)
				previousView.setBackgroundResource(R.drawable.common_row_mid_bg);
					
		}else if( row.getVisibility() == View.GONE){
			--size;
						
			if (size == 0)
				row.setBackgroundResource(R.drawable.common_row_single_bg);
			else
				row.setBackgroundResource(R.drawable.common_row_bottom_bg);
			
			if (size == 1)
				previousView.setBackgroundResource(R.drawable.common_row_top_bg);
			if (size > 1)
				previousView.setBackgroundResource(R.drawable.common_row_mid_bg);
		}
		addView(row);
		previousView = row;
		++size;	
		
	}
	
	public void addRowSeparator()
	{
		View v = new View(context);
		// The separator joins the children without changing size or previousView, so the next add
		// still restyles the row before it.
		LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		v.setLayoutParams(vp);
		v.setBackgroundResource(R.drawable.wadetail_row_separator);
		
		addView(v);
	}

	public void removeAllViews() {
		// previousView is left as it is, but it is not read again until a new first row replaces
		// it.
		super.removeAllViews();
		size = 0;
		
	}
	
	
}
