/*
 * Draws a vertical index of A–Z plus "#", one entry per row, with a filled circle behind the
 * selected entry. Touch height is mapped to a row, and the touched entry is reported. The entries,
 * text size and colours are static, so every instance shares them, and each constructor resets
 * text size and colours to their defaults. onMeasure derives the row height from font metrics, and
 * onDraw and dispatchTouchEvent both lay out and hit-test against that height. A touch on a new
 * row notifies the listener and shows the entry in an optional TextView, which is hidden again on
 * release.
 */
package wa.android.libs.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类似联系人的快速索引
 *
 *
 */
public class SideBarView extends View {
	private TextView mTextDialog;
	/**
	 * Static fields, so a change through a setter affects every bar, until the next bar is
	 * constructed and resets it.
	 */
	private static int textsize;
	private static int unselect_color;
	private static int selected_color;
	/**
	 * setData swaps this list for all instances; the touch code and the drawing code index into it
	 * directly.
	 */
	public static List<String> data=new ArrayList<>();

	public static List<String> getData() {
		return data;
	}

	public static void setData(List<String> data) {
		SideBarView.data = data;
	}

	public int getChoose() {
		return choose;
	}

	public void setChoose(int choose) {
		this.choose = choose;
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public static int getTextsize() {
		return textsize;
	}

	public static void setTextsize(int textsize) {
		SideBarView.textsize = textsize;
	}

	public static int getSelected_color() {
		return selected_color;
	}

	public static void setSelected_color(int selected_color) {
		SideBarView.selected_color = selected_color;
	}

	public static int getUnselect_color() {
		return unselect_color;
	}

	public static void setUnselect_color(int unselect_color) {
		SideBarView.unselect_color = unselect_color;
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted row, starting at 0, the "A" row of the default list.
	 */
	private int choose = 0;
	private Paint paint = new Paint();

	/**
	 * Zero until onMeasure runs, so drawing before measurement stacks every row at the top.
	 */
	private int singleHeight;

	public SideBarView(Context context) {
		super(context);
		textsize=sp2px(getContext(), 12);
		unselect_color= Color.parseColor("#f7b517");;
		selected_color= Color.WHITE;
	}

	public SideBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textsize=sp2px(getContext(), 12);
		unselect_color= Color.parseColor("#f7b517");
		selected_color= Color.WHITE;
	}

	public SideBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textsize=sp2px(getContext(), 12);
		unselect_color= Color.parseColor("#f7b517");;
		selected_color= Color.WHITE;
	}

	static {
		// Fills the shared list once per class load with 27 one-character entries.
		String by="ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		for(int i=0;i<by.length();i++){
			data.add(String.valueOf(by.charAt(i)));
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textsize);
		Paint.FontMetrics fontMetrics =paint.getFontMetrics();
		// Row height is the full font extent, bottom minus top.
		singleHeight=(int)(fontMetrics.bottom-fontMetrics.top);
		// The height always allows for 28 rows, whatever the list size.
		setMeasuredDimension(widthMeasureSpec, singleHeight*28);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();

		float xPos;
		float yPos;
		if(data.size()!=0){
		for (int i = 0; i < data.size(); i++) {
			paint.setTextSize(sp2px(getContext(), 12));
			paint.setColor(unselect_color);
			paint.setAntiAlias(true);
			// Centres the text horizontally; for width 40 and a text width of 10, xPos is 20 - 5 =
			// 15.
			xPos = (width / 2) - paint.measureText(data.get(i)) / 2;
			// Baseline at the bottom of row i; with singleHeight 20, row 2 is drawn at y = 60.
			yPos=singleHeight*i+singleHeight;

			if (i == choose) {
				paint.setStyle(Paint.Style.FILL);//实心的
				paint.setStrokeWidth(10f);
				// The circle sits a quarter row above the baseline, with a radius of half a row,
				// so it roughly encloses the glyph.
				canvas.drawCircle(width / 2, yPos - singleHeight / 4, singleHeight / 2, paint);
				paint.setColor(selected_color);
			}
			canvas.drawText(data.get(i), xPos, yPos, paint);
			// reset clears the colour, style and text size, which is why each pass sets them again
			// at the top of the loop.
			paint.reset();
		}
		}

	}

	public static  int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel: 12 sp at a scaled density of
		// 1.5 gives 18.5, which becomes 18.
		return (int) (spValue * fontScale + 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// The touch y maps onto the row drawn at that height; the bar is 28 rows high. For example,
		// with a height of 560 and y = 100, c is 5 ("F"). A c outside the list is ignored further
		// down.
		final int c = (int) (y / getHeight() * 28);

		switch (action) {
			case MotionEvent.ACTION_UP:
				// A zero colour gives a transparent background on release.
				setBackgroundDrawable(new ColorDrawable(0));
				invalidate();
				if (mTextDialog != null) {
					mTextDialog.setVisibility(INVISIBLE);
				}
				break;

			default:
				// The listener fires only when the row changes, and choose is kept after release,
				// so touching the same row again does not re-notify.
				if (oldChoose != c) {
					if (c >= 0 && c < data.size()) {
						if (listener != null) {
							listener.onTouchingLetterChanged(data.get(c));
						}
						if (mTextDialog != null) {
							mTextDialog.setText(data.get(c));
							mTextDialog.setVisibility(VISIBLE);
						}
						choose = c;
						invalidate();
					}
				}
				break;
		}
		// Returning true consumes every event, so the bar keeps getting the whole gesture,
		// including the release.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}



	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
