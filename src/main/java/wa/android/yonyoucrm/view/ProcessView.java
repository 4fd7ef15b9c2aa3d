/*
 * Draws a horizontal strip of small icons from a "done/total" string, with done icons lit and the
 * rest grey. Each call to setProcess rebuilds the strip from scratch, and dpToPx sizes every icon
 * for the screen density.
 */
package wa.android.yonyoucrm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import wa.android.yonyoucrm.R;

public class ProcessView extends LinearLayout {


    public ProcessView(Context context) {
        super(context);
    }

    public ProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProcessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    //"1/5"
    public void setProcess(String data) {

        // The strip is cleared before parsing, so input without exactly one slash leaves it empty,
        // and a non-numeric part throws from parseInt after clearing.
        String[] dataArr = data.split("/");
        this.removeAllViews();
        if (null != dataArr && dataArr.length == 2) {
            int collectedCnt = Integer.parseInt(dataArr[0]);
            int totalCnt = Integer.parseInt(dataArr[1]);
            // For "1/5" this draws 1 light icon and 4 grey ones; a done count above the total
            // lights every icon, and a total of zero or less draws none.
            for (int i = 0; i < totalCnt; i++) {
                ImageView imageView = new ImageView(getContext());
                if (i < collectedCnt) {
                    imageView.setImageResource(R.drawable.smile_light);
                } else {
                    imageView.setImageResource(R.drawable.smile_grey);
                }
                // Each icon is 14dp square with 1dp margins on both sides; at density 3.0 that is
                // 42 px with 3 px margins.
                LayoutParams mParams = new LayoutParams(dpToPx(14), dpToPx(14));
                mParams.setMargins(dpToPx(1), 0, dpToPx(1), 0);
                imageView.setLayoutParams(mParams);
                this.addView(imageView);
            }
        }

    }

    /**
     * The cast truncates, so 1dp at density 1.5 becomes 1 px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

}
