/*
 * A view that draws a horizontal row of equal circles, one per page, filling the circle at the
 * current index with one paint and the rest with the other. Values come from XML attributes with
 * the class defaults as fallback. The setters only store values; update() rebuilds both paints
 * from the current colors and stroke and requests a new layout, so size, color and count changes
 * take effect only after update(). onMeasure sizes the view to fit exactly the circles and the
 * gaps between them.
 */
package wa.android.yonyoucrm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import wa.android.yonyoucrm.R;

public class CirclePagerIndicator extends View{
    private static final int SDEFAULTITEM = 0;
    private static final float SDIVIDER = 24.0f;
    private static final int SNUMBER = 0;
    private static final float SRADIUS = 18.0f;
    private static final float SSTROKE = 0.0f;
    private static final int SEMPTYPAINTCOLOR = Color.parseColor("#FCFCFC");
    private static final int SFILLPAINTCOLOR = Color.parseColor("#fff2cc");

    private int mNumber = SNUMBER;
    private float mDivider = SDIVIDER;
    private float mRadius = SRADIUS;
    private float mStroke = SSTROKE;
    private int mEmptyPaintColor = SEMPTYPAINTCOLOR;
    private int mFillPaintColor = SFILLPAINTCOLOR;
    private int mCurrentItem = SDEFAULTITEM;

    private Paint mEmptyPaint;
    private Paint mFillPaint;

    public CirclePagerIndicator(Context context) {
        this(context, null);
    }

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each attribute falls back to the field's current default; the array is recycled once the
        // values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePagerIndicator);
        mNumber = typedArray.getInt(R.styleable.CirclePagerIndicator_pagerCount, mNumber);
        mRadius = typedArray.getDimension(R.styleable.CirclePagerIndicator_radius, mRadius);
        mStroke = typedArray.getDimension(R.styleable.CirclePagerIndicator_stroke, mStroke);
        mDivider = typedArray.getDimension(R.styleable.CirclePagerIndicator_divider, mDivider);
        mCurrentItem = typedArray.getInt(R.styleable.CirclePagerIndicator_currentItem, mCurrentItem);
        mEmptyPaintColor = typedArray.getColor(R.styleable.CirclePagerIndicator_emptyPaintColor, mEmptyPaintColor);
        mFillPaintColor = typedArray.getColor(R.styleable.CirclePagerIndicator_fillPaintColor, mFillPaintColor);
        typedArray.recycle();

        // Needed so onDraw is called for this plain View.
        setWillNotDraw(false);

        initView();
    }

    /**
     * Does not redraw or remeasure; call update() afterwards.
     */
    public void setPagerCount(int pagerCount){
        mNumber = pagerCount;
    }

    public void setCurrentItem(int currentItem) {
        // Values above the count are ignored. Negatives and a value equal to the count are stored
        // but match no circle, so none is filled.
        if(currentItem <= mNumber){
            mCurrentItem = currentItem;
            invalidate();
        }
    }

    public void setDivider(float mDivider) {
        this.mDivider = mDivider;
    }

    public void setRadius(float mRadius) {
        this.mRadius = mRadius;
    }

    public void setStroke(float mStroke) {
        this.mStroke = mStroke;
    }

    public void setEmptyPaintColor(@ColorInt int color) {
        mEmptyPaintColor = color;
    }

    public void setFillPaintColor(@ColorInt int color){
        mFillPaintColor = color;
    }



    /**
     * Paints are built from the fields at call time, so later color changes need another call
     * through update().
     */
    private void initView(){
        mEmptyPaint = new Paint();
        mEmptyPaint.setColor(mEmptyPaintColor);
        mEmptyPaint.setStyle(Paint.Style.FILL);
        mEmptyPaint.setAntiAlias(true);
        mEmptyPaint.setStrokeWidth(mStroke);

        mFillPaint = new Paint();
        mFillPaint.setColor(mFillPaintColor);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStrokeWidth(mStroke);

        invalidate();
    }

    public void update(){
        initView();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is count times the diameter plus the gaps between circles, rounded: radius 18, 3
        // pages, divider 24 gives 36*3 + 24*2 = 156.
        int width = (int) ((mRadius * 2) * mNumber + mDivider * (mNumber - 1) + 0.5);
        int height = (int) (mRadius * 2 + 0.5);
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(int idx = 0; idx < mNumber; idx++){
            // Centre of circle idx is idx*(2r + divider) + r; with r 18 and divider 24, circle 1
            // sits at 36 + 24 + 18 = 78.
            int x = (int) ((idx * 2 * mRadius) + mDivider * idx + mRadius +0.5);
            int y = (int) (mRadius + 0.5);
            if(idx == mCurrentItem){
                canvas.drawCircle(x, y, mRadius, mFillPaint);
            }else {
                canvas.drawCircle(x, y, mRadius, mEmptyPaint);
            }
        }
    }
}
