/*
 * Adds a pull header and a "load more" footer to the ListView passed to the constructor, and runs
 * two flows on them. Paging: when scrolling stops at the last row, or the footer is tapped, it
 * calls onDownRefresh once and stays loading until the owner calls onRefreshComplete. Refresh:
 * touch events move the header through pull, release and refreshing states by changing its top
 * padding, and lifting the finger past the header's height calls onUpRefresh. A page load and a
 * refresh never start together, since each checks the other's flag.
 */
package wa.android.libs.listview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import wa.android.yonyoucrm.R;

/**
 * The paging and pull-to-refresh of a load list (WALoadListView, and the expandable
 * WAEXLoadListView): its "load more" footer and pull header, added to the list it is made for.
 */
public class LoadListSupport {

	/**
	 * Header states: DONE is hidden, PULL is pulled but not far enough, RELEASE is far enough that
	 * lifting refreshes, REFRESHING waits for onRefreshComplete.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** Pull distance is divided by this, so the header follows the finger at half speed. */
	private static final int PULL_RATIO = 2;

	private final ListView list;
	private WALoadListView.OnRefreshListener refreshListener;

	private LinearLayout headerView;
	private TextView headerText;
	private int headerHeight;
	private int headerState = STATE_DONE;
	/**
	 * The Y of the touch where a pull started, or -1 when no pull is tracked because the list was
	 * not at its top.
	 */
	private float downY = -1;

	private LinearLayout footerView;
	private TextView footerText;

	private boolean canLoad = false;
	private boolean canDrag = true;
	private boolean loading = false;

	public LoadListSupport(ListView list) {
		this.list = list;
		Context context = list.getContext();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				list.getResources().getDisplayMetrics());

		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setId(R.id.walistview_header);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, padding, 0, padding);
		headerText.setText(R.string.walistview_pull_to_refresh);
		headerView.addView(headerText);
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = Math.max(headerView.getMeasuredHeight(), 2 * padding);
		// A negative top padding equal to the full height hides the header above the list; pulling
		// shrinks it toward 0.
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Not selectable, so the header is never clicked or selected as a data row.
		list.addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerText = new TextView(context);
		footerText.setId(R.id.walistview_footer);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, padding, 0, padding);
		footerText.setText(R.string.walistview_load_more);
		// Hidden until setCanLoad(true), so a list with one page never shows the footer.
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footerView.addView(footerText);
		list.addFooterView(footerView, null, false);
	}

	public void setOnRefreshListener(WALoadListView.OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** Whether there is a next page to ask for; the "load more" footer shows only then. */
	public void setCanLoad(boolean canLoad) {
		this.canLoad = canLoad;
		// While a page loads, the footer keeps its loading text; onRefreshComplete applies the new
		// canLoad afterwards.
		if (!loading) {
			footerText.setVisibility(canLoad ? View.VISIBLE : View.GONE);
		}
	}

	/** Whether pulling down at the top asks for a refresh. */
	public void setCanDrag(boolean canDrag) {
		this.canDrag = canDrag;
		// A running refresh is left to finish; otherwise the header hides at once.
		if (!canDrag && headerState != STATE_REFRESHING) {
			resetHeader();
		}
	}

	/** Ends a refresh or a page load: the header hides and the footer shows again if more can load. */
	public void onRefreshComplete() {
		loading = false;
		resetHeader();
		footerText.setText(R.string.walistview_load_more);
		footerText.setVisibility(canLoad ? View.VISIBLE : View.GONE);
	}

	/** At rest at the list's end: the next page. */
	public void onScrollStateChanged(int scrollState) {
		// The count includes the header and the footer, so the last position is the footer, and
		// seeing it means the end of the data is on screen.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && list.getCount() > 0
				&& list.getLastVisiblePosition() >= list.getCount() - 1) {
			loadMore();
		}
	}

	/** Asks the owner for the next page once, unless one is already on its way or none is left. */
	private void loadMore() {
		// Any one of these stops it: no next page, a page already on its way, a refresh running,
		// or no listener to ask.
		if (!canLoad || loading || headerState == STATE_REFRESHING || refreshListener == null) {
			return;
		}
		// loading is set before the listener is called, so another idle scroll or tap in the
		// meantime does nothing.
		loading = true;
		footerText.setVisibility(View.VISIBLE);
		footerText.setText(R.string.walistview_loading);
		refreshListener.onDownRefresh();
	}

	/** The pull at the list's top: the header follows it, and a pull far enough asks for a refresh. */
	public void onTouchEvent(MotionEvent ev) {
		if (canDrag && refreshListener != null && !loading) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull can start only when the header is the first visible row, that is, the
				// list is at its top; otherwise -1 turns tracking off.
				downY = list.getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (headerState == STATE_REFRESHING) {
					break;
				}
				// A move that started lower in the list starts tracking once the list is back at
				// its top, measuring from that point.
				if (downY < 0 && list.getFirstVisiblePosition() == 0) {
					downY = ev.getY();
				}
				if (downY >= 0) {
					// Example: with a 40 px header and the finger 100 px below downY, pull is 50,
					// the padding becomes 10, and since 50 ≥ 40 the state is RELEASE.
					int pull = (int) ((ev.getY() - downY) / PULL_RATIO);
					if (pull > 0) {
						headerView.setPadding(0, pull - headerHeight, 0, 0);
						setHeaderState(pull >= headerHeight ? STATE_RELEASE : STATE_PULL);
					} else if (headerState != STATE_DONE) {
						resetHeader();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// ACTION_CANCEL shares this case, so a cancelled gesture past the threshold still
				// refreshes.
				if (headerState == STATE_RELEASE) {
					setHeaderState(STATE_REFRESHING);
					// Padding 0 shows the whole header while the refresh runs.
					headerView.setPadding(0, 0, 0, 0);
					refreshListener.onUpRefresh();
				} else if (headerState == STATE_PULL) {
					resetHeader();
				}
				downY = -1;
				break;
			default:
				break;
			}
		}
	}

	private void setHeaderState(int state) {
		// An unchanged state is skipped, so move events do not set the same text again and again.
		if (headerState == state) {
			return;
		}
		headerState = state;
		switch (state) {
		case STATE_PULL:
			headerText.setText(R.string.walistview_pull_to_refresh);
			break;
		case STATE_RELEASE:
			headerText.setText(R.string.walistview_release_to_refresh);
			break;
		case STATE_REFRESHING:
			headerText.setText(R.string.walistview_refreshing);
			break;
		default:
			break;
		}
	}

	/**
	 * Used on cancel, on completion and when dragging is turned off; it restores the first text
	 * and the hidden padding.
	 */
	private void resetHeader() {
		headerState = STATE_DONE;
		headerText.setText(R.string.walistview_pull_to_refresh);
		headerView.setPadding(0, -headerHeight, 0, 0);
	}
}
