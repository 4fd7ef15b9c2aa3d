/*
 * Shows the comments attached to one business object and lets the user post, reply to, rate and
 * delete them. Requests go through CommentProvider, and its results come back as messages to the
 * handler, which redraws the comments in one of two ways: as a ListView (or a pull-to-refresh
 * WALoadListView), or, when the fragment sits inside an outer scroll view, as rows inflated
 * straight into a LinearLayout. CommentSettingConfig chooses the mode and the features. The
 * expected order is: build attaches the fragment, setBusinessContext and the other setters supply
 * data, and the first onResume then requests location, loads the list and wires up the send bar.
 * The fields clickedCommentPosition and clientid carry the reply or delete target and the
 * pending-request guard between the click listeners and the handler.
 */
package wa.android.yonyoucrm.comment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.poisearch.PoiResult;

import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.login.SavedLoginConfig;
import wa.android.common.utils.PreferencesUtil;
import wa.android.crm.relatedobject.activity.CommentListActivity;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.location.MapUtil;
import wa.android.libs.util.PermissionUtils;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.utils.ToastUtil;
import wa.android.yonyoucrm.view.WALoadListView;
import wa.android.yonyoucrm.vo.GpsInfoVO;

/**
 * Comment list UI whose layout mode, send bar, paging and delete options all come from config; the
 * fields below are shared between view listeners and the handler callbacks.
 */
public class CommentListFragment extends Fragment
{
	// View
	private EditText		mEditSend;
	private Button			mButtonSend;
	private Button			mButtonMore;
	private TextView		mTitle;
	private RelativeLayout	mRatingBarContainer;
	private CustomRatingBar mRatingBar;
	private ListView		mList;
	private CommentAdapter	adpter;
	private LinearLayout	mListContainer;
	private LinearLayout	mLinearLayoutUp;
	private LinearLayout	mLinearLayoutDown;

	// State
	private boolean			bIsUpPull;
	private boolean			bIsDownPull;
	/**
	 * Index in comments' list of the comment being replied to or deleted; -1 means a new top-level
	 * comment or no target. On send, the comment at this index supplies the commentid.
	 */
	private int				clickedCommentPosition	= -1;
	/**
	 * Nonzero while a save or delete request is pending. Both paths send a request only when this
	 * is 0, and the handler sets it back to 0 on success or failure. The value is the current time
	 * in milliseconds, sent as the client id.
	 */
	private long			clientid				= 0;
	/**
	 * Kept up to date by the global layout listener in onCreateView.
	 */
	private boolean			bIsKeyBoardUp			= false;
	/**
	 * Set when a list tap opens the keyboard for a reply, so the layout listener and the input's
	 * click handler do not reset the reply hint.
	 */
	private boolean			bIsListClicked;
	/**
	 * Set by a long click. The long-click listeners return false, so a click follows, and
	 * onListItemClicked swallows that click and clears this flag.
	 */
	private boolean			bIsListLongCliecked;
	/**
	 * Set in onCreateView so that onResume does the first load only once per created view.
	 */
	private boolean			bIsFirstCreated;

	// Rating
	private int				mScore;

	/**
	 * Maximum length of the input; longer text is cut back by the TextWatcher in initSendView.
	 */
	private static final int charCount				= 200;
	/**
	 * Page size for pull-up loading; an up-pull result shorter than this turns further loading
	 * off.
	 */
	private static final int refreshConut			= 25;

	// Data
	private CommentListVO	comments;
	/**
	 * Created in onCreateView with the handler below, so every request result arrives there as a
	 * Message.
	 */
	private CommentProvider	provider;
	/**
	 * Object whose comments are shown; set by setBusinessContext and used for loading, saving and
	 * the More screen.
	 */
	private String			id;
	private FunInfoVO		funInfo;
	/**
	 * Filled in by handleLocation and sent with every save and delete; before the first fix it is
	 * sent as freshly constructed.
	 */
	private GpsInfoVO		gpsInfo					= new GpsInfoVO();

	/**
	 * Kept so that onDestroyView can remove the layout listener from the activity's root view.
	 */
	private RelativeLayout	mRootView;
	private ViewTreeObserver.OnGlobalLayoutListener	mGlobalLayoutListener;

	// Config
	private CommentSettingConfig config;

	/**
	 * Message codes handled by handler. For FLAG_REQUEST_FAILED, msg.obj is turned into the toast
	 * text; for FLAG_GETCOMMENTLIST_OK, it is cast to CommentListVO.
	 */
	public static final int	FLAG_REQUEST_FAILED			= 1;
	public static final int	FLAG_GETCOMMENTLIST_OK		= 2;
	public static final int	FLAG_DELCOMMENT_OK			= 3;
	public static final int	FLAG_SAVECOMMENT_OK			= 4;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment;
	 * every UI update for request results happens in handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private Handler			handler						= new Handler()
														{
															@SuppressWarnings("unchecked")
															@Override
															public void handleMessage(Message msg)
															{
																switch (msg.what)
																{
																	// Hides progress, ends any pull gesture in progress,
																	// clears the pending-request state so the user can
																	// retry, and shows the error text.
																	case FLAG_REQUEST_FAILED:
																		((BaseActivity) getParentActivity())
																				.hideProgress();
																		if (config.isRefresh()
																				&& (bIsDownPull || bIsUpPull))
																			((WALoadListView) mList).onRefreshComplete();
																		resetAllStates();
																		ToastUtil.toast(getParentActivity(),
																				msg.obj.toString());
																		break;
																	case FLAG_GETCOMMENTLIST_OK:
																	{
																		((BaseActivity) getParentActivity())
																				.hideProgress();
																		// Clears the input after each load; this also covers
																		// a successful save, because FLAG_SAVECOMMENT_OK
																		// triggers a reload.
																		if (config.hasSend()
																				&& mEditSend != null)
																			mEditSend.setText("");

																		CommentListVO tempComments = (CommentListVO) msg.obj;
																		boolean bIsShowMore = false;

																		// In "more" mode without refresh, only the first
																		// getShowCount() comments are shown, and a More
																		// button opens the full list. Example: showCount 3
																		// and 5 comments gives bIsShowMore true and 3 rows.
																		if (!config.isRefresh()
																				&& config.isMore())
																		{
																			List<CommentVO> commentlist = tempComments
																					.getCommentlist();
																			if (commentlist.size() > config
																					.getShowCount())
																			{
																				bIsShowMore = true;
																			}
																		}
																		// Outside-scroll-view mode rebuilds every container
																		// child, adding an item view and a divider for each
																		// comment shown.
																		if (config
																				.isOutSideScrollView())
																		{
																			mListContainer
																					.removeAllViews();

																			int length;
																			if (bIsShowMore)
																				length = config
																						.getShowCount();
																			else
																				length = tempComments
																						.getCommentlist()
																						.size();
																			// Each row gets a 1px divider except the last one
																			// when no More button follows. Example: length 3
																			// without More gives i=0 and i=1 a 1px divider and
																			// i=2 a zero-height one.
																			for (int i = 0; i < length; i++)
																				addListViewItem(
																						tempComments,
																						i,
																						!((i == length - 1) && !bIsShowMore));
																			comments = tempComments;
																		}
																		else
																		{
																			// A down pull replaces the list and turns loading
																			// back on. An up pull appends through mergeComments
																			// and turns loading off when the page is short (e.g.
																			// 10 < 25). The initial load and reloads after a
																			// save replace the list.
																			if (config.isRefresh())
																			{
																				if (bIsDownPull)
																				{
																					comments = tempComments;
																					((WALoadListView) mList)
																							.setCanLoad(true);
																					bIsDownPull = false;
																					((WALoadListView) mList)
																							.onRefreshComplete();
																				}
																				else if (bIsUpPull)
																				{
																					if (tempComments
																							.getCommentlist()
																							.size() < refreshConut)
																						((WALoadListView) mList)
																								.setCanLoad(false);
																					comments = CommentListVO
																							.mergeComments(
																									comments,
																									tempComments);
																					bIsUpPull = false;
																					((WALoadListView) mList)
																							.onRefreshComplete();
																				}
																				else
																					comments = tempComments;
																			}
																			else
																			{
																				comments = tempComments;
																			}

																			// The adapter is created on the first result; later
																			// results swap its list and notify it.
																			if (adpter == null)
																			{
																				adpter = new CommentAdapter(
																						getParentActivity(),
																						bIsShowMore ? comments
																								.getCommentlist()
																								.subList(
																										0,
																										config.getShowCount())
																								: comments
																										.getCommentlist());
																				mList.setAdapter(adpter);
																			}
																			else
																			{
																				adpter
																						.setmComments(bIsShowMore ? comments
																								.getCommentlist()
																								.subList(
																										0,
																										config.getShowCount())
																								: comments
																										.getCommentlist());
																				adpter
																						.notifyDataSetChanged();
																			}
																		}
																		// Appends the More button after the rows, or hides
																		// it.
																		addMoreButton(bIsShowMore);

																		// The title shows fixed button text in "more" mode
																		// and the comment count otherwise; it is hidden when
																		// the list is empty or titles are disabled.
																		if (comments != null
																				&& comments
																						.getCommentlist()
																						.size() > 0
																				&& config
																						.hasTitle())
																		{
																			if (config
																					.isMore())
																				setCommentTitle(getResources()
																						.getString(
																								R.string.comment_btn_text));
																			else
																				setCommentTitle(comments
																						.getCommentlist()
																						.size());
																		}
																		else
																			mTitle.setVisibility(View.GONE);

																		// initView left this INVISIBLE, so the area stays
																		// hidden until the first data arrives.
																		mLinearLayoutDown
																				.setVisibility(View.VISIBLE);
																		// mLinearLayoutUp stays null when sending is off and
																		// no container was set through setSendViewContainer.
																		if (mLinearLayoutUp != null)
																		{
																			if (config
																					.hasSend())
																				mLinearLayoutUp
																						.setVisibility(View.VISIBLE);
																			else
																				mLinearLayoutUp
																						.setVisibility(View.GONE);
																		}
																		break;
																	}
																	// A successful delete removes the entry at
																	// clickedCommentPosition from the local list instead
																	// of reloading from the server.
																	case FLAG_DELCOMMENT_OK:
																	{
																		((BaseActivity) getParentActivity())
																				.hideProgress();
																		comments
																				.getCommentlist()
																				.remove(clickedCommentPosition);

																		if (comments != null
																				&& comments
																						.getCommentlist()
																						.size() > 0
																				&& config
																						.hasTitle())
																		{
																			if (config
																					.isMore())
																				setCommentTitle(getResources()
																						.getString(
																								R.string.comment_btn_text));
																			else
																				setCommentTitle(comments
																						.getCommentlist()
																						.size());
																		}
																		else
																			mTitle.setVisibility(View.GONE);

																		boolean bIsShowMore = false;

																		if (!config.isRefresh()
																				&& config.isMore())
																		{
																			// The button is taken out here and appended again by
																			// addMoreButton, so it stays after the rows.
																			if (mButtonMore != null)
																				mListContainer
																						.removeView(mButtonMore);
																			if (comments
																					.getCommentlist()
																					.size() > config
																					.getShowCount())
																				bIsShowMore = true;
																		}

																		if (config
																				.isOutSideScrollView())
																		{
																			// each comment occupies an item view plus a divider view
																			mListContainer
																					.removeViews(
																							clickedCommentPosition * 2,
																							2);
																			// Renumbers the tags of the rows after the removed
																			// one so that click listeners reading the tag get
																			// the current index. Example: with 3 rows, deleting
																			// 1 retags the old row 2 as 1.
																			int count = mListContainer
																					.getChildCount() / 2;

																			for (int i = clickedCommentPosition; i < count; i++)
																				mListContainer
																						.getChildAt(i * 2)
																						.setTag(i);

																			// If the data holds more comments than are now
																			// displayed, this appends the comment at index
																			// getShowCount()-1, which after the removal is the
																			// first one not yet on screen, refilling the window
																			// to showCount.
																			if (count < comments
																					.getCommentlist()
																					.size())
																			{
																				addListViewItem(
																						comments,
																						config.getShowCount() - 1,
																						bIsShowMore);
																			}
																		}
																		else
																		{
																			// List mode just resets the adapter to the truncated
																			// or full list.
																			adpter
																					.setmComments(bIsShowMore ? comments
																							.getCommentlist()
																							.subList(
																									0,
																									config.getShowCount())
																							: comments
																									.getCommentlist());
																			adpter
																					.notifyDataSetChanged();
																		}

																		addMoreButton(bIsShowMore);

																		// Clears the target and the guard so that new save
																		// or delete requests can be sent.
																		clientid = 0;
																		clickedCommentPosition = -1;
																		break;
																	}
																	// A successful save restores the default hint and
																	// reloads the whole list. The progress shown at send
																	// stays visible until the reload's
																	// FLAG_GETCOMMENTLIST_OK hides it.
																	case FLAG_SAVECOMMENT_OK:
																		if (config.hasSend())
																			mEditSend
																					.setHint(getResources()
																							.getString(
																									R.string.comment_edit_hint));
																		provider.getCommentList(
																				id,
																				funInfo);
																		clientid = 0;
																		clickedCommentPosition = -1;
																		break;
																	// Codes not listed here go to the default Handler
																	// behaviour.
																	default:
																		super.handleMessage(msg);
																		break;
																}
															}
														};

	/**
	 * Builds one comment row for outside-scroll-view mode and appends it plus a divider, keeping
	 * exactly two children per comment; the delete path's index arithmetic relies on this. The
	 * position is stored as the view's tag.
	 */
	private void addListViewItem(CommentListVO comments, final int position,
			boolean hasDilider)
	{
		CommentVO commentVO = comments.getCommentlist().get(position);
		View view = View.inflate(getParentActivity(),
				R.layout.fragment_comment_item, null);

		TextView name = (TextView) view.findViewById(R.id.comment_item_name);
		TextView replay = (TextView) view.findViewById(R.id.comment_item_reply);
		TextView replyname = (TextView) view
				.findViewById(R.id.comment_item_replyname);
		TextView comment = (TextView) view
				.findViewById(R.id.comment_item_comment);
		TextView time = (TextView) view.findViewById(R.id.comment_item_time);
		ImageView[] stars = new ImageView[] {
				(ImageView) view.findViewById(R.id.comment_item_star1),
				(ImageView) view.findViewById(R.id.comment_item_star2),
				(ImageView) view.findViewById(R.id.comment_item_star3),
				(ImageView) view.findViewById(R.id.comment_item_star4),
				(ImageView) view.findViewById(R.id.comment_item_star5) };

		view.setTag(position);
		// The listeners read the tag when the event fires rather than using the captured position,
		// because deletes renumber the tags.
		if (config.isNewReply() && config.hasSend())
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Integer position = (Integer) v.getTag();
					onListItemClicked(position);
				}
			});
		if (config.isDelete())
			view.setOnLongClickListener(new View.OnLongClickListener()
			{

				@Override
				public boolean onLongClick(View v)
				{
					Integer position = (Integer) v.getTag();
					onListItemLongClicked(position);
					// Returning false lets the click listener run as well; onListItemClicked
					// ignores that click through bIsListLongCliecked.
					return false;
				}
			});
		// The reply marker and the reply name are shown only when the comment has a reply name.
		boolean bHasReply = (commentVO.getReplyname() != null);
		name.setText(commentVO.getName());

		if (bHasReply)
		{
			replay.setVisibility(View.VISIBLE);
			replyname.setVisibility(View.VISIBLE);
			replyname.setText(commentVO.getReplyname());
		}
		else
		{
			replay.setVisibility(View.GONE);
			replyname.setVisibility(View.GONE);
		}

		time.setText(commentVO.getTime());
		comment.setText(commentVO.getComment());
		// A null or empty score counts as 0. Star j is golden when j < score, so a score of "3"
		// gives three golden and two silver stars.
		int score = ((commentVO.getScore() == null)|| commentVO.getScore().equals("") ? 0
				: Integer.parseInt(commentVO.getScore()));
		for (int j = 0; j < 5; j++)
		{
			if (j < score)
			{
				stars[j]
						.setImageResource(R.drawable.list_ic_star_golden);
			}
			else
			{
				stars[j]
						.setImageResource(R.drawable.list_ic_star_silver);
			}
		}

		mListContainer.addView(view);
		// The divider is added even when it has zero height, to keep the two-children-per-comment
		// layout.
		LinearLayout linearLayout = new LinearLayout(getParentActivity());
		linearLayout.setBackgroundColor(getResources().getColor(
				R.color.gray_d9d9d9));
		if (hasDilider)
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
		else
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0));
		mListContainer.addView(linearLayout);
	}

	/**
	 * Returns the object in use; for fragments left on the default, that is the shared
	 * defaultConfig instance.
	 */
	public CommentSettingConfig getConfig()
	{
		return config;
	}

	/**
	 * initView and the handler read config on every use, so it should be set before onCreateView
	 * runs.
	 */
	public void setConfig(CommentSettingConfig config)
	{
		this.config = config;
	}

	/**
	 * Starts with the shared static default config, so changing it through getConfig changes every
	 * fragment that uses the default.
	 */
	public CommentListFragment()
	{
		config = CommentSettingConfig.defaultConfig;
	}

	/**
	 * Uses the default config.
	 */
	public static CommentListFragment build(FragmentActivity activity,
			int resourceId)
	{
		return build(activity, resourceId, null);
	}

	/**
	 * Replaces the contents of container resourceId with a new fragment. The commit is only
	 * scheduled, so the caller can still call setBusinessContext before the fragment's first
	 * onResume. Any exception returns null.
	 */
	public static CommentListFragment build(FragmentActivity activity,
			int resourceId, CommentSettingConfig config)
	{
		CommentListFragment commentFragment = null;
		try
		{
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			commentFragment = new CommentListFragment();
			if (config != null)
				commentFragment.setConfig(config);
			transaction.replace(resourceId, commentFragment);
			transaction.commitAllowingStateLoss();
		}
		catch (Exception e)
		{
			commentFragment = null;
			e.printStackTrace();
		}
		return commentFragment;
	}

	/**
	 * Same as the activity variant but nested through the parent's child fragment manager. The
	 * commit happens only when the parent has an activity; otherwise the fragment is returned
	 * without being attached.
	 */
	public static CommentListFragment build(Fragment fragment,
			int resourceId, CommentSettingConfig config)
	{
		CommentListFragment commentFragment = null;
		try
		{
			FragmentManager fm = fragment.getChildFragmentManager();
			commentFragment = new CommentListFragment();
			if (config != null)
				commentFragment.setConfig(config);
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(resourceId, commentFragment);
			if (fragment.getActivity() != null)
				transaction.commitAllowingStateLoss();
		}
		catch (Exception e)
		{
			commentFragment = null;
			e.printStackTrace();
		}
		return commentFragment;
	}

	/**
	 * id and funInfo are used by every load, save and the More intent; they must be set before the
	 * first onResume starts the first load.
	 */
	public void setBusinessContext(String id, FunInfoVO funInfo)
	{
		this.id = id;
		this.funInfo = funInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_comment_list, null);
		mLinearLayoutDown = (LinearLayout) view
				.findViewById(R.id.comment_linearlayout_down);
		mTitle = (TextView) view.findViewById(R.id.comment_title);
		mListContainer = (LinearLayout) view
				.findViewById(R.id.comment_list_container);

		// The host activity's layout must contain relativelayout_rootview, because it is
		// dereferenced here without a check.
		final RelativeLayout relativeLayoutRootView = (RelativeLayout) ((Activity) getParentActivity())
				.findViewById(R.id.relativelayout_rootview);

		mGlobalLayoutListener =
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// a large height difference means the soft keyboard is shown
						int heightDiff = relativeLayoutRootView.getRootView()
								.getHeight()
								- relativeLayoutRootView.getHeight();

						if (heightDiff >= 100)
						{
							bIsKeyBoardUp = true;
						}
						else
						{
							bIsKeyBoardUp = false;
							// When the keyboard closes without a reply tap, an empty input gets
							// the default hint back, which drops any "reply to" hint.
							if (!bIsListClicked && config.hasSend()
									&& mEditSend != null)
							{
								if (mEditSend.getText().toString()
										.equals(""))
								{
									mEditSend.setHint(getResources()
											.getString(
													R.string.comment_edit_hint));
								}
							}
							// Cleared so that the next keyboard close restores the hint as usual.
							bIsListClicked = false;
						}
					}
				};
		relativeLayoutRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				mGlobalLayoutListener);
		mRootView = relativeLayoutRootView;
		provider = new CommentProvider((BaseActivity) getParentActivity(),
				handler);
		// Defers the first load and the send bar wiring to onResume, after the view exists.
		bIsFirstCreated = true;
		initView();
		return view;
	}

	/**
	 * In list mode, creates a ListView or WALoadListView inside the container and wires its
	 * listeners. In outside-scroll-view mode, nothing is added here; the handler adds rows.
	 */
	public void initView()
	{
		mLinearLayoutDown.setVisibility(View.INVISIBLE);
		if (!config.isOutSideScrollView())
		{
			if (config.isRefresh())
				mList = new WALoadListView(getParentActivity());
			else
				mList = new ListView(getParentActivity());
			mList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mListContainer.addView(mList);

			if (config.isNewReply() && config.hasSend())
				mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						onListItemClicked(position);
					}
				});
			if (config.isDelete())
				mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id)
					{
						onListItemLongClicked(position);
						return false;
					}
				});
			// Both pull directions issue the same request; the flags tell the handler whether to
			// replace the list or merge into it.
			if (config.isRefresh() && mList instanceof WALoadListView)
				((WALoadListView) mList)
						.setOnRefreshListener(new WALoadListView.OnRefreshListener()
						{

							@Override
							public void onUpRefresh()
							{
								bIsDownPull = false;
								bIsUpPull = true;
								provider.getCommentList(id, funInfo);
							}

							@Override
							public void onDownRefresh()
							{
								bIsDownPull = true;
								bIsUpPull = false;
								provider.getCommentList(id, funInfo);
							}
						});
			mList.setOnScrollListener(new AbsListView.OnScrollListener()
			{

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState)
				{
					// Scrolling while the keyboard is up closes it and cancels the reply target.
					// This uses mEditSend and mRatingBarContainer, which are set up in
					// initSendView.
					if (bIsKeyBoardUp && config.hasSend())
					{
						InputMethodManager inputMethodManager = (InputMethodManager) getParentActivity()
								.getSystemService(
										Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								mEditSend.getWindowToken(), 0);
						clickedCommentPosition = -1;
						mEditSend.clearFocus();
						mRatingBarContainer.setVisibility(View.GONE);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount)
				{

				}
			});
		}
	}

	/**
	 * Creates the button once; later calls move it to the end of the container by removing and
	 * re-adding it, so it follows newly added rows.
	 */
	public void addMoreButton(boolean isMore)
	{
		if (isMore)
		{
			if (mButtonMore == null)
			{
				mButtonMore = new Button(getParentActivity());
				mButtonMore.setText(getResources().getString(
						R.string.comment_btn_more));
				mButtonMore.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				mButtonMore.setBackgroundColor(getResources().getColor(
						R.color.white));
				mButtonMore.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
				mButtonMore.setTextColor(Color.rgb(102, 102, 102));
				mButtonMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				mButtonMore.setPadding((int) getResources().getDimension(
						R.dimen.padding_large), (int) getResources()
						.getDimension(R.dimen.padding_large), 0, (int) getResources()
						.getDimension(R.dimen.padding_large));

				mListContainer.addView(mButtonMore);
				mButtonMore
						.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// Opens CommentListActivity for the full list, passing the object
								// id, funInfo, name and whether adding is allowed.
								Intent intent = new Intent();
								intent.putExtra("objectid", id);
								intent.putExtra("funinfo", funInfo);
								intent.putExtra("name", name);
								intent.putExtra("isadd", config.hasSend());
								intent
										.setClass(getParentActivity(),
												CommentListActivity.class);
								startActivity(intent);
							}
						});
			}
			else
			{
				mListContainer.removeView(mButtonMore);
				mListContainer.addView(mButtonMore);
			}

			mButtonMore.setVisibility(View.VISIBLE);
		}
		else
		{
			if (mButtonMore != null)
				mButtonMore.setVisibility(View.GONE);
		}
	}

	/**
	 * Must be called before the first onResume; otherwise initSendView looks up
	 * comment_send_linearlayout_up in the activity.
	 */
	public void setSendViewContainer(LinearLayout linearLayout)
	{
		mLinearLayoutUp = linearLayout;
	}

	/**
	 * Wires the send bar: rating, input limits, focus behaviour and the send button. It is called
	 * once, from the first onResume.
	 */
	private void initSendView()
	{
		if (config.hasSend())
		{
			if (mLinearLayoutUp == null)
				mLinearLayoutUp = (LinearLayout) ((Activity) getParentActivity())
						.findViewById(R.id.comment_send_linearlayout_up);

			mRatingBarContainer = (RelativeLayout) mLinearLayoutUp
					.findViewById(R.id.comment_rating_bar_container);
			mRatingBar = (CustomRatingBar) mLinearLayoutUp
					.findViewById(R.id.comment_rating_bar);
			mEditSend = (EditText) mLinearLayoutUp
					.findViewById(R.id.comment_send_edittext_send);
			mButtonSend = (Button) mLinearLayoutUp
					.findViewById(R.id.comment_send_button_send);

			mRatingBar
					.setOnCustomRatingBarChangeListener(new CustomRatingBar.OnCustomRatingBarChangeListener()
					{
						@Override
						public void onRatingChanged(CustomRatingBar ratingBar,
								float rating)
						{
							// The rating is truncated to an int, so 3.5 becomes 3; a reset gives
							// 0, meaning no score.
							mScore = (int) rating;
						}

						@Override
						public void onResetRating(CustomRatingBar ratingBar,
								float rating)
						{
							mScore = 0;
						}
					});

			mEditSend.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// Back hides the rating bar; returning false lets the back key be handled as
					// usual.
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						mRatingBarContainer.setVisibility(View.GONE);
					}
					return false;
				}
			});
			mEditSend.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count)
				{
					// Example: pasting 250 characters sets the text to the first 200 and moves the
					// cursor to the end. That setText fires this method again with length 200,
					// which passes.
					int length = s.length();
					if (length > charCount)
					{
						ToastUtil.toast(
								getParentActivity(),
								getResources().getString(
										R.string.comment_charmore_tip));

						mEditSend.setText(s.subSequence(0, charCount));
						mEditSend.setSelection(charCount);
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

			mEditSend.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_UP:
							// A short tap (under 300 ms from down to up) shows the rating bar.
							// Returning false lets the EditText still take focus and open the
							// keyboard.
							if (event.getEventTime() - event.getDownTime() < 300)
							{
								mRatingBarContainer.setVisibility(View.VISIBLE);
							}
							break;
						default:
							break;
					}
					return false;
				}
			});

			mEditSend.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A tap while the keyboard is down, and not following a reply tap, starts a
					// new top-level comment: it clears the target, the text and the hint.
					if (!bIsListClicked && !bIsKeyBoardUp)
					{
						clickedCommentPosition = -1;
						mEditSend.setText("");
						mEditSend.setHint(getResources().getString(
								R.string.comment_edit_hint));
						mRatingBarContainer.setVisibility(View.VISIBLE);
					}
				}
			});

			mButtonSend.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String content = mEditSend.getText()
							.toString();
					// Needs text or a score, and sends only while the input has focus.
					if (content.equals("") && mScore == 0)
					{
						ToastUtil.toast(getParentActivity(),
								getResources().getString(
										R.string.comment_empty_tip));
					}
					else if (mEditSend.hasFocus())
					{
						mEditSend.clearFocus();
						InputMethodManager inputMethodManager = (InputMethodManager) getParentActivity()
								.getSystemService(
										Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								mEditSend.getWindowToken(), 0);
						mRatingBarContainer.setVisibility(View.GONE);
						// Allows only one save at a time; the handler resets clientid when the
						// request finishes.
						if (clientid == 0)
						{
							clientid = System.currentTimeMillis();
							String commentid = "";
							// A reply sends the target comment's id; a top-level comment sends an
							// empty commentid.
							if (clickedCommentPosition != -1)
								commentid = comments.getCommentlist().get(
										clickedCommentPosition).getId();

							((BaseActivity) getParentActivity())
									.showProgress();
							String score = "";
							// A score of 0 is sent as an empty string.
							if (mScore > 0)
								score = String.valueOf(mScore);

							provider.saveComment(String
									.valueOf(clientid), id,
									commentid, content, score, gpsInfo,
									funInfo, paramitemlist);
						}
						// The rating is reset after every send attempt made with focus, even when
						// a pending request blocked this one.
						mRatingBar.reset();
					}
				}
			});
		}
	}

	/**
	 * Runs only on the first resume after the view is created: it requests location, shows
	 * progress, loads the list, then wires the send bar. Later resumes do not reload.
	 */
	@Override
	public void onResume()
	{
		if (bIsFirstCreated)
		{
			requestLocation();
			((BaseActivity) getParentActivity()).showProgress();
			provider.getCommentList(id, funInfo);
			initSendView();

			bIsFirstCreated = false;
		}
		super.onResume();
	}

	@Override
	public void onDestroyView()
	{
		// The listener is registered on the activity's root view, which outlives this fragment's
		// view, so it must be removed here.
		if (mRootView != null && mGlobalLayoutListener != null)
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(
					mGlobalLayoutListener);
		mRootView = null;
		mGlobalLayoutListener = null;
		super.onDestroyView();
	}

	/**
	 * Clears the pull flags, the reply or delete target and the pending-request guard.
	 */
	public void resetAllStates()
	{
		bIsDownPull = false;
		bIsUpPull = false;
		clickedCommentPosition = -1;
		clientid = 0;
	}

	// Set Style

	public void setCommentTitle(int nCount)
	{
		// The spans assume the formatted title has one character before the number: character 0 is
		// gray, the number is blue, and the rest is gray. Example: a count of 12 gives the ranges
		// [0,1), [1,3) and [3,end).
		mTitle.setVisibility(View.VISIBLE);
		String sCount = String.valueOf(nCount);
		SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(
				getResources().getString(R.string.comment_title_1), nCount));
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.dark_gray_666666)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.light_blue_528fcc)), 1, 1 + sCount.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.dark_gray_666666)), 1 + sCount.length(),
				ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTitle.setText(ssb);
	}

	public void setCommentTitle(String text)
	{
		// Shows plain text in blue; it does not change the view's visibility.
		mTitle.setTextColor(getResources().getColor(R.color.blue_33aaff));
		mTitle.setText(text);
	}

	/**
	 * Handles three cases. A click that follows a long click is ignored. With the keyboard down,
	 * it prepares a reply unless the comment is the user's own. With the keyboard up, it closes
	 * the keyboard and cancels the target.
	 */
	private void onListItemClicked(int position)
	{
		if (!bIsListLongCliecked)
		{
			if (!bIsKeyBoardUp)
			{
				mEditSend.setText("");
				CommentVO comment = comments.getCommentlist().get(position);

				// A comment counts as the user's own when its name matches either the saved login
				// user name or the "username_real" preference; replying to it shows a toast
				// instead.
				if (!comment.getName().equals(
						SavedLoginConfig.getInstance(getParentActivity()).getUserName())
						&& !comment
								.getName()
								.equals(
										PreferencesUtil
												.readPreference(
														getParentActivity(),
														"username_real")))
				{
					StringBuilder sb = new StringBuilder(
							getResources().getString(
									R.string.comment_text_reply));
					sb.append(comment.getName());
					mEditSend.setHint(sb.toString());
					mEditSend.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getParentActivity()
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(mEditSend, 0);
					clickedCommentPosition = position;
					// Stops the layout listener's keyboard-down branch from replacing the reply
					// hint while the keyboard is opening.
					bIsListClicked = true;
					mRatingBarContainer.setVisibility(View.VISIBLE);
				}
				else
				{
					ToastUtil.toast(getParentActivity(), "不能评论自己！");
				}
			}
			else
			{
				bIsListClicked = false;
				InputMethodManager inputMethodManager = (InputMethodManager) getParentActivity()
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						mEditSend.getWindowToken(), 0);
				clickedCommentPosition = -1;
				mEditSend.clearFocus();
				mRatingBarContainer.setVisibility(View.GONE);
			}
		}
		else
		{
			bIsListLongCliecked = false;
		}
	}

	/**
	 * Deleting is offered only when the comment's candel is "1". The confirmation dialog puts OK
	 * in the negative-button slot and cancel in the positive one.
	 */
	private void onListItemLongClicked(final int position)
	{
		bIsListLongCliecked = true;
		final CommentVO comment = comments.getCommentlist().get(position);
		String candel = comment.getCandel();
		if ("1".equals(candel)){
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getParentActivity());
			builder.setMessage(getString(R.string.sureDelete));
			builder.setTitle(getString(R.string.tip));
			builder.setNegativeButton(getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The position is stored so that the handler removes that entry when
							// the delete succeeds.
							clickedCommentPosition = position;
							if (clientid == 0)
							{
								clientid = System.currentTimeMillis();
								((BaseActivity) getParentActivity())
										.showProgress();
								provider.delComment(String
										.valueOf(clientid), comment.getId(),
										gpsInfo);
							}

							if (mEditSend != null && mEditSend.hasFocus())
							{
								mEditSend.clearFocus();
								InputMethodManager inputMethodManager = (InputMethodManager) getParentActivity()
										.getSystemService(
												Activity.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(
										mEditSend.getWindowToken(), 0);
								mRatingBarContainer.setVisibility(View.GONE);
							}
						}
					});
			builder.setPositiveButton(R.string.cancel, null);
			builder.create().show();
		}else {
			ToastUtil.toast(getParentActivity(),getResources().getString(
					R.string.comment_delete_tip));
		}
	}

	/**
	 * Meant to be called from the host's touch handling. A down press outside both the send bar
	 * and the list hides the keyboard. A move does the same only in outside-scroll-view mode with
	 * the keyboard up, and checks the send bar only.
	 */
	public void hideKeyBoardForBlank(MotionEvent event)
	{
		if (config.hasSend())
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				View[] vs = new View[] { mLinearLayoutUp, mListContainer, };
				handleBlankArea(vs, event);
			}
			else if (bIsKeyBoardUp && event.getAction() == MotionEvent.ACTION_MOVE
					&& config.isOutSideScrollView())
			{
				View[] vs = new View[] { mLinearLayoutUp, };
				handleBlankArea(vs, event);
			}
		}

	}

	/**
	 * Hides the keyboard and the rating bar when the touch lies outside every non-null view; a
	 * touch inside any view stops the check. If all the views are null, nothing is hidden. The
	 * bounds are strict, so a touch exactly on an edge counts as outside.
	 */
	private void handleBlankArea(View[] vs, MotionEvent event)
	{
		boolean bIsShouldHideInput = false;
		for (View v : vs)
		{
			if (v != null)
			{
				int[] l = { 0, 0 };
				v.getLocationInWindow(l);
				int left = l[0], top = l[1];
				int bottom = top + v.getHeight(), right = left + v.getWidth();

				if (event.getRawX() > left && event.getRawX() < right
						&& event.getRawY() > top && event.getRawY() < bottom)
				{
					bIsShouldHideInput = false;
					break;
				}
				else
				{
					bIsShouldHideInput = true;
				}
			}
		}

		if (bIsShouldHideInput && mEditSend != null)
		{
			InputMethodManager inputMethodManager = (InputMethodManager) getParentActivity()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(mEditSend.getWindowToken(), 0);

			mRatingBarContainer.setVisibility(View.GONE);
		}
	}

	private AMapLocationClient	mlocationClient;
	private MapUtil				mu;

	/**
	 * Starts a high-accuracy location request only when the coarse-location permission check
	 * passes; the fix is delivered to handleLocation.
	 */
	public void requestLocation()
	{
		if (PermissionUtils.checkPermission(getParentActivity(),
				Manifest.permission.ACCESS_COARSE_LOCATION, true))
		{

			mu = new MapUtil(getParentActivity())
			{
				@Override
				public void onLocatedSuccess(AMapLocation aMapLocation)
				{
					handleLocation(aMapLocation);
				}

				@Override
				public void onPoiSuccess(PoiResult poiResult)
				{

				}

			};
			mlocationClient = new AMapLocationClient(getParentActivity());
			mu.initLocationClient(mlocationClient, AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.startLocation();

		}
	}

	/**
	 * Stores latitude, longitude and altitude as strings in gpsInfo, then stops the client, so
	 * only the first fix is kept.
	 */
	public void handleLocation(AMapLocation location)
	{
		if (location != null)
		{
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			Double altitude = location
					.getAltitude();
			// 海拔
			gpsInfo.setHelevation(Double.toString(altitude));
			gpsInfo.setJlongitude(Double.toString(geoLng));
			gpsInfo.setWlatitude(Double.toString(geoLat));
			deactivate();
		}
	}

	/**
	 * Stops and releases the location client; it can be called again without effect once the
	 * client is null.
	 */
	public void deactivate()
	{
		if (mlocationClient != null)
		{
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	/**
	 * Returns null while the fragment is detached; callers use the result without checking.
	 */
	public Activity getParentActivity()
	{
		return getActivity();
	}

	/**
	 * Passed unchanged with each saveComment request.
	 */
	private List<ParamItem>	paramitemlist;

	public void setParamitemlist(List<ParamItem> paramitemlist)
	{
		this.paramitemlist = paramitemlist;
	}
	// ========== config
	public static class CommentSettingConfig
	{
		/**
		 * Shared by every fragment built without its own config, so changing it affects all of
		 * them.
		 */
		private static CommentSettingConfig defaultConfig = new CommentSettingConfig();

		/**
		 * Each setter returns this for chaining, e.g. new
		 * CommentSettingConfig().setMore(true).setShowCount(5).
		 */
		private boolean mIsMore = false;
		private boolean mHasSendBtn = true;
		private boolean mIsRefresh = false;
		private boolean mIsDelete = true;
		private boolean mIsNewReply = true;
		private boolean mIsOutSideScrollView = false;
		/**
		 * Number of comments shown when "more" mode is on and refresh is off; it also bounds the
		 * subList views.
		 */
		private int nShowConut = 3;
		private boolean mHasTitle = true;

		public CommentSettingConfig()
		{

		}

		public CommentSettingConfig setHasSend(boolean hasSend)
		{
			mHasSendBtn = hasSend;
			return this;
		}

		public CommentSettingConfig setMore(boolean isMore)
		{
			mIsMore = isMore;
			return this;
		}

		public CommentSettingConfig setRefresh(boolean isRefresh)
		{
			mIsRefresh = isRefresh;
			return this;
		}

		public CommentSettingConfig setDelete(boolean isDelete)
		{
			mIsDelete = isDelete;
			return this;
		}

		public CommentSettingConfig setNewReply(boolean isNewReply)
		{
			mIsNewReply = isNewReply;
			return this;
		}

		public CommentSettingConfig setShowCount(int showCount)
		{
			nShowConut = showCount;
			return this;
		}

		public CommentSettingConfig setOutSideScrollView(
				boolean isOutSideScrollView)
		{
			mIsOutSideScrollView = isOutSideScrollView;
			return this;
		}

		public CommentSettingConfig setHasTitle(boolean hasTitle)
		{
			mHasTitle = hasTitle;
			return this;
		}

		public boolean isMore()
		{
			return mIsMore;
		}

		public boolean hasSend()
		{
			return mHasSendBtn;
		}

		public boolean isRefresh()
		{
			return mIsRefresh;
		}

		public boolean isDelete()
		{
			return mIsDelete;
		}

		public boolean isNewReply()
		{
			return mIsNewReply;
		}

		public int getShowCount()
		{
			return nShowConut;
		}

		public boolean isOutSideScrollView()
		{
			return mIsOutSideScrollView;
		}

		public boolean hasTitle()
		{
			return mHasTitle;
		}
	}

	/**
	 * The name is passed to CommentListActivity by the More button.
	 */
	public void setName(String name)
	{
		this.name=name;
	}
	private String	name;
}
