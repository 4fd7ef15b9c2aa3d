/*
 * Stacks WAGroupView groups vertically at full width, each as tall as its content; addGroup
 * appends, so groups appear in call order.
 */
package wa.android.libs.groupview;

import android.content.Context;
import android.widget.LinearLayout;

/** A vertical panel of groups, one under another */
public class WAPanelView extends LinearLayout {

	public WAPanelView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void addGroup(WAGroupView group) {
		addView(group, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
