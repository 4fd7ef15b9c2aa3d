/*
 * Adds nothing of its own: both constructors pass straight to the library list, so layouts can
 * name it from this package.
 */
package wa.android.yonyoucrm.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh, load-more list under the name the comment list uses; one implementation,
 * wa.android.libs.listview.WALoadListView.
 */
public class WALoadListView extends wa.android.libs.listview.WALoadListView {

	public WALoadListView(Context context) {
		super(context);
	}

	public WALoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
