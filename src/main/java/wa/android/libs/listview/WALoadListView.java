/*
 * Adds paging and pull-to-refresh to a ListView by handing its scroll-state changes and touch
 * events to a LoadListSupport created in init(). That support holds the flags and the
 * OnRefreshListener. The list registers itself as its own scroll listener, so a listener set from
 * outside is stored separately and is called after the support has seen each state change. The
 * owner sets the listener and flags, then calls onRefreshComplete after every load that the
 * listener starts.
 */
package wa.android.libs.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks for the next page when scrolled to its end (or when its "load more" footer
 * is tapped) while more can be loaded, and asks for a refresh when pulled down at its top. The
 * owner answers through OnRefreshListener and calls onRefreshComplete when the data is in.
 */
public class WALoadListView extends ListView implements AbsListView.OnScrollListener {

	/** Told when the list wants its data again (pulled down) or its next page (scrolled to the end). */
	public interface OnRefreshListener {
		void onUpRefresh();

		void onDownRefresh();
	}

	private LoadListSupport support;
	private AbsListView.OnScrollListener outerScrollListener;

	public WALoadListView(Context context) {
		super(context);
		init();
	}

	public WALoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WALoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		support = new LoadListSupport(this);
		// Registers with ListView directly. This class's own setOnScrollListener only stores an
		// outside listener, so calling it here would never register the list with itself.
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
		outerScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The support sees the new state before the outside listener does.
		support.onScrollStateChanged(scrollState);
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		support.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
