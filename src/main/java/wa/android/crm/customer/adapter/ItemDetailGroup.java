/*
 * Builds one vertical section of a customer detail screen: a small grey title, then rows for at
 * most the first three NoMajorVO entries, a "查看更多" row when there are more than three, or a "暂无数据"
 * placeholder when the list is null or empty. The type string picks the row builder, and each
 * builder fills its layout's text fields in order from the entry's item list, blanking fields that
 * have no item. Each row click reports type and the row's entry to the callback, and the "more"
 * row reports only type. Fields must be set before init() runs, because init() reads them all to
 * build the children.
 */
package wa.android.crm.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.crm.commonform.data.Item;
import wa.android.crm.commonform.data.NoMajorVO;
import wa.android.libs.commonform.data.ConfigureItem;
import wa.android.yonyoucrm.R;

/**
 * 客户模块在客户详情中点击某个模块显示详细列表
 *
 */
public class ItemDetailGroup extends LinearLayout{
	/**
	 * Text colour of the section title.
	 */
	private static final int COLOR_INDICATOR_COLOR = Color.rgb(0x66, 0x66, 0x66);

    private String type;
    private String title;
    private List<NoMajorVO> list;
    /**
     * Callback that receives both the "more" click and each row click.
     */
    private onViewClick event;
    
    /**
     * Converts dp to pixels by scaling with screen density and adding 0.5 before the int cast, so
     * the value rounds to the nearest pixel: 22 dp at density 2.75 gives 60.5, plus 0.5 is 61.0,
     * so the result is 61.
     */
    public int dip2px(Context context, float dpValue) {
		   float scale = context.getResources().getDisplayMetrics().density;
		   return (int) (dpValue * scale + 0.5f);
		}
    /**
     * Stores type, title, list and callback before init(), since init() builds the title, rows and
     * listeners from them.
     */
    public ItemDetailGroup(Context context, String type, String title,List<NoMajorVO> list, onViewClick viewClick) {
        super(context);
        this.event = viewClick;
        this.type = type;
        this.title = title;
        this.list = list;
        init();
    }

    /**
     * This and the two constructors after it leave type, title and list null, so init() adds an
     * empty title and the "暂无数据" placeholder.
     */
    public ItemDetailGroup(Context context) {
        super(context);
        init();
    }

    public ItemDetailGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemDetailGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Initialization */
    private void init() {
    	LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    	params.setMargins(0, 1, 0, 1);
    	this.setBackgroundColor(Color.TRANSPARENT);
    	this.setOrientation(LinearLayout.VERTICAL);
    	this.setLayoutParams(params);

    	// The title row is 22 dp tall and indented 16 dp from the left, with a 2 dp top margin.
    	LayoutParams params1 = new LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,dip2px(getContext(), 22));
    	params1.setMargins(dip2px(getContext(), 16), dip2px(getContext(), 2), 0, 0);
    	TextView titleText = new TextView(getContext());
    	titleText.setLayoutParams(params1);
    	titleText.setBackgroundColor(Color.TRANSPARENT);
    	titleText.setText(title);
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    	titleText.setGravity(Gravity.CENTER_VERTICAL);
    	titleText.setTextColor(COLOR_INDICATOR_COLOR);

    	// The "more" row is always built and given its listener, but it is only added to the
    	// section when the list holds more than three entries.
    	TextView more = new TextView(getContext());
    	LayoutParams params2 = new LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,dip2px(getContext(), 36));
    	more.setPadding(dip2px(getContext(), 16), 0, 0, 0);
    	more.setBackgroundColor(Color.WHITE);
    	more.setGravity(Gravity.CENTER_VERTICAL);
    	more.setTextColor(Color.rgb(102, 102, 102));
    	more.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
    	more.setLayoutParams(params2);
    	more.setText("查看更多");

    	this.addView(titleText);
    	View view = null;
    	if(list != null && list.size() > 0)
    	{

    		List<NoMajorVO> vos = null;
    		// subList is a view over the first three entries. With five entries, rows are built
    		// for indices 0 to 2, and the "more" row follows them.
    		if(list.size() > 3){
    			vos = list.subList(0, 3);
    		}else{
    			vos = list;
    		}
    		for (final NoMajorVO vo : vos) {
    			// Any type other than these three, including null, falls through to the generic
    			// four-field row.
    			if("BNSOportunity".equals(type)){
    				view = handleBNSItem(vo);
    			}else if("CustomerEquipment".equals(type)){
    				view = handleCustomerEquipmentListData(vo);
    			}else if("Receivables".equals(type)){//回款单
    				view = handleReceivablesListData(vo);
    			}else{
    				view = handleListData(vo);
    			}
    			this.addView(view);

			}
    		if(list.size() > 3){
    			this.addView(more);
    		}

    	}else{
    		TextView noData = new TextView(getContext());
    		LayoutParams p = new LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,dip2px(getContext(), 50));
    		noData.setLayoutParams(p);
    		noData.setText("暂无数据");
    		noData.setTextColor(Color.parseColor("#999999"));
    		noData.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
    		noData.setBackgroundColor(Color.parseColor("#ffffff"));
    		this.addView(noData);
    	}


    	more.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				event.onViewClick(type);
			}
		});
	}

    /**
     * Fills five fields in order from the entry's item list. A null item gives an empty field, and
     * a short list hits IndexOutOfBoundsException, which blanks the field. For example, three
     * items leave fields four and five empty.
     */
    private View handleCustomerEquipmentListData(final NoMajorVO vo){
    	ViewHolder holder = new ViewHolder();
		View view = View.inflate(getContext(), R.layout.objlist_five_item_customer, null);
		View line = view.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
		TextView textView1 = (TextView) view.findViewById(R.id.typevalue1);
		TextView textView2 = (TextView) view.findViewById(R.id.typevalue2);
		TextView textView3 = (TextView) view.findViewById(R.id.typevalue3);
		TextView textView4 = (TextView) view.findViewById(R.id.typevalue4);
		TextView textView5 = (TextView) view.findViewById(R.id.typevalue5);
		List<View> listview = new ArrayList<View>();
		listview.add(textView1);
		listview.add(textView2);
		listview.add(textView3);
		listview.add(textView4);
		listview.add(textView5);
		List<Item> listItem = vo.getItemlist();
		for (int i = 0; i < listview.size(); i++) {
			TextView text = (TextView) listview.get(i);
			try {
				Item item = listItem.get(i);
				if(i == 4){
					// Only the fifth field gets the "月(周期)" suffix, so a display value of 6 shows
					// as "6月(周期)". A null item still shows an empty string without the suffix.
					text.setText(item == null ? "" : item.getDisplayvalue()+"月(周期)");
				}else{
					text.setText(item == null ? "" : item.getDisplayvalue());
				}
			} catch (IndexOutOfBoundsException e) {
				text.setText("");
			}

		}
		view.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				event.onMainViewClickEvent(type, vo);
			}
		});
		return view;
    }

    /**
     * Same fill pattern as the equipment row, but with four fields and no suffix.
     */
    private View handleReceivablesListData(final NoMajorVO vo){//回款单列表样式
    	View view = View.inflate(getContext(), R.layout.objlist_four_receivables_item_customer, null);
    	View line = view.findViewById(R.id.line);
    	line.setVisibility(View.VISIBLE);
		TextView nameTextView1 = (TextView) view.findViewById(R.id.typevalue1);
		TextView nameTextView2 = (TextView) view.findViewById(R.id.typevalue2);
		TextView nameTextView3 = (TextView) view.findViewById(R.id.typevalue3);
		TextView nameTextView4 = (TextView) view.findViewById(R.id.typevalue4);
		List<Item> items = vo.getItemlist();
		List<View> listview = new ArrayList<View>();
		listview.add(nameTextView1);
		listview.add(nameTextView2);
		listview.add(nameTextView3);
		listview.add(nameTextView4);
		for (int i = 0; i < listview.size(); i++) {
			TextView text = (TextView) listview.get(i);
			try {
				Item item = items.get(i);
				text.setText(item == null ? "" : item.getDisplayvalue());
			} catch (IndexOutOfBoundsException e) {
				text.setText("");
			}

		}
		view.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				event.onMainViewClickEvent(type, vo);
			}
		});
		return view;
    }

    /**
     * Handles the percentage item first. An item keyed "nprobability" or "vdef13" goes to num
     * through setNum and is taken out of the field mapping. The remaining items then fill name,
     * owner, state and day in that order. If no such item exists, num is hidden instead. For
     * example, items [name, probability, owner, state, day] show the probability with "%" in num
     * and map the other four in order.
     */
    private View handleBNSItem(final NoMajorVO vo){
    	View view = View.inflate(getContext(), R.layout.item_customer_sub_bo_list, null);
    	View line = view.findViewById(R.id.line);
    	line.setVisibility(View.VISIBLE);
    	TextView num = (TextView) view.findViewById(R.id.num);
    	TextView name = (TextView) view.findViewById(com.galnovex.utils.R.id.name);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		TextView state = (TextView) view.findViewById(R.id.state);
		state.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		TextView day = (TextView) view.findViewById(R.id.day);
		TextView owner = (TextView) view.findViewById(R.id.owner);
		owner.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

		// Works on a copy, so removing the percentage item below does not touch vo's own item
		// list.
		List<Item> items = new ArrayList<Item>(vo.getItemlist());
		List<View> listview = new ArrayList<View>();
		listview.add(num);
		listview.add(name);
		listview.add(owner);
		listview.add(state);
		listview.add(day);

		Item percentItem = null;
		// If several items match, each one rewrites num, so the last match sets the text and is
		// the one removed. Removing num again does nothing.
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			if("nprobability".equals(item.getKey()) || "vdef13".equals(item.getKey())){
				percentItem = item;
				setNum(num,item,vo);
				listview.remove(num);
			}
		}
		if(percentItem != null){
			// This removes the item from a copy, so vo's own list keeps it for a later build.
			items.remove(percentItem);
		}
		// Five fields left means no percentage item was found, so num is dropped from the mapping
		// and hidden.
		if(listview.size() == 5){
			listview.remove(num);
			num.setVisibility(View.GONE);
		}

		for (int i = 0; i < listview.size(); i++) {
			TextView text = (TextView) listview.get(i);
			try {
				Item item = items.get(i);
				text.setText(item == null ? "" : item.getDisplayvalue());
			} catch (IndexOutOfBoundsException e) {
				text.setText("");
			}
		}
		view.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				event.onMainViewClickEvent(type, vo);
			}
		});
		return view;
    }

    /**
     * Shows the display value with "%". The text is black when vo has no configuration items.
     * Otherwise each "bostatus" entry whose value is lessthan, equal or greaterthan sets one of
     * three fixed colours, and a later entry overrides an earlier one. Any other value leaves the
     * text colour unchanged.
     */
    private void setNum(TextView num, Item percentItem, NoMajorVO vo) {
		num.setText(percentItem.getDisplayvalue()+"%");
		List<ConfigureItem> list = vo.getConfigureItemList();
		if(list == null || list.size() == 0){
			num.setTextColor(Color.BLACK);
		}else{
			for (ConfigureItem i : list) {
				//bostatus lessthan/equal/greaterthan
				String nameString = i.getConfigurename();
				String value = i.getConfigurevalue();
				if(!TextUtils.isEmpty(nameString)){
					if("bostatus".equals(nameString)){
						if("lessthan".equals(value)){
							num.setTextColor(Color.parseColor("#ff6666"));
						}else if("equal".equals(value)){
							num.setTextColor(Color.parseColor("#f7d117"));
						}else if("greaterthan".equals(value)){
							num.setTextColor(Color.parseColor("#77df77"));
						}
					}
				}
			}
		}

	}

	/**
	 * Holds the looked-up views of one generic row so that handleListData and addValueToView can
	 * share them.
	 */
	class ViewHolder{
    	ImageView image;
    	TextView nameTextView1;
    	TextView nameTextView2;
    	TextView nameTextView3;
    	TextView nameTextView4;
    	TextView nameTextView5;
    	ImageView vip;
    }
   /**
    * Greys all four fields when the configuration name is "sotype" or "botype" and its value is
    * anything other than "active". Other names change nothing.
    */
   private void setImageFlag(TextView nameTextView1,TextView nameTextView2,TextView nameTextView3,TextView nameTextView4,ImageView image,String value,String nameString){
	   if(!TextUtils.isEmpty(nameString)){
		   if("sotype".equals(nameString) || "botype".equals(nameString)){
			   if(!value.equals("active")){
				   nameTextView1.setTextColor(Color.rgb(0xaf, 0xaf, 0xaf));
				   nameTextView2.setTextColor(Color.rgb(0xaf, 0xaf, 0xaf));
				   nameTextView3.setTextColor(Color.rgb(0xaf, 0xaf, 0xaf));
				   nameTextView4.setTextColor(Color.rgb(0xaf, 0xaf, 0xaf));
			   }
		   }
	   }
   }

    /**
     * 通用的四行列表样式，非 active 的单据显示为灰色
     * @param vo
     * @return
     */
    private View handleListData(final NoMajorVO vo)
    {
    	ViewHolder holder = new ViewHolder();
		View view = View.inflate(getContext(), R.layout.objlist_four_item_customer, null);
		View line = view.findViewById(R.id.line);
		line.setVisibility(View.VISIBLE);
		holder.nameTextView1 = (TextView) view.findViewById(R.id.typevalue1);
		holder.nameTextView2 = (TextView) view.findViewById(R.id.typevalue2);
		holder.nameTextView3 = (TextView) view.findViewById(R.id.typevalue3);
		holder.nameTextView4 = (TextView) view.findViewById(R.id.typevalue4);
		holder.image = (ImageView) view.findViewById(com.galnovex.utils.R.id.image);
		holder.vip = (ImageView) view.findViewById(R.id.vipImage);
		// The VIP icon stays visible only for the "Contact" type, so its image set below shows
		// only there.
		if(!("Contact".equals(type))){
		   holder.vip.setVisibility(View.GONE);
		}
    	// The second field gets its accent colour before the configuration loop, so setImageFlag
    	// can still override it with grey for a non-active entry.
    	holder.nameTextView2.setTextColor(Color.parseColor("#f7b517"));
		List<String> values = new ArrayList<String>();
		List<Item> listItem = vo.getItemlist();
		// Every display value is collected, including nulls. Only the first four reach the view.
		if(listItem != null){
			for (Item item : listItem) {
				String value = item.getDisplayvalue();
				values.add(value);
			}
		}
		List<ConfigureItem> listConfigureItem = vo.getConfigureItemList();
		if(listConfigureItem != null){
			for (ConfigureItem item : listConfigureItem) {
				String value = item.getConfigurevalue();
				String name = item.getConfigurename();
				setImageFlag(holder.nameTextView1,holder.nameTextView2,holder.nameTextView3,holder.nameTextView4,null, value, name);
				// "mismaincontact" set to "Y" swaps in the VIP drawable on the icon.
				if("mismaincontact".equals(name) && "Y".equals(value)){
					holder.vip.setImageResource(R.drawable.list_ic_name_vip);
				}
			}
		}
		try {
			// The count is capped at four to match the four fields. Any exception while filling is
			// swallowed, so the row keeps whatever was set before it.
			addValueToView(Math.min(values.size(), 4), values, holder);
		} catch (Exception e) {
		}
		view.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				event.onMainViewClickEvent(type, vo);
			}
		});
		return view;
    }

    /**
     * Fills the first number fields from values. A count of zero hits the default branch and
     * leaves every field unset; the caller passes at most four, so longer rows show their first four.
     */
    private void addValueToView(int number,List<String> values,ViewHolder holder){
    	switch (number) {
		case 1:
			holder.nameTextView1.setText(values.get(0));
			break;
		case 2:
			holder.nameTextView1.setText(values.get(0));
			holder.nameTextView2.setText(values.get(1));
			break;
		case 3:
			holder.nameTextView1.setText(values.get(0));
			holder.nameTextView2.setText(values.get(1));
			holder.nameTextView3.setText(values.get(2));
			break;
		case 4:
			holder.nameTextView1.setText(values.get(0));
			holder.nameTextView2.setText(values.get(1));
			holder.nameTextView3.setText(values.get(2));
			holder.nameTextView4.setText(values.get(3));
			break;
		default:
			break;
		}
    }

    /**
     * Implemented by the screen hosting this section. Both methods get the type key this section
     * was built with, and row clicks also pass the tapped entry.
     */
    public interface onViewClick{
    	/**
    	 * 当点击-->查看更多的事件 ，type-item下某个module的key
    	 */
    	void onViewClick(String type);

    	/**
    	 *某个module里的item被点击的事件处理，type-item下某个module的key
    	 */
    	void onMainViewClickEvent(String type,NoMajorVO vo);
    }
}
