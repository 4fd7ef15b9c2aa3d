/*
 * Draws a row of stars itself in onDraw, with unselected stars as the background and selected ones
 * painted over them up to the current rating. Size, spacing, count, rating and both images come
 * from XML attributes or from the setters, and each setter redraws only when the value changes. A
 * tap sets mRating from its x position, turns it into a score according to mState, and passes that
 * score to the listener. The redraw waits until the finger lifts. Both drawing paths may raise
 * mNumStars to fill the measured width, and that larger count stays for later measures and draws.
 */
package wa.android.yonyoucrm.comment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import wa.android.yonyoucrm.R;

public class CustomRatingBar extends LinearLayout{
	
	private OnCustomRatingBarChangeListener mListener;
	/**间隔*/
	private int mDivider = 0;
	/**星星的个数*/
	private int mNumStars = 5;
	/**单颗星星宽度*/
	private int mWidth = 32;
	/**单颗星星高度*/
	private int mHeight = 32;
	/**未选中的星星*/
	private Drawable mThumb = this.getResources().getDrawable(R.drawable.list_ic_star_silver);
	/**选中状态的星星*/
	private Drawable mCurrentThumb = this.getResources().getDrawable(R.drawable.list_ic_star_golden);
	/**评分值*/
	private float mRating = 0.0f;
	/**星星显示状态，默认为整颗显示*/
	private CustomRatingBar.State mState = CustomRatingBar.State.ALL;
	private Context mContext;

	
	/**
	 * ALL fills whole stars, HALF fills in half-star steps, and OTHER fills the exact fraction.
	 * The same choice also decides the score sent on touch.
	 */
	public static enum State{
		ALL,HALF,OTHER
	}
	

    public CustomRatingBar(Context context){
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }


	public CustomRatingBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);
		/**属性索引：0 星星数量，1 间隔，2 大小，3 评分，4 未选中图，5 选中图*/
		int numStars = a.getInt(0, mNumStars);
		float divider = a.getDimension(1, mDivider);
		float thumbSize = a.getDimension(2, mHeight);
		float rating = a.getFloat(3, mRating);
		Drawable drawable = a.getDrawable(4);
		Drawable currentDrawable = a.getDrawable(5);
		a.recycle();
		/**设置数量*/
		if(0<numStars && numStars != mNumStars){
			mNumStars = numStars;
		}
		
		/**设置间隔*/
		if(0 < divider && divider != mDivider){
			// Dimensions arrive as float pixels and are rounded to the nearest int, so 4.6 becomes
			// 5.
			mDivider = (int)(divider + 0.5);
		}
		
		/**设置item大小*/
		if(0 < thumbSize && thumbSize != mHeight){
			mWidth = (int)(thumbSize+0.5);
			mHeight = (int)(thumbSize+0.5);
		}else if(0 == thumbSize){
			mWidth = 0; 
			mHeight = 0; 
		}


		/**初始化rating */
		if(0 < rating && rating != mRating && rating <= mNumStars){
			mRating = rating;
		}
		
		/**初始化thumb*/
		if(drawable != null){
			mThumb = drawable;
		}
		
		/**初始化CurrentThumb*/
		if(currentDrawable != null){
			mCurrentThumb = currentDrawable;
		}

        // A LinearLayout skips onDraw unless this flag is cleared, and every star is painted
        // there.
        this.setWillNotDraw(false);
	}
	
	/**
	 * 
	 * desc:设置监听事件
	 * @param listener
	 */
	public void setOnCustomRatingBarChangeListener(OnCustomRatingBarChangeListener listener){
		if(listener != null){
			mListener = listener;
		}
	}

   /**
    * 
    * desc:设置星星数量， 默认数量为5.
    * @param numStars
    */
	public void setNumStars(int numStars){
		if(numStars > 0 && mNumStars != numStars){
			mNumStars = numStars;
			invalidate();
		}
	}


    /**
     *
     * desc:设置间距,单位px
     * @param divider 单位px
     */
	public void setDivider(int divider){
		if(divider>= 0 && mDivider != divider){
			if(divider>0){
				mDivider = (int)(divider + 0.5);
			}else if(0 == divider){
				mDivider = 0;
			}

			invalidate();
		}
	}

    /**
     *
     * desc:设置item大小，单位px
     * @param itemSize 单位px
     */
	public void setThumbSize(int itemSize){
		if(itemSize >= 0 && mHeight != itemSize){
			if(itemSize>0){
				mWidth = (int)(itemSize + 0.5);
				mHeight = (int)(itemSize + 0.5);
			}else if(0 == itemSize){
				mWidth = 0; 
				mHeight = 0; 
			}

			invalidate();
		}
	}

    /**
     *
     * desc:设置星星显示模式,默认为整颗显示
     * @param state  参考 CustomRatingBar.State
     */
	public void setRatingState(CustomRatingBar.State state){
		if(state != null && mState != state){
			mState = state;
			invalidate();
		}
	}
	
	
	/**
	 * Clears the rating and redraws, then tells the listener, which receives 0.
	 */
	public void reset(){
		mRating = 0.0f;
		invalidate();
		if(mListener != null){
			mListener.onResetRating(this, mRating);
		}
	}
	



	/**
	 * 将drawable 转化成 bitmap
	 * @param drawable
	 * @return
     */
	private Bitmap drawableToBitmap(Drawable drawable){
        Bitmap bitmap = null;
        try{
	        // Opaque images use the smaller 16-bit format. Anything with transparency needs
	        // ARGB_8888 to keep its alpha.
	        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
	        // Each star image is rendered at mWidth by mHeight, whatever its own size.
	        // Bitmap.createBitmap rejects a zero size, and the exception is caught here, so null
	        // is returned.
	        bitmap = Bitmap.createBitmap(mWidth, mHeight, config);
	        Canvas canvas = new Canvas(bitmap);
	        drawable.setBounds(0, 0,  mWidth, mHeight);
	        drawable.draw(canvas);

	    } catch(Exception e){
	        e.printStackTrace();
	    }
	    return bitmap;
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		

	}
	
   
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width is the stars plus the gaps between them, so 5 stars of 32 px with 4 px gaps
		// measure 5*32+4*4 = 176 px. The parent's spec may still change it.
		int width = mWidth * mNumStars + mDivider * (mNumStars-1);
		setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(mHeight, heightMeasureSpec, 0));
	}
	

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		switch(mState){
			case ALL:
				drawThumbAll(canvas);
				break;
			case HALF:
				drawThumb(canvas,State.HALF);
				break;
			case OTHER:
				drawThumb(canvas,State.OTHER);
				break;
			default:
				drawThumbAll(canvas);
				break;
		}
		
	}
	

	/**
	 * 
	 * desc:绘制星级
	 * @param canvas
	 * @param state
	 */
	private void drawThumb(Canvas canvas,CustomRatingBar.State state){
		int restoreCount = canvas.save();
		/**未选中星星bitmap*/
		Bitmap  bitmapThumb = drawableToBitmap(mThumb);
		/**选中状态星星bitmap*/
		Bitmap bitmapCurThumb = drawableToBitmap(mCurrentThumb);

        /**按照当前控件的的宽自适应生成的星级数量*/
        int adaptiveStars = 0;
        // Counts how many stars fit the measured width: the first star takes mWidth and each
        // further one takes mWidth plus a gap. At 300 px with 32 px stars and 4 px gaps,
        // (300-32)/36 = 7, plus 1, gives 8 stars.
        if(this.getMeasuredWidth() > mWidth){
            adaptiveStars = (this.getMeasuredWidth() - mWidth)/(mWidth + mDivider);
            adaptiveStars = adaptiveStars+1;
        }else{
            adaptiveStars = this.getMeasuredWidth()/mWidth;
        }

        if(adaptiveStars > mNumStars){
            mNumStars = adaptiveStars;
        }
		
		/**绘制背景*/
		for(int i=0 ;i<mNumStars;i++){
			int bitmapLeft = i==0?0:((mWidth * i) + (mDivider * i));
			canvas.drawBitmap(bitmapThumb, bitmapLeft, 0, null);
		}
		
		canvas.restoreToCount(restoreCount);
		restoreCount = canvas.save();

		/**圈出选中的星星*/
		int selectSize = (int) Math.ceil(mRating);
		if(selectSize > 0){
			for(int i=0 ;i<selectSize;i++){
				int left = i==0?0:((mWidth * i) + (mDivider * i));
				int previousRight = 0;
				int currentRight = 0;
				if(i < selectSize-1){
					previousRight = mWidth;
					currentRight = left + previousRight;
				}else{
					// In HALF mode the last star is half filled when the fraction is above 0 and at
					// most 0.5 and fully filled otherwise, so 2.3 shows as 2.5 stars.
					if(State.HALF == state){
						if(mRating - Math.floor(mRating) > 0 && mRating - Math.floor(mRating) <= 0.5){
							previousRight = mWidth/2;
						}else{
							previousRight = mWidth;
						}
						currentRight = left + previousRight;
					}else{
						// In OTHER mode the fill follows the fraction. With a rating of 2.25 and
						// 32 px stars the third star shows 8 px. A whole rating such as 3.0 fills
						// the last star completely.
						previousRight = mRating == Math.floor(mRating) ? mWidth : (int) (mWidth * (mRating - Math.floor(mRating)));
						currentRight = left + previousRight;
					}
				}

			    // The source rectangle takes only the left previousRight pixels of the selected
			    // image, and the destination has the same width, so a partial star is cropped, not
			    // squeezed.
			    Rect rect = new Rect(0, 0, previousRight, mHeight);
			    RectF rectF = new RectF(left, 0, currentRight, mHeight);
				canvas.drawBitmap(bitmapCurThumb, rect, rectF, null);
			
			}
		}

		canvas.restoreToCount(restoreCount);		
	}
	

	/**
	 * desc:绘制所有星星，按评分整颗显示选中
	 */
	private void drawThumbAll(Canvas canvas){
		int restoreCount = canvas.save();
		Bitmap  bitmapThumb = drawableToBitmap(mThumb);
		Bitmap bitmapCurThumb = drawableToBitmap(mCurrentThumb);

        /**按照当前控件的的宽自适应生成的星级数量*/
        int adaptiveStars = 0;
        if(this.getMeasuredWidth() > mWidth){
            adaptiveStars = (this.getMeasuredWidth() - mWidth)/(mWidth + mDivider);
            adaptiveStars = adaptiveStars+1;
        }else{
            adaptiveStars = this.getMeasuredWidth()/mWidth;
        }

        if(adaptiveStars > mNumStars){
            mNumStars = adaptiveStars;
        }

		for(int i=0 ;i<mNumStars;i++){
			int left = i==0?0:((mWidth * i) + (mDivider * i));
			// A star is selected when its index is below the rating rounded up, so 2.3 selects
			// stars 0, 1 and 2.
			if(mRating>0 && Math.ceil(mRating) > i){
				canvas.drawBitmap(bitmapCurThumb, left, 0, null);
			}else{

				canvas.drawBitmap(bitmapThumb, left, 0, null);
			}
		}

		canvas.restoreToCount(restoreCount);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning false for a disabled bar lets the touch pass on to other views.
		if(!this.isEnabled()){
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			 // The US symbols make the decimal separator a '.', which Float.valueOf needs, and the
			 // pattern keeps one decimal place.
			 DecimalFormat format = new DecimalFormat(".0", DecimalFormatSymbols.getInstance(Locale.US));
			 float touchMotionX = event.getX();

			 // Past the first star, each step of mWidth plus a gap adds one star. At x 80 with 32
			 // px stars and 4 px gaps, 48/36 = 1.33 formats to 1.3, and adding 1 makes 2.3. Inside
			 // the first star, x 16 gives 0.5.
			 if(touchMotionX > mWidth){
				 float tempX = (touchMotionX-mWidth);
				 mRating =  Float.valueOf(format.format((tempX/(mWidth + mDivider))));
				 mRating+=1;
			 }else{
				 mRating =  Float.valueOf(format.format(touchMotionX/mWidth));
			 }
			 // mRating keeps the one-decimal value for drawing, and only the reported score is
			 // rounded. For 2.3, ALL scores 3 and OTHER scores 2.3.
			 if(mListener != null){
				 float score = 0;
				 switch(mState){
				 	case ALL:
				 		score = (float) Math.ceil(mRating);
				 		break;
				 	case HALF:
				 		// HALF keeps whole ratings, rounds up to the next whole star above .5 and
				 		// otherwise to .5, so 2.3 gives 2.5 and 2.7 gives 3.
				 		score = (float) ((mRating - Math.floor(mRating) > 0.5)?Math.ceil(mRating):(mRating == Math.floor(mRating))?mRating:(Math.floor(mRating)+0.5));
				 		break;
				 	case OTHER:
				 		score = mRating;
				 		break;
				 }

				 mListener.onRatingChanged(this, score);
			 }
			break;
		case MotionEvent.ACTION_UP:
			// The new rating is drawn only when the finger lifts. Returning true below after
			// ACTION_DOWN keeps the rest of the gesture, including this ACTION_UP, coming to the
			// bar.
			invalidate();
			break;
		}
		return true;
	}
	
	/**
	 * onRatingChanged reports the score of each tap, and onResetRating reports a call to reset().
	 */
	public interface OnCustomRatingBarChangeListener{
		public void onRatingChanged(CustomRatingBar ratingBar, float rating);

		public void onResetRating(CustomRatingBar ratingBar, float rating);
	}
}
