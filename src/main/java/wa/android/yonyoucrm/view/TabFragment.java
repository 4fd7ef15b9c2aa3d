/*
 * Shows one customer-detail tab, picked by the position passed to setData: a paged action list
 * (0), a page of detail groups (1), a paged sales-order list (2) or a paged assist list (4). Each
 * setData call stores a Map payload in argMap and sets visibility so that exactly one of the two
 * lists, the scroll page or the no-data panel shows. The paged modes share pagenum. Modes 0 and 4
 * also share hasMoreBtn, mListView and tmepList, where a trailing "more" String becomes a tap that
 * calls the host through onListItemClickEvent with the next start index. A related-view section
 * builds employee buttons, paired related-object rows and an embedded comment list, all from the
 * weak context stored in onAttach, which must therefore run first.
 */
package wa.android.yonyoucrm.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.commonform.data.Item;
import wa.android.crm.commonform.data.NoMajorList;
import wa.android.crm.commonform.data.NoMajorVO;
import wa.android.crm.customer.activity.CustomerDetailActivity;
import wa.android.crm.customer.adapter.ItemDetailGroup;
import wa.android.crm.object.data.EmployeeVO;
import wa.android.crm.object.data.ROListDataVO;
import wa.android.crm.object.data.RelateShowItem;
import wa.android.crm.object.view.OLRowViewForNewUE;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.groupview.WAGroupView;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.adapter.CustomerSalesOrderAdapter;
import wa.android.yonyoucrm.comment.CommentListFragment;

public class TabFragment extends Fragment{
	/**
	 * Root inflated from fragment_tab; every other view here is looked up inside it in
	 * onCreateView.
	 */
	protected RelativeLayout view;
	/**
	 * One list view serves both the action mode (0) and the assist mode (4); the adapter it holds
	 * depends on the last setData call.
	 */
	private ListView mListView;
	private ListView salesOrderListView;
	private TextView nodataview;
	private ROAdapter actionAdapter;
	private AssitAdapter assitAdapter;
	private CustomerSalesOrderAdapter salesOrderAdapter;
	/**
	 * Payload from the latest setData call. handleTextList and handleRelatedView read their keys
	 * from it, so they depend on setData having run first.
	 */
	private Map argMap;
	/**
	 * Rows shown by ROAdapter and AssitAdapter: the adapter's list, followed by a "more" String
	 * when another page exists. Both adapters count and type-check against it, but take item data
	 * from their own list at the same index.
	 */
	private ArrayList tmepList;
	/**
	 * Set in onAttach. Every view and dialog created here takes its context from it, so those
	 * calls need the fragment attached.
	 */
	private WeakReference<Context> contextWeakReference;
	private ImageLoader loader =ImageLoader.getInstance();
    /**
     * Holds one slot per entry of the "nummap" payload; handleTextList replaces slots in place.
     */
    private LinearLayout contentPage;
    private ScrollView scrollView;
    /**
     * More-rows flag written by both the action and the assist modes, which also share pagenum.
     */
    private boolean hasMoreBtn;
    private boolean hasMoreBtnSalesOrder;
    /**
     * Inflated once in onCreateView; holds the employee and related-object sections filled by
     * handleRelatedView and updateEmployeeList.
     */
    private View relateView;
    private CommentListFragment commentListFragment;
    /**
     * True once handleTextList has filled contentPage with placeholder slots; removeMainView
     * resets it.
     */
    private boolean hasTempChild = false;
    /**
     * Rows loaded so far in the current paged mode. It is 5 after a 6-row preview and then grows
     * by each later page of at most 25. Zero means the next reply starts a fresh list.
     */
    private int pagenum = 0;
    /**
     * Cleared the first time the comment section is set up, so the comment fragment is built at
     * most once per fragment instance.
     */
    private boolean needInitComment = true;
    /**
     * Send bar container; it stays hidden until the comment fragment is given it as its send view.
     */
    private LinearLayout mLinearLayoutUp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity() here is the activity just attached; holding it through a WeakReference
		// keeps the fragment from holding it strongly.
		contextWeakReference = new WeakReference<Context>(getActivity());
	}

	public TabFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		view = (RelativeLayout) inflater.inflate(R.layout.fragment_tab, container, false);
		mListView = (ListView) view.findViewById(R.id.innerscrollview);
		scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		contentPage = (LinearLayout) view.findViewById(R.id.content_page);
        nodataview = (TextView) view.findViewById(R.id.nodata_panel);
        salesOrderListView = (ListView) view.findViewById(R.id.sales_order_listview);
		mLinearLayoutUp = (LinearLayout) view.findViewById(R.id.comment_send_linearlayout_up);
		mLinearLayoutUp.setVisibility(View.GONE);
		// Inflated without a parent and not added to the fragment's layout here; the related-view
		// methods fill it later.
		relateView = View.inflate(contextWeakReference.get(), R.layout.related_layout, null);
		return view;
	}

    /**
     * Places one detail group into its slot in contentPage. nummap gives each type its slot index,
     * and the first call adds one placeholder View per nummap entry so every index exists. Adding
     * the group at its index and then removing index+1 swaps out whatever held that slot. Example:
     * slots [p0,p1,p2] with Contact at 1 become [p0,G,p1,p2] and then [p0,G,p2].
     */
    private void handleTextList() {
	    Map nummap =  (Map) argMap.get("nummap");
	    if(!hasTempChild) {
            for(int i=0;i<nummap.size();i++) {
                contentPage.addView(new View(contextWeakReference.get()));
            }
            hasTempChild = true;
        }
        String type = "";
        ItemDetailGroup group = null;
        // The type keys are checked in this fixed order and only the first present one is used.
        // Each branch casts the host context to CustomerDetailActivity for the group's callbacks.
        if(argMap.get("Lead")!=null) {
	        List<NoMajorVO> list = ((NoMajorList) argMap.get("Lead")).getNoMajorList();
	        type = "Lead";
            String titlle = "线索";
	        group = new ItemDetailGroup(contextWeakReference.get(),"Lead",titlle,list,(CustomerDetailActivity)(CustomerDetailActivity)contextWeakReference.get());
        } else if(argMap.get("BNSOportunity") != null) {
            List<NoMajorVO> list = ((NoMajorList) argMap.get("BNSOportunity")).getNoMajorList();
            String titlle = "商机";
            type = "BNSOportunity";
            group = new ItemDetailGroup(contextWeakReference.get(),"BNSOportunity",titlle,list,(CustomerDetailActivity)(CustomerDetailActivity)contextWeakReference.get());
        } else if(argMap.get("Contact")!=null) {
	        List<NoMajorVO> list = ((NoMajorList) argMap.get("Contact")).getNoMajorList();
            String titlle = "联系人";
            type = "Contact";
            group = new ItemDetailGroup(contextWeakReference.get(),"Contact",titlle,list,(CustomerDetailActivity)contextWeakReference.get());
        }else if(argMap.get("CustomerEquipment")!=null) {
            List<NoMajorVO> list = ((NoMajorList) argMap.get("CustomerEquipment")).getNoMajorList();
            String titlle = "客户设备";
            type = "CustomerEquipment";
            group = new ItemDetailGroup(contextWeakReference.get(),"CustomerEquipment",titlle,list,(CustomerDetailActivity)contextWeakReference.get());
        }else if(argMap.get("CompeteOrder")!=null) {
            List<NoMajorVO> list = ((NoMajorList) argMap.get("CompeteOrder")).getNoMajorList();
            String titlle = "竞品信息";
            type = "CompeteOrder";
            group = new ItemDetailGroup(contextWeakReference.get(),"CompeteOrder",titlle,list,(CustomerDetailActivity)contextWeakReference.get());
        }else if(argMap.get("Receivables")!=null) {
            List<NoMajorVO> list = ((NoMajorList) argMap.get("Receivables")).getNoMajorList();
            String titlle = "应收款项";
            type = "Receivables";
            group = new ItemDetailGroup(contextWeakReference.get(),"Receivables",titlle,list,(CustomerDetailActivity)contextWeakReference.get());
        }
        // Both lookups expect nummap to hold an Integer for the chosen type.
        contentPage.addView(group,((Integer)nummap.get(type)).intValue());
       contentPage.removeViewAt(((Integer)nummap.get(type)).intValue()+1);
    }

	/**
	 * Switches the fragment to the mode given by position and loads ser, which must be a Map. In
	 * the paged modes, "isAddMore" false restarts paging: the reply is read either as a preview
	 * (pagenum 0) or as a later page that replaces the preview or is appended. Positions other
	 * than 0, 1, 2 and 4 only store the payload. listener receives row taps and more requests, and
	 * relateType is passed back with each tapped item.
	 */
	public void setData(int position,Serializable ser,String relateType,onListItemClickEvent listener) {
		argMap = (Map) ser;
		switch (position) {
		case 0:

            NoMajorList nomajorlist = (NoMajorList) argMap.get("nomajorlist");
            // Unboxing requires "isAddMore" to be present in every mode-0 payload.
            boolean isAddMore = (boolean) argMap.get("isAddMore");
            if(!isAddMore) {
                pagenum  = 0;
            }

            	if(actionAdapter==null){
        			actionAdapter = new ROAdapter();
        			actionAdapter.list = new ArrayList<NoMajorVO>();
				}
				// first page holds up to 6 items; a sixth one means a "more" entry is shown instead
				if(pagenum == 0) {
                    // The received list becomes the adapter list outright. For example, 6 rows
                    // leave 5 rows, a more row and pagenum 5, while 3 rows leave 3 rows, no more
                    // row and pagenum 3.
                    actionAdapter.list  = nomajorlist.getNoMajorList();
                    if(nomajorlist.getNoMajorList().size()==6) {
                        actionAdapter.list.remove(nomajorlist.getNoMajorList().size()-1);
                        hasMoreBtn = true;
                        isAddMore = true;
                        pagenum = 5;
                    }else {
                        hasMoreBtn = false;
                        isAddMore = false;
                        pagenum = nomajorlist.getNoMajorList().size();
                    }
                }else if(pagenum!=0 && hasMoreBtn){

                    if(pagenum<25) {
                        actionAdapter.list.clear();
                    }
                    actionAdapter.list.addAll(nomajorlist.getNoMajorList());
                    if(nomajorlist.getNoMajorList().size()<25) {
                        pagenum +=nomajorlist.getNoMajorList().size();
                        hasMoreBtn = false;
                        isAddMore = false;
                    }else {
                        pagenum +=25;
                        hasMoreBtn = true;
                        isAddMore = true;
                    }
                }else {
				    // pagenum is non-zero but no more row exists, so the reply is ignored and the
				    // list stays as it was.
				    isAddMore = false;
                }

				// Only a non-empty list shows the list view; otherwise the no-data panel shows.
				// The adapter is still set below in both cases.
				if(mListView!=null&& actionAdapter.list!=null&& actionAdapter.list.size()!=0)
				{
					mListView.setVisibility(View.VISIBLE);
                    salesOrderListView.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					nodataview.setVisibility(View.GONE);
					// Captured here so that a later tap reports the paging state of this reply.
					final boolean finalIsAddMore = isAddMore;
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
                            // Positions index tmepList, which ends with a "more" String when there
                            // are more pages. Below 25 loaded rows only the preview shows and the
                            // reply replaces it, so the request starts again at 1, as for sales and
                            // assist orders; otherwise it continues after the loaded rows.
                            if(tmepList.get(position) instanceof String) {
                                listener.moreActionClick(actionAdapter.list.size()<25 ? 1 : actionAdapter.list.size()+1,finalIsAddMore);
                            }else {
                                NoMajorVO item = (NoMajorVO)actionAdapter.list.get(position);
                                listener.onListItemClick(item,relateType);
                            }

                        }
					});
				}else {
					nodataview.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
                    salesOrderListView.setVisibility(View.GONE);
				}
                // Rebuilt after the list is final and before setAdapter, because getCount and
                // getView read tmepList.
                if(tmepList == null) {
                    tmepList = new ArrayList<Object>();
                }
                tmepList.clear();

                tmepList.addAll(actionAdapter.list);
                if(hasMoreBtn) {
                    tmepList.add("more");
                }




				// Setting the adapter again makes the list read the rebuilt tmepList.
				mListView.setAdapter(actionAdapter);
			break;
		case 1:
			// Text mode: the scroll page is shown and the slot for the payload's type is filled.
			if(mListView!=null) mListView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			nodataview.setVisibility(View.GONE);
            salesOrderListView.setVisibility(View.GONE);
            handleTextList();
			break;
            case 2:

                // Sales orders keep their own more flag and their row list inside
                // CustomerSalesOrderAdapter, but share pagenum with the other paged modes. A
                // payload without a list changes nothing.
                NoMajorList saleOrderList = (NoMajorList) argMap.get("nomajorlist");
                if(saleOrderList!=null && saleOrderList.getNoMajorList() !=null){

                    boolean saleOrderIsAddMore = (boolean) argMap.get("isAddMore");
                    if(!saleOrderIsAddMore) {
                        pagenum  = 0;
                    }

                if(salesOrderAdapter==null){
                    // Created with an empty list that is replaced on the next line. Its rows,
                    // including the more sentinel, come from getSalesTempList.
                    salesOrderAdapter = new CustomerSalesOrderAdapter(contextWeakReference.get(),new ArrayList<>());
                    salesOrderAdapter.list = new ArrayList<>();
                }
                if(pagenum == 0) {
                    salesOrderAdapter.list  = saleOrderList.getNoMajorList();
                    // Same paging rule as the action list: 6 received rows leave 5 shown, pagenum
                    // 5 and a more row.
                    if(saleOrderList.getNoMajorList().size()==6) {
                        salesOrderAdapter.list.remove(saleOrderList.getNoMajorList().size()-1);
                        hasMoreBtnSalesOrder = true;
                        saleOrderIsAddMore = true;
                        pagenum = 5;
                    }else {
                        hasMoreBtnSalesOrder = false;
                        saleOrderIsAddMore = false;
                        pagenum = saleOrderList.getNoMajorList().size();
                    }
                }else if(pagenum!=0 && hasMoreBtnSalesOrder){
                    if(pagenum<25) {
                        salesOrderAdapter.list.clear();
                    }
                    salesOrderAdapter.list.addAll(saleOrderList.getNoMajorList());
                    if(saleOrderList.getNoMajorList().size()<25) {
                        pagenum +=saleOrderList.getNoMajorList().size();
                        hasMoreBtnSalesOrder = false;
                        saleOrderIsAddMore = false;
                    }else {
                        pagenum +=25;
                        hasMoreBtnSalesOrder = true;
                        saleOrderIsAddMore = true;
                    }
                }else {
                    saleOrderIsAddMore = false;
                }

                if(mListView!=null&& salesOrderAdapter.list!=null&& salesOrderAdapter.list.size()!=0)
                {
                    salesOrderListView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    nodataview.setVisibility(View.GONE);
                    final boolean finalIsAddMore = saleOrderIsAddMore;
                    salesOrderListView .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // A String at this position is the more row added below. Under 25
                            // loaded rows the request restarts at 1, so the reply replaces the
                            // preview; otherwise it asks for the row after the last loaded one (25
                            // loaded gives 26).
                            if(salesOrderAdapter.getSalesTempList().get(position) instanceof String) {
                                if(salesOrderAdapter.list.size()<25) {
                                    listener.moreSalesOrderClick(1,finalIsAddMore);
                                }else {
                                    listener.moreSalesOrderClick(salesOrderAdapter.list.size()+1,finalIsAddMore);
                                }
                            }else {
                                NoMajorVO item = (NoMajorVO)salesOrderAdapter.list.get(position);
                                listener.onListItemClick(item,relateType);
                            }

                        }
                    });
                }else {
                    nodataview.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    salesOrderListView .setVisibility(View.GONE);
                }
                    // The temp list is rebuilt from the final list, plus "more" when another page
                    // exists, before the adapter is set.
                    if(salesOrderAdapter.getSalesTempList() == null) {
                        salesOrderAdapter.setSalesTempList( new ArrayList<>());
                    }
                    salesOrderAdapter.getSalesTempList().clear();

                salesOrderAdapter.getSalesTempList().addAll(salesOrderAdapter.list);
                if(hasMoreBtnSalesOrder) {
                    salesOrderAdapter.getSalesTempList().add("more");
                }




                salesOrderListView.setAdapter(salesOrderAdapter);

                }
                break;
        case 4:

            // Assist mode follows the action-list paging rules with AssitAdapter. It writes the
            // same hasMoreBtn, pagenum and tmepList as mode 0, so a payload with isAddMore true
            // continues from whatever state the last of the two modes left.
            NoMajorList nomajorlistAssit = (NoMajorList) argMap.get("nomajorlist");
            boolean isAddMoreAssit = (boolean) argMap.get("isAddMore");
            if(!isAddMoreAssit) {
                pagenum  = 0;
            }

            if(assitAdapter==null){
                assitAdapter = new AssitAdapter();
                assitAdapter.list = new ArrayList<NoMajorVO>();
            }
            if(pagenum == 0) {
                assitAdapter.list  = nomajorlistAssit.getNoMajorList();
                if(nomajorlistAssit.getNoMajorList().size()==6) {
                    assitAdapter.list.remove(nomajorlistAssit.getNoMajorList().size()-1);
                    hasMoreBtn = true;
                    isAddMoreAssit = true;
                    pagenum = 5;
                }else {
                    hasMoreBtn = false;
                    isAddMoreAssit = false;
                    pagenum = nomajorlistAssit.getNoMajorList().size();
                }
            }else if(pagenum!=0 && hasMoreBtn){

                if(pagenum<25) {
                    assitAdapter.list.clear();
                }
                assitAdapter.list.addAll(nomajorlistAssit.getNoMajorList());
                if(nomajorlistAssit.getNoMajorList().size()<25) {
                    pagenum +=nomajorlistAssit.getNoMajorList().size();
                    hasMoreBtn = false;
                    isAddMoreAssit = false;
                }else {
                    pagenum +=25;
                    hasMoreBtn = true;
                    isAddMoreAssit = true;
                }
            }else {
                isAddMoreAssit = false;
            }

            if(mListView!=null&& assitAdapter.list!=null&& assitAdapter.list.size()!=0)
            {
                mListView.setVisibility(View.VISIBLE);
                salesOrderListView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                nodataview.setVisibility(View.GONE);
                final boolean finalIsAddMore = isAddMoreAssit;
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Same index rule as the sales-order list: 1 while under 25 rows are
                        // loaded, otherwise size + 1.
                        if(tmepList.get(position) instanceof String) {
                            if(assitAdapter.list.size()<25) {
                                listener.moreAssitOrderClick(1, finalIsAddMore);
                            }else {
                                listener.moreAssitOrderClick(assitAdapter.list.size() + 1, finalIsAddMore);
                            }
                        }else {
                            NoMajorVO item = (NoMajorVO)assitAdapter.list.get(position);
                            listener.onListItemClick(item,relateType);
                        }

                    }
                });
            }else {
                nodataview.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                salesOrderListView .setVisibility(View.GONE);
            }
            if(tmepList == null) {
                tmepList = new ArrayList<Object>();
            }
            tmepList.clear();

            tmepList.addAll(assitAdapter.list);
            if(hasMoreBtn) {
                tmepList.add("more");
            }




            // As in mode 0, the adapter is set after tmepList is rebuilt, since the adapter reads
            // it.
            mListView.setAdapter(assitAdapter);
            break;
		default:
			break;
		}
		
	}

    /**
     * Fills relateView from argMap. An "employee" entry takes precedence; otherwise a "rod" entry
     * rebuilds the related-object rows and may set up the comment list. Button taps go to
     * listener.
     */
    private void handleRelatedView(final onListItemClickEvent listener) {
        if(argMap.get("employee")!=null) {

            TextView add = (TextView) relateView.findViewById(R.id.add);
             TextView emplflag = (TextView) relateView.findViewById(R.id.flag_1);
            final LinearLayout stuffflag = (LinearLayout) relateView.findViewById(R.id.stuffs);
            // The add button is wired even for an empty list; the flags and employee buttons
            // appear only for a non-empty one.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.addEmployee();
                }
            });
            final List<EmployeeVO> employeeList = (List<EmployeeVO>) argMap.get("employee");
            if (employeeList != null && employeeList.size() > 0) {

               emplflag.setVisibility(View.VISIBLE);
                stuffflag.setVisibility(View.VISIBLE);
                updateEmployeeList(employeeList, listener);
            }
        }else if(argMap.get("rod")!=null) {
            ROListDataVO data = (ROListDataVO)argMap.get("rod");

            LinearLayout rods = (LinearLayout) relateView.findViewById(R.id.related_rod);

            // Old rows are removed so that repeated calls do not stack groups.
            rods.removeAllViews();

            // A failure while building the rows is printed and skipped, leaving the section empty,
            // so the comment setup below still runs.
            try {
                WAGroupView list = addROListToDetail(data,listener);
                rods.addView(list);
            }catch (Exception e) {
                e.printStackTrace();
            }

            // Unboxing requires "ishascomment" whenever "rod" is present.
            boolean isHasComment = (boolean)argMap.get("ishascomment");

            if(isHasComment && needInitComment) {
                needInitComment = false;
                String id = (String)argMap.get("id");
                FunInfoVO funInfoVO = (FunInfoVO)argMap.get("funinfo");
                // build hosts the comment list in this fragment's comment container. The null
                // check below means that when it yields nothing, no parameters are set and the
                // send bar stays hidden.
                if(commentListFragment == null) {
                    boolean isAddComment = (boolean)argMap.get("isaddcomment");
                    commentListFragment = CommentListFragment.build(this,R.id.customer_framelayout_comment_container, new CommentListFragment.CommentSettingConfig().setRefresh(false).setMore(true).setOutSideScrollView(true).setHasSend(isAddComment));
                    if(commentListFragment!=null) {
                        // A single "name" parameter, valued from the payload, goes to the comment
                        // list together with the record id and the function info.
                        List<ParamItem> params = new ArrayList<ParamItem>();
                        ParamItem paramItem = new ParamItem();
                        paramItem.setId("name");
                        paramItem.setValue((String)argMap.get("name"));
                        params.add(paramItem);
                        commentListFragment.setName((String)argMap.get("name"));
                        commentListFragment.setParamitemlist(params);
                        commentListFragment.setBusinessContext(id, funInfoVO);
                        // The send bar is shown only after the comment fragment takes it as its
                        // send view.
                        commentListFragment.setSendViewContainer(mLinearLayoutUp);
						mLinearLayoutUp.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Converts dp to pixels by screen density, rounding to the nearest by adding 0.5 before
     * truncating. For example, 50dp at density 1.5 gives 75.5, so 75; 36dp at density 3 gives
     * 108.5, so 108.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds a full-width, 50dp-high white row with centred grey no-data text.
     */
    private View getNoDataView() {
        TextView noData = new TextView(contextWeakReference.get());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dip2px(contextWeakReference.get(),50));
        noData.setLayoutParams(p);
        noData.setText("暂无数据");
        noData.setTextColor(Color.parseColor("#999999"));
        noData.setGravity(Gravity.CENTER);
        noData.setBackgroundColor(Color.parseColor("#ffffff"));
        return noData;
    }

	/**
	 * Rebuilds the employee buttons in the stuff container from employeeList, which must not be
	 * null. An empty list shows a grey no-staff note instead. When CustomerDetailActivity.delete
	 * is set, each button gets a two-tap delete flow; otherwise the buttons have no click
	 * handling.
	 */
	public void updateEmployeeList(final List<EmployeeVO> employeeList,final onListItemClickEvent listener) {
		final LinearLayout stuff = (LinearLayout) relateView.findViewById(R.id.stuff);
        stuff.removeAllViews();
        if(employeeList.size()==0) {
            TextView noStaff = new TextView(contextWeakReference.get());
            noStaff.setText("暂无相关员工");
            noStaff.setTextColor(Color.parseColor("#cccccc"));
            stuff.addView(noStaff);
        }

            for(final EmployeeVO e:employeeList){
                final Button employee = new Button(contextWeakReference.get());
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // 4dp right margin, converted by density and truncated, unlike dip2px, which
                // rounds.
                p.rightMargin = (int)(4*contextWeakReference.get().getResources().getDisplayMetrics().density);
                p.gravity = Gravity.CENTER;
                employee.setLayoutParams(p);
                employee.setSingleLine();
                employee.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                 employee.setTextColor(Color.parseColor("#666666"));
                employee.setBackgroundResource(R.drawable.action_employee_btn_selector);
                employee.setText(e.getName());
                stuff.addView(employee);
                if(CustomerDetailActivity.delete) {
                    employee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // A first tap selects this button and resets the selection and text
                            // colour of every sibling. A tap on the button already selected asks
                            // for confirmation.
                            if(!v.isSelected()){
                                for(int i=0;i<stuff.getChildCount();i++){
                                    stuff.getChildAt(i).setSelected(false);
                                    ((Button)(stuff.getChildAt(i))).setTextColor(Color.parseColor("#666666"));
                                }
                                employee.setTextColor(Color.parseColor("#666666"));
                                v.setSelected(true);
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(contextWeakReference.get());
                                builder.setMessage(contextWeakReference.get().getResources().getString(R.string.sure_delete_employee) + e.getName()+"”？");
                                // The positive button carries the cancel label and only closes the
                                // dialog; the negative button carries the submit label and is the
                                // one that calls delEmployee.
                                builder.setPositiveButton(R.string.cancel, null);
                                builder.setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        listener.delEmployee(e);
                                    }
                                });
                                builder.show();
                            }
                        }
                    });
                }
            }

	}
    /**
     * Builds a group view of related-object rows, two items per row. Each item gets a button click
     * that reports it through rodButtonCLick and a flag for whether its action list contains
     * "add". With no items the group is returned empty and the heading's visibility is left
     * unchanged.
     */
    private WAGroupView addROListToDetail(ROListDataVO data,final onListItemClickEvent listener) {
        final WAGroupView rodGroupView = new WAGroupView(contextWeakReference.get());
        if (data != null &&data.getRolist()!=null&&data.getRolist().size() > 0) {
            TextView rodflag = (TextView) relateView.findViewById(R.id.text2);
                    rodflag.setVisibility(View.VISIBLE);
            for(int i = 0;i<data.getRolist().size();i++) {
                final RelateShowItem item = (RelateShowItem) data.getRolist().get(i);
                View.OnClickListener btnclick1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.rodButtonCLick(item);
                    }
                };
                // A missing or unreadable action list is caught and leaves the flag false.
                boolean ishasbtn = false;
                try{
                    for(String action:item.getActiondesclist()) {
                        if(action.equals("add")) {
                            ishasbtn = true;
                        }
                    }
                }catch (Exception e) {

                }
                // two related items share one row
                if(i%2 == 0) {
                    // Only even indexes build rows, and odd ones are skipped because they already
                    // served as the right-hand cell. When i+1 is out of range, the last item gets
                    // a single-cell row, so 5 items give rows (0,1), (2,3) and (4).
                    if(i+1<data.getRolist().size()) {
                        final RelateShowItem item2 = (RelateShowItem) data.getRolist().get(i+1);
                        View.OnClickListener btnclick2 = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.rodButtonCLick(item2);
                            }
                        };
                        boolean ishasbtn2 = false;

                        try{
                            for(String action:item2.getActiondesclist()) {
                                if(action.equals("add")) {
                                    ishasbtn2= true;
                                }
                            }
                        }catch (Exception e) {}
                        OLRowViewForNewUE olrow  = new OLRowViewForNewUE(contextWeakReference.get(),null,item.getRelatename(),item.getRelatenum(),listener.addRelatedItemListener(item), ishasbtn, item2.getRelatename(), item2.getRelatenum(),listener.addRelatedItemListener(item2), ishasbtn2,  btnclick1, btnclick2);
                        olrow.setTextColor("#666666");
                        rodGroupView.addRow(olrow);
                    }else {
                        OLRowViewForNewUE olrow  = new OLRowViewForNewUE(contextWeakReference.get(),null,item.getRelatename(),item.getRelatenum(),listener.addRelatedItemListener(item), ishasbtn,  btnclick1);
                        olrow.setTextColor("#666666");
                        rodGroupView.addRow(olrow);
                    }
                }
            }
        }

        // The cast needs the group's layout params to be non-null LinearLayout.LayoutParams. The
        // 4dp top and 8dp bottom margins are then set on that object in place.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rodGroupView.getLayoutParams();
        lp.setMargins(0, (int) (4 * contextWeakReference.get().getResources().getDisplayMetrics().density), 0, (int) (8 * contextWeakReference.get().getResources().getDisplayMetrics().density));
        return rodGroupView;
    }
	/**
	 * Caches the child views of one action_record_item row; each adapter makes a new holder for
	 * each row it inflates.
	 */
	static class ViewHoler {
		private TextView action_type;
		private TextView actiondate;
		private TextView actionername;
		private TextView actiondesc;
		private TextView actionlocation;
		private ImageView actionimage1;
		private ImageView actionimage2;
		private ImageView actionimage3;
		private LinearLayout imagecontainer;
		
		public  ViewHoler(View convertView) {
			action_type = (TextView)convertView.findViewById(R.id.action_type);
			actiondate = (TextView)convertView.findViewById(R.id.action_date);
			actionername = (TextView)convertView.findViewById(R.id.actioner_name);
			actiondesc = (TextView)convertView.findViewById(R.id.action_desc);
			actionlocation = (TextView)convertView.findViewById(R.id.action_location);
			actionimage1 = (ImageView)convertView.findViewById(R.id.action_image1);
			actionimage2 = (ImageView)convertView.findViewById(R.id.action_image2);
			actionimage3 = (ImageView)convertView.findViewById(R.id.action_image3);
			imagecontainer = (LinearLayout)convertView.findViewById(R.id.image_container);
		}
	}
	
 /**
  * Adapter for assist records. Its rows are tmepList, so the count includes the more row, while
  * row data comes from list at the same index. The two line up because tmepList starts with list's
  * items.
  */
 class AssitAdapter extends BaseAdapter{
		public List list;
		@Override
		public int getCount() {
			return tmepList.size();
		}

		@Override
		public Object getItem(int position) {
			return tmepList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Any row that is not a NoMajorVO, which is the "more" String, is drawn as the more
            // link below.
            if(tmepList.get(position) instanceof NoMajorVO) {
                Object obj = list.get(position);
                NoMajorVO item = (NoMajorVO)obj;
                // A new row is inflated on each call, and convertView is not reused.
                view = View.inflate(contextWeakReference.get(),R.layout.action_record_item, null);
                ViewHoler holer = new ViewHoler(view);
                // Location and all three images stay hidden for assist rows; only the four text
                // fields below are filled.
                holer.actionlocation.setVisibility(View.GONE);
                holer.actionimage1.setVisibility(View.GONE);
                holer.actionimage2.setVisibility(View.GONE);
                holer.actionimage3.setVisibility(View.GONE);
                List<Item> itemlist = item.getItemlist();
                for(Item it:itemlist) {
                    final String displayvalue;
                    if(it.getDisplayvalue() == null) {
                        displayvalue = "";
                    }else {
                        displayvalue = it.getDisplayvalue();
                    }

                    // Items with keys other than these four are ignored.
                    if("visitdate".equals(it.getKey())){
                        holer.actiondate.setText(displayvalue);
                    }else if("cooperateuserName".equals(it.getKey())){
                        holer.action_type.setText(displayvalue);
                    }else if("owner_user_name".equals(it.getKey())){
                        holer.actionername.setText(displayvalue);
                    }else if("cooperatereason".equals(it.getKey())) {
                        holer.actiondesc.setText(displayvalue);
                    }
                }

            }else {
                // More row: full width, 36dp high, 16dp left padding, 12dp grey text on white,
                // drawn the same way in both adapters.
                TextView moreView = new TextView(contextWeakReference.get());
                view = moreView;
                AbsListView.LayoutParams moreParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,dip2px(contextWeakReference.get(),36));
                moreView.setPadding(dip2px(contextWeakReference.get(),16),0,0,0);
                moreView.setBackgroundColor(Color.WHITE);
                moreView.setGravity(Gravity.CENTER_VERTICAL);
                moreView.setTextColor(Color.rgb(102, 102, 102));
                moreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                moreView.setLayoutParams(moreParams);
                moreView.setText("查看更多");
            }

			return view;
		}
	}	

 /**
  * Adapter for action records, laid out over tmepList and list like AssitAdapter, but it also
  * shows the location and up to three images.
  */
 class ROAdapter extends BaseAdapter{
	 public List list;
		@Override
		public int getCount() {
			return tmepList.size();
		}

		@Override
		public Object getItem(int position) {
			return tmepList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            if(tmepList.get(position) instanceof NoMajorVO) {
                Object obj = list.get(position);
                NoMajorVO item = (NoMajorVO)obj;
                view = View.inflate(contextWeakReference.get(),R.layout.action_record_item, null);
                ViewHoler holer = new ViewHoler(view);
                holer.actionlocation.setVisibility(View.GONE);
                holer.actionimage1.setVisibility(View.GONE);
                holer.actionimage2.setVisibility(View.GONE);
                holer.actionimage3.setVisibility(View.GONE);
                List<Item> itemlist = item.getItemlist();
                for(Item it:itemlist) {
                    final String displayvalue;
                    if(it.getDisplayvalue() == null) {
                        displayvalue = "";
                    }else {
                        displayvalue = it.getDisplayvalue();
                    }

                    if("starttime".equals(it.getKey())){
                        holer.actiondate.setText(displayvalue);
                    }else if("pk_biz_type_vname".equals(it.getKey())){
                        holer.action_type.setText(displayvalue);
                    }else if("owner_user_name".equals(it.getKey())){
                        holer.actionername.setText(displayvalue);
                    }else if("visitsummarizes".equals(it.getKey())) {
                        holer.actiondesc.setText(displayvalue);
                    }else if("location".equals(it.getKey())) {
                        // The location line appears only for a non-empty value; otherwise it stays
                        // hidden.
                        if(!TextUtils.isEmpty(displayvalue)) {
                            holer.actionlocation.setVisibility(View.VISIBLE);
                            holer.actionlocation.setText(displayvalue);
                        }
                    }else if("url".equals(it.getKey())) {
                        // fill the first still-hidden image slot
                        if(holer.actionimage1.getVisibility() == View.GONE) {
                            // Each url item takes the first image slot still hidden, so a fourth
                            // url or any later one is not shown. ImageLoader loads each image into
                            // its view asynchronously.
                            holer.actionimage1.setVisibility(View.VISIBLE);
                            loader.displayImage(displayvalue,holer.actionimage1);
                        }else if(holer.actionimage2.getVisibility() == View.GONE) {
                            holer.actionimage2.setVisibility(View.VISIBLE);
                            loader.displayImage(displayvalue,holer.actionimage2);
                        }else if(holer.actionimage3.getVisibility() == View.GONE) {
                            holer.actionimage3.setVisibility(View.VISIBLE);
                            loader.displayImage(displayvalue,holer.actionimage3);
                        }
                    }
                }

            }else {
                TextView moreView = new TextView(contextWeakReference.get());
                view = moreView;
                AbsListView.LayoutParams moreParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,dip2px(contextWeakReference.get(),36));
                moreView.setPadding(dip2px(contextWeakReference.get(),16),0,0,0);
                moreView.setBackgroundColor(Color.WHITE);
                moreView.setGravity(Gravity.CENTER_VERTICAL);
                moreView.setTextColor(Color.rgb(102, 102, 102));
                moreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                moreView.setLayoutParams(moreParams);
                moreView.setText("查看更多");
            }
            return view;
		}
	}



    /**
     * Clears the text-mode page. Resetting hasTempChild makes the next handleTextList call
     * recreate its placeholder slots before placing a group.
     */
    public void removeMainView() {
        contentPage.removeAllViews();
        hasTempChild = false;
    }

 /**
  * Callbacks from this fragment to its host. The three more-click methods receive the start index
  * of the next request (1 while fewer than 25 rows are loaded, otherwise the loaded count + 1) and
  * the paging flag of the reply that drew the list. A later setData with isAddMore false restarts
  * paging instead of appending.
  */
 public static interface onListItemClickEvent {
		public void onListItemClick(NoMajorVO item,String type);
		 /**
		  * Returns the click handler that addROListToDetail attaches to a related item's cell.
		  */
		 public View.OnClickListener addRelatedItemListener(final RelateShowItem item);
        public void rodButtonCLick(final RelateShowItem item);
        public void addEmployee();
        public void delEmployee(EmployeeVO emplyeeVo);
        public void moreAssitOrderClick(int i,boolean isAddMore);
     public void moreSalesOrderClick(int i,boolean isAddMore);
     public void moreActionClick(int i,boolean isAddMore);
    } 
}
