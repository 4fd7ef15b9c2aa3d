package wa.android.libs.extlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ExpandableListView;
import android.widget.TextView;

import wa.android.yonyoucrm.R;

/**
 * The expandable form of {@link wa.android.libs.listview.WALoadListView}: groups with their children,
 * the next page asked for when scrolled to the end (or when the "load more" footer is tapped) while
 * more can be loaded, a refresh when pulled down at the top. The owner answers through
 * OnRefreshListener and calls onRefreshComplete when the data is in.
 */
public class WAEXLoadListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** Told when the list wants its data again (pulled down) or its next page (scrolled to the end). */
	public interface OnRefreshListener {
		void onUpRefresh();

		void onDownRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** Pull distance is divided by this, so the header follows the finger at half speed. */
	private static final int PULL_RATIO = 2;

	private OnRefreshListener refreshListener;
	private AbsListView.OnScrollListener outerScrollListener;

	private LinearLayout headerView;
	private TextView headerText;
	private int headerHeight;
	private int headerState = STATE_DONE;
	private float downY = -1;

	private LinearLayout footerView;
	private TextView footerText;

	private boolean canLoad = false;
	private boolean canDrag = true;
	private boolean loading = false;

	public WAEXLoadListView(Context context) {
		super(context);
		init(context);
	}

	public WAEXLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WAEXLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());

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
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerText = new TextView(context);
		footerText.setId(R.id.walistview_footer);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, padding, 0, padding);
		footerText.setText(R.string.walistview_load_more);
		footerText.setVisibility(View.GONE);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		footerView.addView(footerText);
		addFooterView(footerView, null, false);

		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** Whether there is a next page to ask for; the "load more" footer shows only then. */
	public void setCanLoad(boolean canLoad) {
		this.canLoad = canLoad;
		if (!loading) {
			footerText.setVisibility(canLoad ? View.VISIBLE : View.GONE);
		}
	}

	/** Whether pulling down at the top asks for a refresh. */
	public void setCanDrag(boolean canDrag) {
		this.canDrag = canDrag;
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

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		outerScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() >= getCount() - 1) {
			loadMore();
		}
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

	/** Asks the owner for the next page once, unless one is already on its way or none is left. */
	private void loadMore() {
		if (!canLoad || loading || headerState == STATE_REFRESHING || refreshListener == null) {
			return;
		}
		loading = true;
		footerText.setVisibility(View.VISIBLE);
		footerText.setText(R.string.walistview_loading);
		refreshListener.onDownRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canDrag && refreshListener != null && !loading) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (headerState == STATE_REFRESHING) {
					break;
				}
				if (downY < 0 && getFirstVisiblePosition() == 0) {
					downY = ev.getY();
				}
				if (downY >= 0) {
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
				if (headerState == STATE_RELEASE) {
					setHeaderState(STATE_REFRESHING);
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
		return super.onTouchEvent(ev);
	}

	private void setHeaderState(int state) {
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

	private void resetHeader() {
		headerState = STATE_DONE;
		headerText.setText(R.string.walistview_pull_to_refresh);
		headerView.setPadding(0, -headerHeight, 0, 0);
	}
}
