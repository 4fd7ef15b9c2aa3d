/*
 * A TextView styled as a rounded count badge that hides itself whenever its text is empty or "0".
 * setTargetView moves it next to a target inside a BadgeFrame that takes the target's place. A
 * later call on the same target reuses that frame. The badge's own layout params pin it to the
 * frame's top-right corner.
 */
package wa.android.yonyoucrm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge over the top-right corner of a target view: the target is wrapped in a
 * FrameLayout that holds it and its badge. A text of "0" or none hides the badge.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		setMinWidth(dip(16));
		setGravity(Gravity.CENTER);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#FF3B30"));
		bg.setCornerRadius(dip(8));
		setBackground(bg);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(16));
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		setLayoutParams(lp);
		// Starts hidden until a count other than zero is set.
		setVisibility(View.GONE);
	}

	/** Hidden for no text or "0", shown otherwise. */
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// contentEquals compares characters, so a styled "0" also hides the badge.
		boolean none = text == null || text.length() == 0 || "0".contentEquals(text);
		setVisibility(none ? View.GONE : View.VISIBLE);
	}

	/**
	 * Puts this badge over target. A target already wrapped keeps its frame, and a badge put there
	 * before is taken away, so a rebound row shows only its new count.
	 */
	public void setTargetView(View target) {
		// Detaching first lets the same badge move from one target to another.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof BadgeFrame) {
			// The loop runs backwards so that removing a child does not shift the children still
			// to be checked.
			for (int i = parent.getChildCount() - 1; i >= 0; i--) {
				if (parent.getChildAt(i) instanceof BadgeView) {
					parent.removeViewAt(i);
				}
			}
			parent.addView(this);
			return;
		}
		// The frame takes the target's slot and layout params in the old parent, and the target
		// keeps its width and height inside the frame, so its place and size are unchanged.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		BadgeFrame frame = new BadgeFrame(getContext());
		frame.addView(target, new FrameLayout.LayoutParams(targetParams.width, targetParams.height));
		frame.addView(this);
		parent.addView(frame, index, targetParams);
	}

	private int dip(int dp) {
		// Converts dp to pixels rounded to the nearest whole one; for example 16 dp at density 1.5
		// gives 24 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The frame a badge's target is wrapped in. */
	private static class BadgeFrame extends FrameLayout {
		BadgeFrame(Context context) {
			super(context);
		}
	}
}
