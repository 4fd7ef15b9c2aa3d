package wa.android.yonyoucrm.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.commonform.data.MajorObjectList;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.adapter.MessageCusLostListAdapter;
import wa.android.yonyoucrm.adapter.MsgGroupListAdapter;
import wa.android.yonyoucrm.adapter.MsgNotifyListAdapter;
import wa.android.yonyoucrm.dataprovider.MessageListProvider;
import wa.android.yonyoucrm.vo.MessageDataVO;
import wa.android.yonyoucrm.vo.MessageGroupVO;

/**
 * The message centre: the user's message groups (notices, inbox, outbox, lost-customer warnings) with
 * their unread counts; a group lists its messages, read or unread; a message opens (and so is read), and
 * a lost-customer warning lists its customers. Back goes up one level.
 */
public class MessageCenterActivity extends BaseActivity {

	/** The group types, in the order the groups are shown. */
	private static final String[] GROUP_TYPES = {"Notifycation", "inbox", "outbox", "LSKHYJ"};
	private static final String LOST_CUSTOMER = "LSKHYJ";
	private static final int PAGE_SIZE = 25;
	/** The messages the groups are made of come this many at a time, until a page is short. */
	private static final int ALL_PAGE_SIZE = 100;

	private static final int LEVEL_GROUPS = 0;
	private static final int LEVEL_MESSAGES = 1;
	private static final int LEVEL_CUSTOMERS = 2;

	private int level = LEVEL_GROUPS;
	/** The group shown at the message level. */
	private MessageGroupVO group;
	/** The message being opened: its reply is the message read, not a list. */
	private MessageDataVO opening;
	/** The first row (1-based) of the page last asked for. */
	private int startline = 1;
	/** Whether the group's last page was full, so that a next page may be asked for. */
	private boolean canLoad;
	/** The messages gathered so far for the groups. */
	private final List<MessageDataVO> gathered = new ArrayList<MessageDataVO>();

	private TextView titleView;
	private TextView emptyView;
	private RecyclerView listView;
	private MessageListProvider provider;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case 222:
				@SuppressWarnings("unchecked")
				ArrayList<MessageDataVO> list = (ArrayList<MessageDataVO>) msg.obj;
				if (opening != null) {
					showOpened(list);
				} else if (level == LEVEL_GROUPS) {
					gatherGroups(list);
				} else {
					showMessages(list);
				}
				break;
			case 99:
				showCustomers((MajorObjectList) msg.obj);
				break;
			case -111:
				opening = null;
				toastMsg(msg.obj == null ? "" : msg.obj.toString());
				break;
			case -10:
				opening = null;
				toastMsg(R.string.network_failed_h10b);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		titleView = (TextView) findViewById(R.id.msgcenter_title);
		emptyView = (TextView) findViewById(R.id.msgcenter_empty);
		// Made here rather than in the layout: inflating it would read the support library's R,
		// which this build doesn't generate.
		listView = new RecyclerView(this);
		listView.setId(R.id.msgcenter_list);
		((ViewGroup) findViewById(R.id.msgcenter_list_frame)).addView(listView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setLayoutManager(new LinearLayoutManager(this));
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			/** At rest at the list's end: the group's next page, as the load lists do. */
			@Override
			public void onScrollStateChanged(RecyclerView view, int state) {
				if (state == RecyclerView.SCROLL_STATE_IDLE && level == LEVEL_MESSAGES && canLoad
						&& ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition()
						>= view.getAdapter().getItemCount() - 1) {
					canLoad = false;
					startline += PAGE_SIZE;
					showProgress();
					provider.getMessageList("", "", group.getGrouptype(), "" + startline, "" + PAGE_SIZE);
				}
			}
		});
		findViewById(R.id.msgcenter_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		provider = new MessageListProvider(this, handler);
		loadGroups();
	}

	@Override
	public void onBackPressed() {
		if (level == LEVEL_CUSTOMERS) {
			openGroup(group);
		} else if (level == LEVEL_MESSAGES) {
			loadGroups();
		} else {
			super.onBackPressed();
		}
	}

	/** All the user's messages, which the groups are made of, page by page. */
	private void loadGroups() {
		level = LEVEL_GROUPS;
		titleView.setText(R.string.msgcenter_title);
		gathered.clear();
		startline = 1;
		showProgress();
		provider.getMessageList("", "", "", "1", "" + ALL_PAGE_SIZE);
	}

	/** Adds a page of all the messages; a full one asks for the next, a short one shows the groups. */
	private void gatherGroups(List<MessageDataVO> page) {
		gathered.addAll(page);
		if (page.size() < ALL_PAGE_SIZE) {
			showGroups(gathered);
			return;
		}
		startline += ALL_PAGE_SIZE;
		showProgress();
		provider.getMessageList("", "", "", "" + startline, "" + ALL_PAGE_SIZE);
	}

	private void openGroup(MessageGroupVO g) {
		level = LEVEL_MESSAGES;
		group = g;
		titleView.setText(g.getGroupname());
		startline = 1;
		canLoad = false;
		showProgress();
		provider.getMessageList("", "", g.getGrouptype(), "1", "" + PAGE_SIZE);
	}

	/** A lost-customer warning lists its customers; another message is asked for by its id, which reads it. */
	private void openMessage(MessageDataVO message) {
		showProgress();
		if (LOST_CUSTOMER.equals(group.getGrouptype())) {
			level = LEVEL_CUSTOMERS;
			titleView.setText(message.getMsgtheme());
			message.setRead(true);
			provider.getMessageCusLoseList(message.getMsgid(), paramItems(message));
		} else {
			opening = message;
			provider.getMessageList(message.getMsgid(), "", group.getGrouptype(), "1", "1");
		}
	}

	/** One group per type the messages have, with the newest message and the count of unread ones. */
	private void showGroups(List<MessageDataVO> messages) {
		// The group is let go only now: until the groups arrive, its messages stay listed.
		group = null;
		Map<String, List<MessageDataVO>> byType = new LinkedHashMap<String, List<MessageDataVO>>();
		for (String type : GROUP_TYPES) {
			byType.put(type, new ArrayList<MessageDataVO>());
		}
		for (MessageDataVO m : messages) {
			String type = groupType(m);
			if (!byType.containsKey(type)) {
				byType.put(type, new ArrayList<MessageDataVO>());
			}
			byType.get(type).add(m);
		}
		final List<MessageGroupVO> groups = new ArrayList<MessageGroupVO>();
		for (Map.Entry<String, List<MessageDataVO>> e : byType.entrySet()) {
			if (e.getValue().isEmpty()) {
				continue;
			}
			MessageDataVO latest = e.getValue().get(0);
			int unread = 0;
			for (MessageDataVO m : e.getValue()) {
				if (!m.isRead()) {
					unread++;
				}
			}
			groups.add(new MessageGroupVO(groupName(e.getKey()), e.getKey(), latest.getMsgtheme(),
					latest.getMsgsendtime(), String.valueOf(unread)));
		}
		MsgGroupListAdapter adapter = new MsgGroupListAdapter(R.layout.item_msg_group, groups);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter a, View view, int position) {
				openGroup(groups.get(position));
			}
		});
		show(adapter, groups.isEmpty());
	}

	/** The group's first page in a new list, a next page at its end; a full page means more may come. */
	private void showMessages(final List<MessageDataVO> messages) {
		canLoad = messages.size() == PAGE_SIZE;
		if (startline > 1) {
			MsgNotifyListAdapter shown = (MsgNotifyListAdapter) listView.getAdapter();
			int from = shown.getData().size();
			shown.getData().addAll(messages);
			shown.notifyItemRangeInserted(from, messages.size());
			return;
		}
		MsgNotifyListAdapter adapter = new MsgNotifyListAdapter(R.layout.item_msg_notify, messages, group.getGrouptype());
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter a, View view, int position) {
				openMessage(messages.get(position));
			}
		});
		show(adapter, messages.isEmpty());
	}

	/** The opened message's text; its row shows it read. */
	private void showOpened(List<MessageDataVO> list) {
		MessageDataVO message = opening;
		opening = null;
		MessageDataVO read = list.isEmpty() ? message : list.get(0);
		message.setRead(true);
		listView.getAdapter().notifyDataSetChanged();
		new AlertDialog.Builder(this).setTitle(read.getMsgtheme())
				.setMessage(getString(R.string.msgcenter_from, read.getMsgsendperson(), read.getMsgsendtime())
						+ "\n\n" + read.getMsgsummary())
				.setPositiveButton(R.string.msgcenter_close, null).show();
	}

	private void showCustomers(MajorObjectList list) {
		MessageCusLostListAdapter adapter = new MessageCusLostListAdapter(R.layout.item_msg_cuslost,
				list.getMajorObjectVOList());
		show(adapter, list.getMajorObjectVOList().isEmpty());
	}

	private void show(RecyclerView.Adapter<?> adapter, boolean empty) {
		listView.setAdapter(adapter);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	/** The group a message is in: its "grouptype" param. */
	private static String groupType(MessageDataVO m) {
		if (m.getTypeMap() != null) {
			for (Map<String, String> p : m.getTypeMap()) {
				if ("grouptype".equals(p.get("paramid"))) {
					return p.get("paramvalue");
				}
			}
		}
		return "";
	}

	private static ArrayList<ParamItem> paramItems(MessageDataVO m) {
		ArrayList<ParamItem> items = new ArrayList<ParamItem>();
		if (m.getTypeMap() != null) {
			for (Map<String, String> p : m.getTypeMap()) {
				ParamItem item = new ParamItem();
				item.setAttributes(p);
				items.add(item);
			}
		}
		return items;
	}

	private String groupName(String type) {
		if (TextUtils.equals(type, "Notifycation")) {
			return getString(R.string.msgcenter_group_notice);
		} else if (TextUtils.equals(type, "inbox")) {
			return getString(R.string.msgcenter_group_inbox);
		} else if (TextUtils.equals(type, "outbox")) {
			return getString(R.string.msgcenter_group_outbox);
		} else if (TextUtils.equals(type, LOST_CUSTOMER)) {
			return getString(R.string.msgcenter_group_lost);
		}
		return getString(R.string.msgcenter_group_other);
	}
}
