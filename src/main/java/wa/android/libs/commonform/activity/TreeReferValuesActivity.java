/*
 * Runs a picker for a tree-shaped refer on top of PickerListActivity. path records the nodes
 * opened so far. reload checks path and the search condition to choose between fetching the top
 * nodes and fetching the children of the last opened node. Replies arrive in onReply, which fills
 * nodes through showPage. Taps, long presses and back move down the tree, pick a node or move up.
 * A pick builds an ArchiveVO and finishes with RESULT_PICKED. Because the listeners and the
 * requests share nodes, path, pageCount and up, every move goes through reload, which resets
 * paging to the first page.
 */
package wa.android.libs.commonform.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.commonform.activity.PickerListActivity;
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.adapter.CheckRowListAdapter;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ChildNodeListVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.RelateFomula;
import wa.android.libs.commonform.data.TreeNodeVO;
import wa.android.libs.commonform.data.TreeParentNodeListVO;
import wa.android.libs.commonform.dataprovider.TreeReferValuesRequester;
import wa.android.libs.commonform.view.CheckRowView;
import wa.android.libs.listview.WALoadListView;

/**
 * The picker of a tree-shaped refer: it opens on the top nodes (getParentTreeValues); tapping a
 * node with children opens them (getChildTreeValues, 25 a page), tapping a leaf or long-pressing
 * any node picks it, and back goes up a level. A pick returns result 3 with "refervalue"
 * (ArchiveVO) as the flat refer picker does.
 */
public class TreeReferValuesActivity extends PickerListActivity {

	public static final int RESULT_PICKED = 3;
	private static final int PAGE_SIZE = 25;

	private String referto;
	private String orgid;
	private List<RelateFomula> relateFilter;
	/**
	 * The rows on screen. The adapter holds this same list object, so showPage refilling it
	 * changes what the adapter shows.
	 */
	private final List<TreeNodeVO> nodes = new ArrayList<TreeNodeVO>();
	/** The nodes opened, from the top; empty while the top nodes show. */
	private final List<TreeNodeVO> path = new ArrayList<TreeNodeVO>();
	private NodeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		referto = intent.getStringExtra("referto");
		orgid = intent.getStringExtra("orgid");
		String itemname = intent.getStringExtra("itemname");
		Object filter = intent.getSerializableExtra("relatefilter");
		if (filter instanceof List) {
			relateFilter = (List<RelateFomula>) filter;
		}
		// The third argument is "treerefer" followed by the hash of referto, so each refer gets
		// its own key; a missing referto counts as an empty string.
		setUp(getString(R.string.choose) + (itemname == null ? "" : itemname), R.string.searchHint, "treerefer"
				+ (referto == null ? "" : referto).hashCode());
		adapter = new NodeAdapter(this, nodes);
		staffListView.setAdapter(adapter);
		staffListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				// Pulling down restarts the current level at page 1.
				up = false;
				pageCount = 1;
				reload();
			}

			@Override
			public void onDownRefresh() {
				// The top level without a search is never paged, so the load-more footer is closed
				// at once.
				if (path.isEmpty() && condition.length() == 0) {
					// The top nodes come in one reply.
					staffListView.onRefreshComplete();
					staffListView.setCanLoad(false);
					return;
				}
				up = true;
				requestChildren(pageCount * PAGE_SIZE + 1);
			}
		});
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is the adapter position (see CheckRowListAdapter.getItemId), so it
				// indexes nodes directly; any id outside that range is ignored.
				if (id < 0 || id >= nodes.size()) {
					return;
				}
				TreeNodeVO node = nodes.get((int) id);
				if (node.isLeaf()) {
					pick(node);
				} else {
					open(node);
				}
			}
		});
		staffListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (id < 0 || id >= nodes.size()) {
					return false;
				}
				// A long press picks any node, including one that has children. Returning true
				// consumes the press, so no click follows.
				pick(nodes.get((int) id));
				return true;
			}
		});
		progress.show();
		reload();
	}

	/** The current level again from its first line: the top nodes, or the open node's children. */
	private void reload() {
		up = false;
		pageCount = 1;
		// A search turns the top level into a paged child request with an empty parent id and
		// depth "0"; only the top level without a condition uses getParentTreeValues.
		if (path.isEmpty() && condition.length() == 0) {
			new TreeReferValuesRequester(this, handler).getParentTreeValues(orgid, referto, relateFilter, new ArrayList<ParamItem>());
		} else {
			requestChildren(1);
		}
	}

	private void requestChildren(int startline) {
		// The parent is the last opened node. With path empty, which happens here only during a
		// search, the parent id is "" and the depth is "0".
		TreeNodeVO parent = path.isEmpty() ? null : path.get(path.size() - 1);
		new TreeReferValuesRequester(this, handler).getChildTreeValues(orgid, referto, condition,
				String.valueOf(startline), parent == null ? "" : parent.getId(), parent == null ? "0"
						: parent.getDepth(), new ArrayList<ParamItem>());
	}

	/** Shows the children of node. */
	private void open(TreeNodeVO node) {
		// The node is pushed before reload so the request asks for its children, and the title
		// shows the node's name.
		path.add(node);
		titleview.setText(node.getName());
		progress.show();
		reload();
	}

	@Override
	protected void searchOnKeyListener() {
		super.searchOnKeyListener();
		progress.show();
		reload();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onReply(Message msg) {
		// Only replies whose what is 0 fill the list; any other code is ignored here.
		if (msg.what != 0) {
			return;
		}
		Map<String, Object> map = msg.obj instanceof Map ? (Map<String, Object>) msg.obj : null;
		List<TreeNodeVO> page = null;
		if (map != null && map.get("pnodes") != null) {
			page = ((TreeParentNodeListVO) map.get("pnodes")).getNodes();
		} else if (map != null && map.get("childnodes") != null) {
			page = ((ChildNodeListVO) map.get("childnodes")).getNodes();
		}
		// More can load only when a child page came back full: 25 or more nodes. A shorter page,
		// or a top-level reply, ends paging.
		showPage(nodes, page, adapter, map != null && map.get("childnodes") != null && page.size() >= PAGE_SIZE);
	}

	@Override
	protected void onFailed(int what) {
		// A transport failure (-10) with nothing on screen shows the no-data view; any other
		// failure changes nothing here.
		if (what == -10 && nodes.isEmpty()) {
			showNoDataView();
		}
	}

	private void pick(TreeNodeVO node) {
		ArchiveVO archive = new ArchiveVO();
		archive.setId(node.getId());
		archive.setName(node.getName());
		archive.setReferto(referto);
		archive.setIsSelected(true);
		// The result reuses the intent that started the screen, so the caller gets its own extras
		// back along with "refervalue".
		Intent intent = getIntent();
		intent.putExtra("refervalue", archive);
		setResult(RESULT_PICKED, intent);
		finish();
	}

	/** Goes up one level; from the top nodes it closes without a pick. */
	@Override
	public void onBackPressed() {
		if (!path.isEmpty()) {
			path.remove(path.size() - 1);
			String itemname = getIntent().getStringExtra("itemname");
			// Back at the top level the title becomes the choose text again; otherwise it shows
			// the name of the node that is now open.
			titleview.setText(path.isEmpty() ? getString(R.string.choose) + (itemname == null ? "" : itemname)
					: path.get(path.size() - 1).getName());
			progress.show();
			reload();
			return;
		}
		// Only when no node is open does back close the picker, with no result set.
		super.onBackPressed();
	}

	/** The rows: the node's name, and "下级" under nodes that have children. */
	private static class NodeAdapter extends CheckRowListAdapter<TreeNodeVO> {

		NodeAdapter(Context context, List<TreeNodeVO> list) {
			super(context, list);
		}

		@Override
		protected void bind(CheckRowView row, TreeNodeVO node) {
			// The tick box is hidden because tree rows are picked by tap or long press, never by
			// ticking.
			row.setCheckVisible(false);
			// Leaves get no second text.
			row.setTexts(node.getName(), node.isLeaf() ? null : row.getContext().getString(
					R.string.tree_refer_children));
		}
	}
}
