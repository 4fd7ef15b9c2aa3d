/*
 * Measures the children in one pass that wraps them onto lines, then lays them out by repeating
 * the same wrap decisions with the measured sizes. Spacing goes only between neighbours on a line
 * and between lines, never at the edges, and padding surrounds the whole block. Gone children take
 * no place. The setters request a new layout, so a change takes effect at once.
 */
package wa.android.libs.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits, with
 * set gaps between children and between lines (the scheme buttons above an object list).
 */
public class FlowLayout extends ViewGroup {

	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The gap between two lines, in pixels. */
	public void setmVerticalSpacing(int verticalSpacing) {
		mVerticalSpacing = verticalSpacing;
		requestLayout();
	}

	/** The gap between two children on a line, in pixels. */
	public void setmHorizontalSpacing(int horizontalSpacing) {
		mHorizontalSpacing = horizontalSpacing;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// An unspecified width means no limit, so every child stays on one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int height = 0;
		boolean firstOnLine = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// measureChild takes the padding off the parent's specs, so a child is measured within
			// the content area.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// The first child on a line needs no gap before it. Example: with a limit of 200, a
			// gap of 10 and three children 80 wide, the second needs 80+10+80=170 and stays, while
			// the third needs 260 and starts a new line.
			int needed = firstOnLine ? cw : lineWidth + mHorizontalSpacing + cw;
			// A child that is first on its line never wraps, even if it is wider than the limit,
			// so it sits alone on that line.
			if (!firstOnLine && needed > maxLineWidth) {
				// A finished line adds its height plus one vertical gap; the last line is added
				// after the loop, with no gap after it.
				height += lineHeight + mVerticalSpacing;
				usedWidth = Math.max(usedWidth, lineWidth);
				lineWidth = cw;
				lineHeight = ch;
			} else {
				lineWidth = needed;
				lineHeight = Math.max(lineHeight, ch);
			}
			firstOnLine = false;
		}
		height += lineHeight;
		usedWidth = Math.max(usedWidth, lineWidth);

		// resolveSize keeps the wanted size unless the spec caps it (AT_MOST) or fixes it
		// (EXACTLY).
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		setMeasuredDimension(width,
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right limit is in the view's own coordinates, so it matches the width limit used
		// while measuring.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		boolean firstOnLine = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Same wrap test as in onMeasure, so children land on the lines their measured height
			// assumed.
			if (!firstOnLine && x + mHorizontalSpacing + cw > maxRight) {
				x = getPaddingLeft();
				y += lineHeight + mVerticalSpacing;
				lineHeight = 0;
				firstOnLine = true;
			}
			if (!firstOnLine) {
				x += mHorizontalSpacing;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw;
			lineHeight = Math.max(lineHeight, ch);
			firstOnLine = false;
		}
	}
}
