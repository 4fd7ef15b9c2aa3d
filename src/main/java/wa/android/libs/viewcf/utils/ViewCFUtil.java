/*
 * Turns a parsed form (ShowFormDataVO) into Android views. The first header becomes titled groups
 * of name/value rows. Each body becomes groups of either name/value rows or numbered, tappable
 * summary rows, and all of them go into a WAPanelView inside the caller's container.
 * processItemTypeB styles each name/value row by the mode of its second item and registers the
 * row's items with an OnItemClickListener, which keeps a view-to-items map and hands the tapped
 * row's items to onClick. Body summary rows pass their child rows to a ChildOnClickListener
 * instead.
 */
package wa.android.libs.viewcf.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.libs.commonform.R;
import wa.android.crm.commonform.data.Body;
import wa.android.crm.commonform.data.ChildRowVO;
import wa.android.crm.commonform.data.Group;
import wa.android.crm.commonform.data.HeaderVO;
import wa.android.crm.commonform.data.ItemVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.crm.commonform.data.RowVO;
import wa.android.crm.commonform.data.ShowFormDataVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.commonform.view.NameValueView;
import wa.android.libs.commonform.view.WARow4ItemWithArrow;
import wa.android.libs.commonform.view.WARow4ItemWithArrowAndLineNumber;
import wa.android.libs.groupview.OnIconClickedActions;
import wa.android.libs.groupview.WAGroupView;
import wa.android.libs.groupview.WAPanelView;
import wa.android.libs.row4itemview.WARow4Item;
import wa.android.libs.viewcf.activity.EquipmentDetailActivity;

public class ViewCFUtil {

	/**
	 * Private so the class is never instantiated; every helper here is static.
	 */
	private ViewCFUtil() {
		
	}
	/**
	 * Replaces the content of detailScrollView with a fresh panel. The context must be a
	 * BaseActivity, because blank spacer views are added through that cast after the header groups
	 * and after every body group. Only the first HeaderVO in the list is rendered.
	 */
	public static void createAllBy(Context context, ShowFormDataVO data, ViewGroup detailScrollView,OnItemClickListener headListener, ChildOnClickListener bodyliClickListener) {
		// Clearing first means that calling again with new data replaces the previous panel rather
		// than stacking a second one.
		if (detailScrollView.getChildCount()!=0) {
			detailScrollView.removeAllViews();
		}
		WAPanelView detailView = new WAPanelView(context);
		List<HeaderVO> headers = data.getHeader();
		ArrayList<WAGroupView> processHeader;
		if(headers!=null&&!headers.isEmpty()){
			// processHeader returns null when the header or its group list is null, hence the null
			// check below.
			processHeader = processHeader(context, headers.get(0), headListener);
			if (processHeader != null)
				for (WAGroupView header : processHeader)
					detailView.addGroup(header);
			((BaseActivity) context).addBlankView(detailView);
		}
		List<Body> bodis = data.getBodylist();
		if(bodis!=null&&!bodis.isEmpty()){
			for (Body body : bodis) {
				if(body != null)
				{
					// The form-level style decides, for each body, whether rows are shown as brief
					// summaries or as name/value lists; see processBody.
					processHeader = processBody(context, body, data.getStyle(), bodyliClickListener);
					for (WAGroupView header : processHeader)
					{
						detailView.addGroup(header);
						((BaseActivity) context).addBlankView(detailView);
					}
				}
			}
		}
		detailScrollView.addView(detailView);
	}
	/**
	 * Same layout as the other overload, but into a panel the caller supplies, with no spacer
	 * views and no BaseActivity cast. Groups are appended after whatever that panel already holds.
	 */
	public static void createAllBy(Context context, ShowFormDataVO data, ViewGroup detailScrollView,OnItemClickListener headListener, ChildOnClickListener bodyliClickListener,WAPanelView detailView) {
		if (detailScrollView.getChildCount()!=0) {
			detailScrollView.removeAllViews();
		}
		List<HeaderVO> headers = data.getHeader();
		ArrayList<WAGroupView> processHeader;
		if(headers!=null&&!headers.isEmpty()){
			processHeader = processHeader(context, headers.get(0), headListener);
			if (processHeader != null)
				for (WAGroupView header : processHeader)
					detailView.addGroup(header);
		}
		List<Body> bodis = data.getBodylist();
		if(bodis!=null&&!bodis.isEmpty()){
			for (Body body : bodis) {
				if(body != null)
				{
					processHeader = processBody(context, body, data.getStyle(), bodyliClickListener);
					for (WAGroupView header : processHeader)
					{
						detailView.addGroup(header);
					}
				}
			}
		}
		detailScrollView.addView(detailView);
	}
	
	/**
	 * Builds one group for each body row that has a non-null child list, so the result may hold
	 * fewer groups than there are rows. Only the group made from row index 0 gets the detail
	 * title, and its count is the full row count.
	 */
	public static ArrayList<WAGroupView> processBody(Context context, Body body, String style, ChildOnClickListener l)
	{
		List<RowVO> listrow = body.getBody();
		ArrayList<WAGroupView> result = new ArrayList<WAGroupView>();
		
		if (listrow != null) {
			// At 50 rows or more a toast is shown, and the loop below stops after index 49. So 70
			// rows give a toast, at most 50 groups and a title showing 70.
			if(listrow.size() >= 50){
				Toast.makeText(context, context.getResources().getString(
						R.string.moretoPC), Toast.LENGTH_SHORT)
						.show();
			}
			// The ternary binds after the ||, so rows are brief unless the style is "1", or the
			// style is "3" with fewer than 3 rows. For example, style "3" with 2 rows gives
			// name/value lists, and with 5 rows gives numbered summary rows. A null style gives
			// brief rows.
			boolean isBrief = "1".equals(style)
					|| ("3".equals(style) && listrow.size() < 3) ? false : true;
			for (int i = 0; i < listrow.size() && i != 50; i++) {
				RowVO rowvo = listrow.get(i);
				List<ChildRowVO> childs = rowvo.getChild();
				if (childs != null) {
					WAGroupView groupview = new WAGroupView(context);
					if (i == 0) {
						setHeaderGroupViewTitle(
								context,
								context.getString(R.string.detail) + "("
										+ listrow.size() + ")", groupview);
					}
					if (isBrief) {
						//用新的看的行
						processNewRowStyle(groupview, rowvo, context, i, l);
					} else {
						// Non-brief mode shows every child row as its own name/value line. Passing
						// null makes processItemTypeB create its own click listener for each line.
						for (final ChildRowVO child : childs) {
							NameValueView childview = new NameValueView(context);
							// An exception from a malformed child, such as one with fewer than two
							// items, is printed and the unfilled row is still added.
							try {
								processItemTypeB(childview, child.getItem(), null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							groupview.addRow(childview);
						}
					}
					result.add(groupview);
				}
			}
		}
		return result;
		
	}
	/**
	 * Flattens every item with a non-null id, in groups that have an id, into a map from id to
	 * first value. Returns null for a null header or a null group list, and an empty map when
	 * nothing matches. A repeated id keeps the later item's value.
	 */
	public static HashMap<String, String> getKVfromHeader(HeaderVO header)
	{
		if(header == null)
			return null;
		List<Group> listgroup = header.getListgroup();
		HashMap<String, String> result = new HashMap<String, String>();
		if (listgroup != null) {
			for (Group group : listgroup) {
				if (group.getGroupid() != null) {
					List<RowVO> listrow = group.getRow();
					if (listrow != null && listrow.size() > 0) {
						for (RowVO row : listrow) {
							List<ItemVO> itemlist = row.getItem();
							for (ItemVO item : itemlist) {
								if (item.getId() != null) {
									result.put(item.getId(), item.getValue().get(0));
								}
							}
						}
					}
				}
			}
		} else {
			return null;
		}
		return result;
		
	}
	/**
	 * Makes one WAGroupView per group with a non-null id, titled with the group name and holding
	 * one name/value row per RowVO, in order. Returns null when the header or its group list is
	 * null, and an empty list when no group has an id.
	 */
	public static ArrayList<WAGroupView> processHeader(Context context, HeaderVO header, OnItemClickListener l) {
		if (header == null)
			return null;
		List<Group> listgroup = header.getListgroup();
		ArrayList<WAGroupView> result = new ArrayList<WAGroupView>();
		if (listgroup != null) {
			for (Group group : listgroup) {
				if (group.getGroupid() != null) {
					WAGroupView groupview = new WAGroupView(context);
					setHeaderGroupViewTitle(context, group.getGroupname(), groupview);
					List<RowVO> listrow = group.getRow();
					if (listrow != null && listrow.size() > 0){
						for (RowVO row : listrow) {
							NameValueView rowview = new NameValueView(context);
							processItemType(rowview, row, l);
							groupview.addRow(rowview);
						}
					}
					result.add(groupview);
				}
			}
		} else {
			return null;
		}
		return result;
	}

	@Deprecated
	public static void processBody2RowStyle(final Context context, final WAGroupView groupview, String rowStyle,
			final RowVO rowvo, final ChildOnClickListener l) {
		
		// rowStyle "1" to "6" chooses which leading items fill the four slots of the left view.
		// For example, "3" puts item 0 in slot one and item 1 in slot three, and "6" fills all
		// four slots from items 0 to 3. Any other non-null style leaves the row unfilled, but it
		// is still clickable and still added.
		if (rowStyle != null) {
			WARow4ItemWithArrow childview = new WARow4ItemWithArrow(context);
			WARow4Item leftView = childview.getLeftView();
			if (rowStyle != null && "1".equals(rowStyle)) {
				leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0),null,null,null);
			} else if (rowStyle != null && "2".equals(rowStyle)) {
				leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0),(String)rowvo.getItem().get(1).getValue().get(0),null,null);
			} else if (rowStyle != null && "3".equals(rowStyle)) {
				leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0),null,(String)rowvo.getItem().get(1).getValue().get(0),null);
			} else if (rowStyle != null && "4".equals(rowStyle)) {
				leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0),(String)rowvo.getItem().get(1).getValue().get(0),(String)rowvo.getItem().get(2).getValue().get(0),null);
			} else if (rowStyle != null && "5".equals(rowStyle)) {
				leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0),null,(String)rowvo.getItem().get(1).getValue().get(0),(String)rowvo.getItem().get(2).getValue().get(0));
			} else if (rowStyle != null && "6".equals(rowStyle)) {
				leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0),(String)rowvo.getItem().get(1).getValue().get(0),(String)rowvo.getItem().get(2).getValue().get(0),(String)rowvo.getItem().get(3).getValue().get(0));
			}
			
			final List<ChildRowVO> childlist = rowvo.getChild();
			// The child list is captured when the row is built, so a tap reports the children the
			// row had when it was drawn.
			childview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					l.onChildClick(childlist);
				}
			});
			groupview.addRow(childview);
		}
	}// put the view into mainView
	
	/**
	 * Sets title margins of 8, 4, 16 and 0 dp, converted to pixels by screen density. At density
	 * 2.0 that is 16, 8, 32 and 0 px, with any fraction truncated by the int cast. The title
	 * view's layout params must be LinearLayout params, or the cast fails.
	 */
	private static void setHeaderGroupViewTitle(Context context, String group, WAGroupView groupview) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) groupview.getTitleView().getLayoutParams();
		lp.setMargins((int)(8*context.getResources().getDisplayMetrics().density), (int)(4*context.getResources().getDisplayMetrics().density), (int)(16*context.getResources().getDisplayMetrics().density), 0);
		groupview.setTitle(group);
	}

	/**
	 * Adds one numbered summary row. The first value of each item fills the row according to the
	 * row's own style number, and tapping the row passes its child list to l.
	 */
	public static void processNewRowStyle(WAGroupView groupview, final RowVO rowvo,
			Context context, int i, final ChildOnClickListener l) {

		List<String> bodyHeaderData = getListData(rowvo);
		WARow4ItemWithArrowAndLineNumber row = new WARow4ItemWithArrowAndLineNumber(context);
		String style = rowvo.getStyle();
		// An empty or null style falls back to "2". A non-numeric style makes parseInt throw.
		if (TextUtils.isEmpty(style)) {
			style = "2";
		}
		row.setValuesForStyle(Integer.parseInt(style), bodyHeaderData);
		final List<ChildRowVO> childlist = rowvo.getChild();
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				l.onChildClick(childlist);
			}
		});
		// Numbers are one-based: index 0 shows "1." and index 4 shows "5.".
		row.setNum(i + 1 + ".");
		groupview.addRow(row);
	}

	/**
	 * Collects the first value of each item, in order. An item with an empty value list makes
	 * get(0) throw.
	 */
	private static List<String> getListData(RowVO rowVO) {
		List<String> lStrings = new ArrayList<String>();
		for (int j = 0; j < rowVO.getItem().size(); j++) {
			lStrings.add((String) rowVO.getItem().get(j).getValue().get(0));
		}
		return lStrings;
	}
	
	/**
	 * A row with a null item list leaves the view unfilled and without a click listener.
	 */
	public static void processItemType(NameValueView view, RowVO row, OnItemClickListener l) {

		List<ItemVO> itemList = row.getItem();
		if(itemList!=null){
			processItemTypeB(view, itemList, l);
		}
	}

	/**
	 * Expects at least two items. Item 0's first value is the label, and item 1's mode and first
	 * value decide the shown text. Registering the items with l before setting the listener lets
	 * one listener serve many rows, looking up each row's items on tap.
	 */
	public static void processItemTypeB(final NameValueView view, List<ItemVO> listItem, OnItemClickListener l) {
		if(listItem!=null){
			if(l==null)
				l = new ItemOnClickListener();
			l.setItems(view, listItem);
			String type = listItem.get(1).getMode();
			String message = listItem.get(1).getValue().get(0);
			// The right icon appears only for the two labels that ItemOnClickListener routes to
			// the detail screen, and only when there is a value.
			if( ("客户设备".equals(listItem.get(0).getValue().get(0)) || "竞品品牌".equals(listItem.get(0).getValue().get(0))) && !"".equals(message)){
				view.getRightIconImageView().setVisibility(View.VISIBLE);
			}
			int color = Color.rgb(31, 0, 160);
			// Email, phone and link values are underlined in the same dark blue; the text itself
			// is unchanged.
			if ("email".equals(type)) {
				TextView t = view.getSizeTextView();
				t.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				t.setTextColor(color);
			} else if ("phone".equals(type)) {
				TextView t = view.getSizeTextView();
				t.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				t.setTextColor(color);
			} else if ("link".equals(type)) {
				TextView t = view.getSizeTextView();
				t.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				t.setTextColor(color);
			} else if ("percent".equals(type)) {
				// "12" becomes "12%", while an empty value stays empty with no sign.
				if (!TextUtils.isEmpty(message)) {

					message = message + "%";
				}
			} else if ("file".equals(type) || "filefield".equals(type)) {
				// File values hold parts joined by "+", and the first part is shown, so
				// "report.pdf+abc" shows "report.pdf". Picture values show the second part when
				// there is one, and the whole value otherwise.
				String[] values = message.split("\\+");
				if (values.length > 0) {
					message = values[0];
				}
				view.setVisibility(View.VISIBLE);
			} else if("pic".equals(type)){
				String[] values = message.split("\\+");
				if (values.length > 1) {
					message = values[1];
				}
				view.setVisibility(View.VISIBLE);
			}
			view.setValue((String) listItem.get(0).getValue().get(0), message);
			// Copied to a final local so the long-press dialog shows the text as displayed, after
			// the percent and split rules above.
			final String mess = message;
			view.setOnClickListener(l);
			// Empty text gets no long-press handler.
			if (message !=null && !"".equals(message)) {
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
						builder.setMessage(mess).show();
						return true;
					}
				});
			}
		}
	}

	
	//TODO value为null或者""时应该不添加监听?
	public static class ItemOnClickListener extends OnItemClickListener {

		@Override
		public final void onClick(View v, List<ItemVO> items) {
			
			// start reads the items field that OnItemClickListener.onClick fills just before this
			// call.
			start(v.getContext());
		}
		
		/**
		 * Any exception, for example from a row with fewer than two items or a null parameter
		 * list, is printed and the tap does nothing further.
		 */
		private void start(Context context) {
			try{
			String type0 = items.get(0).getMode();
			String type1 = items.get(1).getMode();
			// Item 1's mode wins; item 0's mode is used only when item 1's is null or empty.
			String type = (type1 == null || type1.equals("")) ? type0
					: type1;
			String value = (String) items.get(1).getValue().get(0);
			// For this label, a detail screen opens with the org id, a fixed function code and a
			// fixed subset of the item's parameters, in that order.
			if( "客户设备".equals(items.get(0).getValue().get(0))){
				ItemVO itemVO = items.get(1);
				List<ParamItem> paramItemList = itemVO.getParamitemlist();
				Intent i = new Intent();
				 i.setClass(context,EquipmentDetailActivity.class);
				 List<ParamItem> paramlist = new ArrayList<ParamItem>();
				List<ParamItem> paramlist1 = new ArrayList<ParamItem>();
				ParamItem param_org = new ParamItem();
				param_org.setId("orgid");
				param_org.setValue(Constants.getOrgId(context));
				paramlist1.add(param_org);

				
				ParamItem param_funcode = new ParamItem();
				param_funcode.setId("funcode");
				param_funcode.setValue("CA330018");
				paramlist1.add(param_funcode);
				
				// Only these four parameters are passed on. The primary key parameter goes as a
				// copy named "id", so the caller's item keeps its key for the next tap.
				for (ParamItem mParamItem : paramItemList) {
					if("pk_assetinfo".equals(mParamItem.getId())){
						ParamItem param_id = new ParamItem();
						param_id.setId("id");
						param_id.setValue(mParamItem.getValue());
						paramlist1.add(param_id);
					}else if("subbnstype".equals(mParamItem.getId())){
						paramlist1.add(mParamItem);
					}else if("winid".equals(mParamItem.getId())){
						paramlist1.add(mParamItem);
					}else if("type".equals(mParamItem.getId())){
						paramlist1.add(mParamItem);
					}
		        }
				
				i.putExtra("paramlist", (Serializable)paramlist1);
				i.putExtra("title", "设备信息");
				i.putExtra("type", "CustomerEquipment");
				context.startActivity(i);
			}else if("竞品品牌".equals(items.get(0).getValue().get(0))){
				ItemVO itemVO = items.get(1);
				List<ParamItem> paramItemList = itemVO.getParamitemlist();
				Intent i = new Intent();
				 i.setClass(context,EquipmentDetailActivity.class);
				 List<ParamItem> paramlist = new ArrayList<ParamItem>();
				List<ParamItem> paramlist1 = new ArrayList<ParamItem>();
				ParamItem param_org = new ParamItem();
				param_org.setId("orgid");
				param_org.setValue(Constants.getOrgId(context));
				paramlist1.add(param_org);

				ParamItem param_funcode = new ParamItem();
				param_funcode.setId("funcode");
				param_funcode.setValue("CA352001");
				paramlist1.add(param_funcode);
				
				for (ParamItem mParamItem : paramItemList) {
					if("pk_competitor".equals(mParamItem.getId())){
						ParamItem param_id = new ParamItem();
						param_id.setId("id");
						param_id.setValue(mParamItem.getValue());
						paramlist1.add(param_id);
					}else if("subbnstype".equals(mParamItem.getId())){
						paramlist1.add(mParamItem);
					}else if("winid".equals(mParamItem.getId())){
						paramlist1.add(mParamItem);
					}else if("type".equals(mParamItem.getId())){
						paramlist1.add(mParamItem);
					}
		        }
				
				i.putExtra("paramlist", (Serializable)paramlist1);
				i.putExtra("title", "竞品品牌");
				i.putExtra("type", "CompeteOrder");
				context.startActivity(i);
			}else{
				start(context, type, value);
			}
			}catch(Exception e) {

				e.printStackTrace();
			}
		}

		/**
		 * Returns without action for a null or empty value. type must be non-null, since equals is
		 * called on it. Modes other than link, email and phone do nothing here.
		 */
		protected void start(final Context context, String type, final String url) {
			Intent i = new Intent();
			i.putExtra("type", type);
			if (url == null || url.equals("")) {
				return;
			}
			if (type.equals("link")) {
				// Links are confirmed first: the dialog title shows the URL, and only the positive
				// button opens it.
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(url);
				builder.setPositiveButton("打开网址",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								// This names one specific browser activity explicitly. If that
								// activity is missing, the link goes to any browser instead.
								it.setClassName("com.android.browser",
										"com.android.browser.BrowserActivity");
								// NEW_TASK allows the start to succeed even when the context is
								// not an Activity.
								it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								try {
									context.startActivity(it);
								} catch (ActivityNotFoundException e) {
									it.setComponent(null);
									context.startActivity(it);
								}
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						});
				builder.create().show();
			} else if (type.equals("email")) {
				OnIconClickedActions.onMailIconClicked(context, url);
			} else if (type.equals("phone")) {
				OnIconClickedActions.onMobileIconClicked(context, url);
			}
		}
	}
	
	/**
	 * Adds attachment handling on top of the standard tap behaviour; subclasses supply
	 * onAttachClick.
	 */
	public static abstract class ItemWithAttachOnClickListener extends ItemOnClickListener {

		@Override
		protected final void start(Context context, String type, String value) {
			super.start(context, type, value);
			// For example, a "pic" value "a.jpg+b" calls onAttachClick with ["a.jpg", "b"]. A
			// value with no "+" yields one part and no callback. The parent start does nothing for
			// these modes, so this is their only action.
			if (("pic".equals(type) || "file".equals(type) || "filefield".equals(type)) && value != null) {
				String[] values = value.split("\\+");
				if (values.length > 1) {
					onAttachClick(type, values);
				}
			}
		}

		protected abstract void onAttachClick(String type, String[] values);
		
	}
	/**
	 * Base listener that maps each registered view to its items, so a single instance can be set
	 * on many rows.
	 */
	public static abstract class OnItemClickListener implements View.OnClickListener {
		private Map<View, List<ItemVO>> map = new HashMap<View, List<ItemVO>> ();
		/**
		 * Package-private and final, so only code in this package registers rows. A view
		 * registered again has its items replaced.
		 */
		final void setItems(View v, List<ItemVO> items) {
			map.put(v, items);
		}

		/**
		 * Final so subclasses cannot skip the lookup. A view that was never registered yields null
		 * items.
		 */
		@Override
		public final void onClick(View v) {
			this.items = map.get(v);
			this.onClick(v, this.items);
		}
		
		public abstract void onClick(View v,List<ItemVO> items);

		/**
		 * Holds the items of the most recent tap and is overwritten on each click, so subclasses
		 * should read it only during dispatch.
		 */
		protected List<ItemVO> items;
	}
	/**
	 * Receives the child rows behind a tapped summary row in a body group.
	 */
	public static interface ChildOnClickListener {
		
		void onChildClick(List<ChildRowVO> childList);
	}
	
	public static interface SpecialViewCreater {
		
		View createView(RowVO rowVO);
	}
}
