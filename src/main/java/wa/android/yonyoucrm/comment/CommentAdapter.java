/*
 * Binds each CommentVO to a fragment_comment_item row, reusing recycled views and resetting every
 * part of a row so nothing from its previous comment stays visible.
 */
package wa.android.yonyoucrm.comment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wa.android.yonyoucrm.R;

/** The rows of the comment list: author, the author answered, text, time and the score's stars. */
public class CommentAdapter extends BaseAdapter {

	private final Activity activity;
	private List<CommentVO> mComments;

	public CommentAdapter(Activity activity, List<CommentVO> comments) {
		this.activity = activity;
		this.mComments = comments;
	}

	/**
	 * Only swaps the list; nothing here notifies the list view, so the rows change only when a
	 * notify comes from elsewhere.
	 */
	public void setmComments(List<CommentVO> comments) {
		this.mComments = comments;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return mComments == null ? 0 : mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(activity, R.layout.fragment_comment_item, null);
		CommentVO vo = mComments.get(position);
		((TextView) view.findViewById(R.id.comment_item_name)).setText(vo.getName());
		// The reply marker and name show only when the comment answers someone; GONE is set
		// explicitly because a reused row may have shown them.
		int replyShown = vo.getReplyname() != null ? View.VISIBLE : View.GONE;
		view.findViewById(R.id.comment_item_reply).setVisibility(replyShown);
		TextView replyname = (TextView) view.findViewById(R.id.comment_item_replyname);
		replyname.setVisibility(replyShown);
		replyname.setText(vo.getReplyname());
		((TextView) view.findViewById(R.id.comment_item_comment)).setText(vo.getComment());
		((TextView) view.findViewById(R.id.comment_item_time)).setText(vo.getTime());
		int score = 0;
		// A score that is null or not a number gives 0, so all stars are silver.
		try {
			score = Integer.parseInt(vo.getScore());
		} catch (NumberFormatException e) {
			score = 0;
		}
		int[] stars = { R.id.comment_item_star1, R.id.comment_item_star2, R.id.comment_item_star3,
				R.id.comment_item_star4, R.id.comment_item_star5 };
		// Star i is golden when i is below the score: "3" lights stars 1 to 3 and leaves 4 and 5
		// silver, 7 lights all five, and 0 or less lights none.
		for (int i = 0; i < stars.length; i++) {
			((ImageView) view.findViewById(stars[i]))
					.setImageResource(i < score ? R.drawable.list_ic_star_golden : R.drawable.list_ic_star_silver);
		}
		return view;
	}
}
