/*
 * Runs the search list screens that pick a record, leaving the request and the rows to each
 * subclass. onCreate builds the screen and a reply handler, and a subclass then calls setUp and,
 * if it pages, pageByStartline before sending its first request. Each reply passes through the
 * current handler: handleReply either toasts a failure and calls onFailed, or calls onReply, which
 * usually ends in showPage. The fields up and pageCount are shared between the pull listener,
 * firstPage and showPage. Together they decide whether a reply replaces the rows or is added to
 * them, and which start line the next pull asks for.
 */
package wa.android.crm.commonform.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.adapter.CheckRowListAdapter;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.view.CheckRowView;
import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;

/**
 * The base of the pickers on the search list screen (cf_activity_referlist). Its handler toasts a
 * failed reply (what 4, 5 or -10) and hands any other to onReply, then ends the progress and the
 * pull; setUp names the screen and its search history; back closes it without a pick. A picker
 * that asks for pages by start line gets the pulls from pageByStartline and shows each reply with
 * showPage.
 */
public abstract class PickerListActivity extends SerarchListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(wa.android.libs.commonform.R.layout.cf_activity_referlist);
		// The handler is made before initView and before any subclass request, so requests that
		// are given the handler field have a live target.
		handler = newHandler();
		initView();
	}

	/** A handler that takes its own replies only while it is the screen's: firstPage replaces it. */
	@SuppressLint("HandlerLeak")
	private Handler newHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// After firstPage swaps the field, replies to older requests are dropped whole,
				// including the progress and pull ending; the new request's own reply does that
				// instead.
				if (this != handler) {
					return;
				}
				handleReply(msg);
				// These run for every reply the current handler takes, failed or not, and only
				// after onReply or onFailed.
				progress.dismiss();
				staffListView.onRefreshComplete();
			}
		};
	}

	/** What 4, 5 and -10 are toasted and then told to onFailed; any other goes to onReply. */
	protected void handleReply(Message msg) {
		switch (msg.what) {
		case 4:
		case 5:
			toastError(msg.obj);
			onFailed(msg.what);
			break;
		case -10:
			toastMsg(R.string.net_error);
			onFailed(msg.what);
			break;
		default:
			onReply(msg);
			break;
		}
	}

	/** A reply that is not a failure. */
	protected abstract void onReply(Message msg);

	/** After a failed reply was toasted; nothing by default. */
	protected void onFailed(int what) {
	}

	/** Toasts the first message of the reply's "flagexception", else of its "exception". */
	private void toastError(Object obj) {
		// A reply object that is not a map, such as null, toasts nothing, but handleReply still
		// calls onFailed.
		if (!(obj instanceof Map)) {
			return;
		}
		Object flag = ((Map<?, ?>) obj).get("flagexception");
		// Flag messages win; a missing or empty flag list falls back to the exception's message
		// list.
		if (flag instanceof ExceptionEncapsulationVO
				&& !((ExceptionEncapsulationVO) flag).getFlagmessageList().isEmpty()) {
			toastMsg(((ExceptionEncapsulationVO) flag).getFlagmessageList().get(0));
			return;
		}
		Object ex = ((Map<?, ?>) obj).get("exception");
		if (ex instanceof ExceptionEncapsulationVO && !((ExceptionEncapsulationVO) ex).getMessageList().isEmpty()) {
			toastMsg(((ExceptionEncapsulationVO) ex).getMessageList().get(0));
		}
	}

	/** Sets the title, the search hint and the search history's key; the back button closes. */
	protected void setUp(CharSequence title, int hint, String historyKey) {
		titleview.setText(title);
		searchEditText.setHint(hint);
		// storyKey is set before initData, so the history list loads under the new key.
		storyKey = historyKey;
		histryListView.initData(storyKey);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** Pulling down asks for the first page again, pulling up for the next of pageSize lines. */
	protected void pageByStartline(final int pageSize) {
		staffListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				// Pulling down restarts paging: up false makes the reply replace the rows.
				up = false;
				pageCount = 1;
				requestPage(1);
			}

			@Override
			public void onDownRefresh() {
				up = true;
				requestPage(pageCount * pageSize + 1);
			}
		});
	}

	/**
	 * Asks for the first page with the current condition, the progress showing; the replies of the
	 * requests sent before (an earlier condition's pages) no longer replace the rows.
	 */
	protected void firstPage() {
		// The new handler is in place before the request is sent, so only this request's reply is
		// handled from now on.
		handler = newHandler();
		up = false;
		pageCount = 1;
		progress.show();
		requestPage(1);
	}

	/** Sends the request for the page starting at startline; the pickers that page send it. */
	protected void requestPage(int startline) {
	}

	/**
	 * Shows a page of a reply: a first page replaces the rows, a later one is added to them. An
	 * empty first page shows the no-data view, an empty later one toasts that there is no more.
	 * more tells whether a further page can be asked for.
	 */
	protected <T> void showPage(List<T> rows, List<? extends T> page, BaseAdapter adapter, boolean more) {
		if (page == null || page.isEmpty()) {
			// An empty later page keeps the rows shown and turns off further loading.
			if (up) {
				toastMsg(R.string.no_more_data);
				staffListView.setCanLoad(false);
			} else {
				// An empty first page still clears the rows of the previous condition before the
				// no-data view shows.
				rows.clear();
				adapter.notifyDataSetChanged();
				showNoDataView();
			}
			return;
		}
		if (!up) {
			rows.clear();
		} else {
			// pageCount grows only when a later page brings rows, which keeps the start line in
			// pageByStartline in step with what is shown.
			pageCount++;
		}
		rows.addAll(page);
		adapter.notifyDataSetChanged();
		// The caller's more flag decides whether pulling up stays enabled after this page.
		staffListView.setCanLoad(more);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED with no intent tells the caller that nothing was picked.
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Rows of records that a tap picks: the record's name, no tick. */
	protected static class NameRowAdapter extends CheckRowListAdapter<ArchiveVO> {

		public NameRowAdapter(Context context, List<ArchiveVO> list) {
			super(context, list);
		}

		@Override
		protected void bind(CheckRowView row, ArchiveVO item) {
			// The tick is hidden because a tap picks the record at once.
			row.setCheckVisible(false);
			row.setTexts(item.getName(), null);
		}
	}
}
