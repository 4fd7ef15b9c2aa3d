/*
 * A frame that stacks a ViewPager of caller-supplied views with a circle indicator centred near
 * its bottom edge. With more than one view the adapter reports 100000 pages and maps each page to
 * a view by position modulo the list size; the pager starts near the middle, so it can scroll far
 * in both directions. start() runs a Timer whose task sends a message to the Handler, which moves
 * the pager one page on. Call init() or update() before start(); stop() cancels the timer so
 * start() can run again. Short taps with no movement are reported to the click listener with the
 * view's index.
 */
package wa.android.yonyoucrm.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import wa.android.yonyoucrm.h5.fragment.Html5View;

public class CustomCarouselView extends FrameLayout implements ViewPager.OnPageChangeListener{
    private static final String TAG = "CustomCarouselView";
    /**
     * Page count the adapter reports when it holds more than one view.
     */
    private static final int SDEFAULTCOUNT = 100000;
    private static final long SDELAY  = 0;
    private static final long SPERIOD = 5000;

    private ViewPager mViewpager;
    private CirclePagerIndicator mIndicator;
    private Context mContext;
    private List<View> mList;
    private long mDelay = SDELAY;
    private long mPeriod = SPERIOD;
    private Timer mTimer;
    private CustomViewAdapter mAdapter;
    private Handler mHandler;
    private CustomCarouselClickListener mClickListener;
    private float mLastDownX;
    private float mLastDownY;
    /**
     * Guards start() so only one timer runs at a time.
     */
    private boolean mIsStartCarousel;
    private boolean mIsMove;
    
    public interface CustomCarouselClickListener {
        public void onItemClickListener(View view, int position);
    }

    public CustomCarouselView(Context context) {
        this(context, null);
    }

    public CustomCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setDelay(long delay) {
        this.mDelay = delay;
    }

    public void setPeriod(long period) {
        this.mPeriod = period;
    }

    public CustomCarouselView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        Log.d(TAG, "initview");
        setWillNotDraw(false);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        invalidate();

        mViewpager = new ViewPager(mContext);
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mViewpager.setOnPageChangeListener(this);
        // A tap is an up event less than 200 ms after the down with no movement in between; any
        // nonzero displacement marks a move. Returns false so the pager still scrolls.
        mViewpager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastDownX = (int) event.getX();
                        mLastDownY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(0 < Math.abs(event.getX()-mLastDownX) || 0 < Math.abs(event.getY()-mLastDownY) ){
                            mIsMove = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //点击事件
                        if((event.getEventTime() - event.getDownTime() < 200)
                                && null != mClickListener && null != mList && 0 < mList.size() &&!mIsMove){
                            // The modulo maps the page to the original list, copies included: with
                            // 3 views doubled to 6 pages, page 49998 gives 49998 % 3 = 0.
                            int pos = mViewpager.getCurrentItem() % mList.size();
                            View tempView = mList.get(pos);
                            mClickListener.onItemClickListener(tempView, pos);
                        }
                        mIsMove = false;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mAdapter = new CustomViewAdapter(new ArrayList<View>());
        mViewpager.setAdapter(mAdapter);
        addView(mViewpager, pagerParams);

        mIndicator = new CirclePagerIndicator(mContext);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        indicatorParams.setMargins(0, 0, 0, dp2px(16));
        mIndicator.setDivider(dp2px(6));
        mIndicator.setRadius(dp2px(4));
        mIndicator.setEmptyPaintColor(Color.parseColor("#999999"));
        mIndicator.setFillPaintColor(Color.parseColor("#F0FFF0"));
        mIndicator.update();
        addView(mIndicator, indicatorParams);

        // The callback runs on the looper of the thread that built the view, so the timer thread
        // never touches the pager directly. Message 0 moves one page ahead and wraps from the last
        // page back to 0.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        int currentItem = mViewpager.getCurrentItem();
                        if(mAdapter.getCount() -1 == currentItem){
                            currentItem = 0;
                        }else{
                            currentItem++;
                        }
                        mViewpager.setCurrentItem(currentItem,true);
                        break;
                }
                return false;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initData(@NonNull List<View> list) {
        // An empty list changes nothing. A new list object replaces the old one, and the old one
        // is cleared first.
        if (list.size() > 0) {
            if (null != mList && mList != list) {
                mList.clear();
                mList = null;
            }
            mList = list;
            if(1 == list.size()){
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
            }else if(1< list.size() && 3>=list.size()){
                List<View> tempList = new ArrayList<>();
                tempList.addAll(list);
                for(View child:list){
                    if(child instanceof ImageView){
                        ImageView imageView = new ImageView(mContext);
                        imageView.setBackground(child.getBackground());
                        tempList.add(imageView);
                    }else if(child instanceof Html5View){
                        Html5View html5View = new Html5View((Activity)mContext,((Html5View)child).getUrl());
                        tempList.add(html5View);
                    }else if(child instanceof WebView){
                        WebView view = new WebView(mContext);
                        view.setBackground(new ColorDrawable(Color.TRANSPARENT));
                        setWebViewConfig(view);
                        view.loadUrl(((WebView)child).getUrl());
                        tempList.add(view);
                    }
                }
                mAdapter.setList(tempList);
                mAdapter.notifyDataSetChanged();
                // Starts on the first view near the middle: 6 views give 50000 - 50000 % 6 =
                // 49998, and 49998 % 6 = 0.
                int mid = SDEFAULTCOUNT/2 - SDEFAULTCOUNT/2 % tempList.size();
                mViewpager.setCurrentItem(mid,false);
            }else{
                mAdapter.setList(list);
                mAdapter.notifyDataSetChanged();
                int mid = SDEFAULTCOUNT/2 - SDEFAULTCOUNT/2 % list.size();
                mViewpager.setCurrentItem(mid,false);
            }
            // The indicator counts the caller's views, not the doubled list; a single view leaves
            // it unchanged.
            if(1 < list.size()){
                mIndicator.setPagerCount(list.size());
                mIndicator.update();
            }
        }
    }

    /**
     * The listener is set after the data, so initData never needs it.
     */
    public void init(@NonNull List<View> list,CustomCarouselClickListener listener){
        initData(list);
        this.mClickListener = listener;
    }

    public void update(@NonNull List<View> list){
        initData(list);
    }

    /**
     * Does nothing with fewer than two views. The default delay of 0 makes the first page change
     * happen at once, then one every period.
     */
    public void start(){
        if(!mIsStartCarousel) {
            if(null != mList && 1 < mList.size()){
                mIsStartCarousel = true;
                mTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                };
                mTimer.schedule(timerTask, mDelay, mPeriod);
            }
        }

    }

    /**
     * cancel and purge stop pending ticks; clearing the timer lets start() create a new one.
     */
    public void stop(){
        mIsStartCarousel = false;
        if(null != mTimer) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

    }

    /**
     * The copied WebView gets a transparent background, JavaScript, DOM storage and software
     * rendering; returning false keeps link navigation inside the WebView.
     */
    private void setWebViewConfig(WebView webView)
    {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(40);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webSettings.setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {return false;}
        });
    }

    /**
     * Rounds to the nearest pixel: density 2.0 and 16 dp give 32.5, stored as 32.
     */
    private int dp2px(int dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /** ViewPager method*/
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the virtual page back to an index in the caller's list, which is the index the
        // indicator fills.
        mIndicator.setCurrentItem(position % mList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Keeps its own list, separate from the outer mList, which may be the doubled copy.
     */
    private class CustomViewAdapter extends PagerAdapter{
        private List<View> mList;

        void setList(@NonNull List<View> list){
            this.mList = list;
        }
        CustomViewAdapter(@NonNull List<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            // One view yields one page and no endless scrolling.
            return mList.size() > 1 ? SDEFAULTCOUNT : mList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager drop and rebuild every page on notifyDataSetChanged, so a new list
            // shows at once.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The same view can still be attached from an earlier page slot, so it is detached
            // before being added again; any failure while adding is printed.
            int pos = position % mList.size();
            ViewParent vp = mList.get(pos).getParent();
            if(null != vp){
                ((ViewGroup)vp).removeView(mList.get(pos));
            }
            try {
                container.addView(mList.get(pos));
            }catch (Exception e){
                e.printStackTrace();
            }
            return mList.get(pos);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
