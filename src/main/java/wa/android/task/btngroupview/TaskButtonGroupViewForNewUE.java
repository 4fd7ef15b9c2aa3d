/*
 * Builds a horizontal row of equal-width text tabs from a list of labels and keeps track of which
 * tab is highlighted. setData stores the labels and listener, then builds the tabs. Each click
 * asks the listener, and only a true reply moves the highlight to the clicked tab. The first tab
 * starts highlighted, and updateButtosName relabels the existing tabs in place.
 */
package wa.android.task.btngroupview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import wa.android.module.v63task.R;

/**
 * @描述 新UE风格的button布局
 * 
 */
public class TaskButtonGroupViewForNewUE extends LinearLayout {

	private List<String> btnsName; // 所有button的文字信息

	private TextView[] buttons;
	private Context context;
	private int[] currentPressed;
	private int[] currentUnpress;
	private int buttonCount;

	private OnActionListener onActionListener;

	public TaskButtonGroupViewForNewUE(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public TaskButtonGroupViewForNewUE(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 动态更新按钮的文字内容
	 * 
	 * @param btnsName
	 */
	public void updateButtosName(List<String> btnsName) {

		// setData must run first so that buttons exists. btnsName needs at least as many entries
		// as there are tabs; extra entries are ignored.
		for (int k = 0; k < buttons.length; k++) {
			buttons[k].setText(btnsName.get(k));
		}

	}

	public void setData(List<String> btnsName, int[] pressedDrawable,int[] unpressDrawable, OnActionListener onActionListener) {
		this.btnsName = btnsName;
		this.onActionListener = onActionListener;
		this.currentPressed = pressedDrawable;
		this.currentUnpress = unpressDrawable;
		initViews();
	}

	private void initViews() {

		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		buttonCount = btnsName.size();

		buttons = new TextView[buttonCount];
		
		for (int i = 0; i < buttonCount; i++) {
			final String btnName = btnsName.get(i);
			final int index = i;
			buttons[i] = new TextView(context);
			// MATCH_PARENT width with weight 1 on every tab shares the row equally among them.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.weight = 1;

			buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			if (i == 0) {
				params.setMargins(0, 0, 0, 0);
				buttons[i].setTextColor(Color.parseColor("#f7b517"));
				buttons[i].setBackgroundResource(R.drawable.bottom_line_border);
			} else {
				// Each tab after the first shifts left by one dp in pixels, so neighbouring tabs
				// overlap slightly. For example, at density 2.0 the margin is -2 px.
				params.setMargins(dpToPx(-1), 0, 0, 0);
				buttons[i].setBackgroundColor(Color.parseColor("#ffffff"));
				buttons[i].setTextColor(Color.parseColor("#666666"));
			}
			buttons[i].setLayoutParams(params);
			buttons[i].setText(btnName);
			buttons[i].setGravity(Gravity.CENTER);
			buttons[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no listener set, clicks do nothing. The highlight changes only when
					// doAction returns true.
					if (onActionListener != null
							&& onActionListener.doAction(btnName, index)) {
						initButtons(index);
					}
				}
			});
			addView(buttons[i]);
		}
	}

	/**
	 * Resets every tab to the white-background, grey-text look, then gives only the chosen index
	 * the same style the first tab starts with.
	 */
	private void initButtons(int index){
		

		for(int j = 0 ;j<buttonCount;j++){
			buttons[j].setBackgroundColor(Color.parseColor("#ffffff"));
			buttons[j].setTextColor(Color.parseColor("#666666"));
			
		}
		
		buttons[index].setBackgroundResource(R.drawable.bottom_line_border);
		buttons[index].setTextColor(Color.parseColor("#f7b517"));
			
	}
	
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The cast truncates toward zero, so -1 dp at density 1.5 gives -1 px, not -2.
		int px = (int) (dp * displayMetrics.density);
		return px;
	}

	
	public interface OnActionListener {
		/**
		 * @param title
		 *            点击的Button的文字信息
		 * @param position
		 * @return 返回值为true时，会修改按钮的状态。 返回值为false时， 则继续执行当前点击，但按钮状态不会改变
		 */
		public boolean doAction(String title, int position);
	}


	
}
