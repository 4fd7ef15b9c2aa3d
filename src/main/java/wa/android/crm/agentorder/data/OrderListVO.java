/*
 * The result of an order-list query: a status flag, a description, the parsed orders and the raw
 * parameter items. setAttribute turns each map under "orderobject" into an OrderObjectVO and keeps
 * the "paramitem" list as plain maps.
 */
package wa.android.crm.agentorder.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ValueObject;

public class OrderListVO extends ValueObject{
	private String flag = null;
	private String des = null;
	private List<OrderObjectVO> orderlist = null;
	private List<Map<String, Object>> paramItemList;

	/**
	 * flag and des start as empty strings rather than null, so they can be compared without null
	 * checks until a setter changes them.
	 */
	public OrderListVO() {
		flag = "";
		des = "";
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public List<OrderObjectVO> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(List<OrderObjectVO> orderlist) {
		this.orderlist = orderlist;
	}

	public List<Map<String, Object>> getParamItemList() {
		return paramItemList;
	}

	public void setParamItemList(List<Map<String, Object>> paramItemList) {
		this.paramItemList = paramItemList;
	}

	/**
	 * orderlist is always replaced by a new list, so a missing "orderobject" key leaves it empty
	 * rather than null. An entry whose parsing throws is logged and left out, so three maps with
	 * one bad entry give two orders. The "paramitem" key is read only when "orderobject" is
	 * present.
	 */
	public void setAttribute(Map mapvalue) {
		List<HashMap> list =  (List<HashMap>) mapvalue
				.get("orderobject");
		orderlist = new ArrayList<OrderObjectVO>();
		if (list != null) {

			for (HashMap i : list) {
				OrderObjectVO orderObjectVO = new OrderObjectVO();	
				try {
					orderObjectVO.setAttribute(i);
					orderlist.add(orderObjectVO);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
				// The list is stored by reference, so later changes to the parsed map's list show
				// up here; a null value keeps the previous list.
				List<Map<String, Object>> paramList = (List<Map<String, Object>>) mapvalue
						.get("paramitem");
				if (paramList != null)
					this.paramItemList = paramList;
		}
	}

}
