/*
 * Hosts a CommentListFragment for one record. onCreate reads the intent extras and builds the
 * fragment into its container with refresh and "more" turned off. It then hands the fragment the
 * record's name, id, function info and the layout that holds the send bar. dispatchTouchEvent lets
 * the fragment close the keyboard before the touch goes on to normal dispatch.
 */
package wa.android.crm.relatedobject.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.comment.CommentListFragment;

/**
 * All comments of a record, opened by the comment list's "more": extras objectid, funinfo (one
 * FunInfoVO), name (the record's) and isadd (whether the send bar is offered).
 */
public class CommentListActivity extends BaseActivity {

	/**
	 * Null until onCreate, and it stays null if build returns null; both uses check for that.
	 */
	private CommentListFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		findViewById(R.id.commentlist_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String id = getIntent().getStringExtra("objectid");
		FunInfoVO funInfo = (FunInfoVO) getIntent().getSerializableExtra("funinfo");
		String name = getIntent().getStringExtra("name");
		boolean isAdd = getIntent().getBooleanExtra("isadd", false);
		fragment = CommentListFragment.build(this, R.id.commentlist_container,
				new CommentListFragment.CommentSettingConfig().setRefresh(false).setMore(false).setHasSend(isAdd));
		if (fragment != null) {
			// The record's name reaches the fragment twice: as the only ParamItem, with id "name",
			// and through setName.
			List<ParamItem> params = new ArrayList<ParamItem>();
			ParamItem item = new ParamItem();
			item.setId("name");
			item.setValue(name);
			params.add(item);
			fragment.setName(name);
			fragment.setParamitemlist(params);
			fragment.setBusinessContext(id, funInfo);
			fragment.setSendViewContainer((LinearLayout) findViewById(R.id.comment_send_linearlayout_up));
		}
	}

	/** A touch outside the send bar and the list closes the keyboard. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// getConfig is checked as well, so hideKeyBoardForBlank runs only on a fragment that has a
		// config.
		if (fragment != null && fragment.getConfig() != null) {
			fragment.hideKeyBoardForBlank(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
