package wa.android.libs.commonform.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.R;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ChildNodeListVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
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
public class TreeReferValuesActivity extends SerarchListActivity {

	public static final int RESULT_PICKED = 3;
	private static final int PAGE_SIZE = 25;

	private String referto;
	private String orgid;
	private List<RelateFomula> relateFilter;
	private final List<TreeNodeVO> nodes = new ArrayList<TreeNodeVO>();
	/** The nodes opened, from the top; empty while the top nodes show. */
	private final List<TreeNodeVO> path = new ArrayList<TreeNodeVO>();
	private NodeAdapter adapter;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cf_activity_referlist);
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Map<String, Object> map = msg.obj instanceof Map ? (Map<String, Object>) msg.obj : null;
				switch (msg.what) {
				case 0:
					updateList(map);
					break;
				case 4: {
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map.get("exception");
					if (ex != null && !ex.getMessageList().isEmpty()) {
						toastMsg(ex.getMessageList().get(0));
					}
					break;
				}
				case 5: {
					ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) map.get("flagexception");
					if (ex != null && !ex.getFlagmessageList().isEmpty()) {
						toastMsg(ex.getFlagmessageList().get(0));
					}
					break;
				}
				case -10:
					toastMsg(R.string.net_error);
					if (nodes.isEmpty()) {
						showNoDataView();
					}
					break;
				default:
					break;
				}
				progress.dismiss();
				staffListView.onRefreshComplete();
			}
		};
		initView();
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
		titleview.setText(getString(R.string.choose) + (itemname == null ? "" : itemname));
		searchEditText.setHint(R.string.searchHint);
		storyKey = "treerefer" + (referto == null ? "" : referto).hashCode();
		histryListView.initData(storyKey);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		adapter = new NodeAdapter(this, nodes);
		staffListView.setAdapter(adapter);
		staffListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				up = false;
				pageCount = 1;
				reload();
			}

			@Override
			public void onDownRefresh() {
				if (path.isEmpty() && condition.length() == 0) {
					// The top nodes come in one reply.
					staffListView.onRefreshComplete();
					staffListView.setCanLoad(false);
					return;
				}
				up = true;
				requestChildren(pageCount * PAGE_SIZE + 1);
				pageCount++;
			}
		});
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
		if (path.isEmpty() && condition.length() == 0) {
			new TreeReferValuesRequester(this, handler).getParentTreeValues(orgid, referto, relateFilter, new ArrayList<ParamItem>());
		} else {
			requestChildren(1);
		}
	}

	private void requestChildren(int startline) {
		TreeNodeVO parent = path.isEmpty() ? null : path.get(path.size() - 1);
		new TreeReferValuesRequester(this, handler).getChildTreeValues(orgid, referto, condition,
				String.valueOf(startline), parent == null ? "" : parent.getId(), parent == null ? "0"
						: parent.getDepth(), new ArrayList<ParamItem>());
	}

	/** Shows the children of node. */
	private void open(TreeNodeVO node) {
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

	private void updateList(Map<String, Object> map) {
		List<TreeNodeVO> page = null;
		if (map != null && map.get("pnodes") != null) {
			page = ((TreeParentNodeListVO) map.get("pnodes")).getNodes();
		} else if (map != null && map.get("childnodes") != null) {
			page = ((ChildNodeListVO) map.get("childnodes")).getNodes();
		}
		if (page == null || page.isEmpty()) {
			if (up) {
				toastMsg(R.string.no_more_data);
				staffListView.setCanLoad(false);
			} else {
				nodes.clear();
				adapter.notifyDataSetChanged();
				showNoDataView();
			}
			return;
		}
		if (!up) {
			nodes.clear();
		}
		nodes.addAll(page);
		adapter.notifyDataSetChanged();
		staffListView.setCanLoad(map.get("childnodes") != null && page.size() >= PAGE_SIZE);
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
	}

	private void pick(TreeNodeVO node) {
		ArchiveVO archive = new ArchiveVO();
		archive.setId(node.getId());
		archive.setName(node.getName());
		archive.setReferto(referto);
		archive.setIsSelected(true);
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
			titleview.setText(path.isEmpty() ? getString(R.string.choose) + (itemname == null ? "" : itemname)
					: path.get(path.size() - 1).getName());
			progress.show();
			reload();
			return;
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	/** The rows: the node's name, and "下级" under nodes that have children. */
	private static class NodeAdapter extends BaseAdapter {
		private final Context context;
		private final List<TreeNodeVO> list;

		NodeAdapter(Context context, List<TreeNodeVO> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckRowView row = convertView instanceof CheckRowView ? (CheckRowView) convertView : new CheckRowView(
					context);
			row.setCheckVisible(false);
			TreeNodeVO node = list.get(position);
			row.setTexts(node.getName(), node.isLeaf() ? null : context.getString(R.string.tree_refer_children));
			return row;
		}
	}
}
