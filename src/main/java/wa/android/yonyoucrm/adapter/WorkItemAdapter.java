/*
 * Orders and renders the buttons of one visit for its row grid. For regular visits, the
 * constructor sorts WorkItemVOs into fixed buttons, the CustomerDetail/BusinessDetail pair and the
 * rest, and fills an always-shown extendList and a hideList. handleList then rebuilds the public
 * list as extendList, a synthetic "extend" toggle, and hideList only when isExtend is true. Assist
 * visits show every work item and action in input order with no toggle. getView draws each entry
 * as a text cell with alternating backgrounds and a clipped, wrapped label.
 */
package wa.android.yonyoucrm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.crm.agentorder.data.ActionVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.WorkItemVO;

public class WorkItemAdapter extends BaseAdapter {

	/**
	 * Backing list for the grid. handleList clears and refills it in place, so holders of the
	 * reference see each rebuild.
	 */
	public List<Object> list = new ArrayList<Object>();// 集合存放总的可显示的

	public boolean isExtend = false;// isExtend 是否需要展开
	private Context context;
	private Boolean assistflag;
	private HashMap<Integer, Object> allMap = new HashMap<Integer, Object>();
	private ArrayList<Object> extendList = new ArrayList<Object>();// 显示的集合
	private ArrayList<Object> hideList = new ArrayList<Object>();// 隐藏的集合
	private Map<String, WorkItemVO> map = new HashMap<String, WorkItemVO>();// 放那些必显示的按钮
	private List<WorkItemVO> otherWorkItem = new ArrayList<WorkItemVO>();// 放其他的按钮
	
	private List<WorkItemVO> cusAndbsWorkItem = new ArrayList<WorkItemVO>();

	public WorkItemAdapter(Context context, List<Object> list,
			Boolean assistflag) {
		this.context = context;
		this.assistflag = assistflag;
		// assistflag is unboxed here, so a null value throws.
		if (!assistflag) {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj instanceof WorkItemVO) {
					WorkItemVO wv = (WorkItemVO) obj;
					String k = wv.getItemtype();
					if ("Contact".equals(k)
							|| "CustomerEquipment".equals(k)
							|| "BNSOportunity".equals(k)
							|| "CompeteOrder".equals(k)
							|| "Signin".equals(k)
							|| "VisitAction".equals(k)) {
						map.put(k, wv);
					} else if ("CustomerDetail".equals(k)
							|| "BusinessDetail".equals(k)) {
						cusAndbsWorkItem.add(wv);
					} else {
						otherWorkItem.add(wv);
					}
				}
			}
			// 必显示的按钮加进去
			addBaseWorkItem(map.get("Contact"));
			addBaseWorkItem(map.get("CustomerEquipment"));
			addBaseWorkItem(map.get("BNSOportunity"));
			addBaseWorkItem(map.get("CompeteOrder"));
			// Unlike the four above, Signin and VisitAction are appended even when map.get returns
			// null. A null entry fails both instanceof checks in getView and renders as an empty
			// cell.
			extendList.add(map.get("Signin"));
			extendList.add(map.get("VisitAction"));
			// 日程操作按钮 (ActionVO) always show, after the fixed items.
			for (Object obj : list) {
				if (obj instanceof ActionVO) {
					extendList.add(obj);
				}
			}
			// Hidden items follow any collected fixed items: other work items first, then the
			// detail items.
			hideList.addAll(otherWorkItem);
			hideList.addAll(cusAndbsWorkItem);
			handleList();
		} else {// 为协访的时候
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj instanceof WorkItemVO || obj instanceof ActionVO) {
					extendList.add(obj);
				}
			}
			this.list.addAll(extendList);
		}
	}

	public Boolean getAssistflag() {
		return assistflag;
	}

	public void setAssistflag(Boolean assistflag) {
		this.assistflag = assistflag;
	}

	public List<Object> getList() {
		return list;
	}

	public void setList(List<Object> list) {
		this.list = list;
	}

	/**
	 * 添加必显示的按钮，iscollect为1时放入隐藏的集合
	 * 
	 * @param workItemVO
	 */
	private void addBaseWorkItem(WorkItemVO workItemVO) {
		List<ParamItem> parm;
		if (workItemVO != null) {
			parm = workItemVO.getParamitemlist();
			if (parm != null) {
				String iscollect = "";
				for (ParamItem item : parm) {
					if (item.getParamid() != null
							&& "iscollect".equals(item.getParamid())) {
						iscollect = item.getParamvalue();
						break;
					}
				}
				if ("1".equals(iscollect)) {
					hideList.add(workItemVO);
				} else {
					extendList.add(workItemVO);
				}
			} else {
				extendList.add(workItemVO);
			}
		}
	}

	/**
	 * Must be rerun after changing isExtend. For example, 3 visible and 2 hidden items give 4
	 * entries collapsed and 6 expanded, with the toggle always at index 3.
	 */
	public void handleList() {
		list.clear();
		if (assistflag) {
			list.addAll(extendList);
		} else {
			// 无论是否展开都添加
			WorkItemVO v = new WorkItemVO();// 展开按钮
			if (isExtend) {
				v.setItemname("收起");
			} else {
				v.setItemname("更多");
			}
			v.setItemcode("extend");
			v.setItemtype("extend");
			v.setStatus("1");
			list.addAll(extendList);// 显示的集合加进去
			list.add(v);// 展开按钮
			if (isExtend) {// 如果展开显示else隐藏
				list.addAll(hideList);
			}
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are not recycled; a cell is inflated on every call.
		View view = View.inflate(context, R.layout.wrokitem_item, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		int lightColor = R.drawable.list_btn_sel_bg1;
		int darkColor = R.drawable.list_btn_sel_bg2;
		try {
			if (list.get(position) instanceof WorkItemVO) {
				String name = ((WorkItemVO) list.get(position)).getItemname();
				String status = ((WorkItemVO) list.get(position)).getStatus();
				// Status "0" or "2" greys the cell. Other statuses alternate two backgrounds by
				// position parity.
				if ("0".equals(status) || "2".equals(status)) {// 是否被置灰
					text.setBackgroundResource(R.drawable.list_btn_norm_bg);
					text.setTextColor(Color.rgb(102, 102, 102));
				} else {
					int lightOrDark = position % 2;
					text.setBackgroundResource(lightOrDark != 0 ? darkColor
							: lightColor);
					text.setTextColor(Color.WHITE);
				}
				if ("extend"
						.equals(((WorkItemVO) getItem(position)).getItemcode())) {
					text.setBackgroundResource(R.drawable.list_btn_sel_bg3);
					text.setTypeface(Typeface.DEFAULT_BOLD);
				}
				// Labels are cut to 5 characters and, when longer than 3, split after the second.
				// A 5-character label becomes 2 characters, a newline, then 3.
				if (name.length() > 5)
					name = name.substring(0, 5);
				StringBuffer buffer = new StringBuffer(name);
				if (name.length() > 3)
					name = buffer.insert(2, "\n").toString();
				text.setText(name);
			} else if (list.get(position) instanceof ActionVO) {
				String temp = ((ActionVO) list.get(position)).getActionname();
				text.setBackgroundResource(position % 2 == 0 ? lightColor
						: darkColor);
				text.setTextColor(Color.WHITE);
				if (temp.length() > 5)
					temp = temp.substring(0, 5);
				StringBuffer buffer = new StringBuffer(temp);
				if (temp.length() > 3)
					temp = buffer.insert(2, "\n").toString();
				text.setText(temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.list.remove(position);
			this.notifyDataSetChanged();
		}
		return view;
	}

}
