/*
 * Hands all paging and pull-to-refresh work to a LoadListSupport, built in init, which adds the
 * header and footer to this list. The list registers itself as its own scroll listener and feeds
 * scroll-state changes and touch events into the support. It forwards every scroll callback to a
 * listener the caller set. The setters only pass values on, so their rules are the support's.
 */
package wa.android.libs.extlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import wa.android.libs.listview.LoadListSupport;
import wa.android.libs.listview.WALoadListView;

/**
 * The expandable form of {@link wa.android.libs.listview.WALoadListView}: groups with their children,
 * the next page asked for when scrolled to the end (or when the "load more" footer is tapped) while
 * more can be loaded, a refresh when pulled down at the top. The owner answers through
 * OnRefreshListener and calls onRefreshComplete when the data is in.
 */
public class WAEXLoadListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** Told when the list wants its data again (pulled down) or its next page (scrolled to the end). */
	public interface OnRefreshListener extends WALoadListView.OnRefreshListener {
	}

	private LoadListSupport support;
	private AbsListView.OnScrollListener outerScrollListener;

	public WAEXLoadListView(Context context) {
		super(context);
		init();
	}

	public WAEXLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WAEXLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		support = new LoadListSupport(this);
		// super is called directly because setOnScrollListener is overridden below; going through
		// the override would store this view as the outer listener, and the list would never get
		// its own scroll events.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		support.setOnRefreshListener(listener);
	}

	/** Whether there is a next page to ask for; the "load more" footer shows only then. */
	public void setCanLoad(boolean canLoad) {
		support.setCanLoad(canLoad);
	}

	/** Whether pulling down at the top asks for a refresh. */
	public void setCanDrag(boolean canDrag) {
		support.setCanDrag(canDrag);
	}

	/** Ends a refresh or a page load: the header hides and the footer shows again if more can load. */
	public void onRefreshComplete() {
		support.onRefreshComplete();
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		// The caller's listener is kept aside rather than replacing this view's own, so paging
		// keeps working when a screen also listens to scrolls.
		outerScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		support.onScrollStateChanged(scrollState);
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The support needs no scroll positions, since it checks for the list's end only when
		// scrolling stops.
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		support.onTouchEvent(ev);
		// The support only watches the touch; the event still goes to normal list handling, so
		// scrolling and clicks work, and that result decides whether the event is consumed.
		return super.onTouchEvent(ev);
	}
}
