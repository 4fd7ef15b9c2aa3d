/*
 * Makes the grid measure to its full content height, so an enclosing scroll container scrolls it
 * as one block.
 */
package wa.android.yonyoucrm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The home page's function grid: as tall as all its rows, so that it scrolls with the banners above
 * it and the report forms below it instead of on its own.
 */
public class HomeGridView extends GridView {

	public HomeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large bound lets GridView measure every row. The shift keeps the
		// size clear of the two top bits MeasureSpec uses for the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
