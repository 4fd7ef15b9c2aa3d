/*
 * Builds read-only detail form views from a ShowFormDataVO. The first header's groups become
 * titled groups of name/value rows, and each body list becomes either numbered summary rows or
 * expanded name/value rows. Everything is added to a WAPanelView that replaces whatever the target
 * container held. Header rows whose value item carries parameters become clickable and open
 * CustomerDetailActivity or ReferDetailActivity with a Gson copy of the row. OnItemClickListener
 * maps each view to its item list so one listener can serve many rows. The fields objectType,
 * objectName and mEnableThrough are set by createAllBy overloads and read only when a click
 * happens, so clicks see the values from the most recent call.
 */
package wa.android.crm.commonform.activity;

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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.crm.customer.activity.CustomerDetailActivity;
import wa.android.crm.commonform.data.Body;
import wa.android.crm.commonform.data.ChildRowVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.crm.commonform.data.Group;
import wa.android.crm.commonform.data.HeaderVO;
import wa.android.crm.commonform.data.ItemVO;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.crm.commonform.data.RowVO;
import wa.android.crm.commonform.data.ShowFormDataVO;
import wa.android.libs.commonform.view.NameValueView;
import wa.android.libs.commonform.view.WARow4ItemWithArrow;
import wa.android.libs.commonform.view.WARow4ItemWithArrowAndLineNumber;
import wa.android.libs.groupview.OnIconClickedActions;
import wa.android.libs.groupview.WAGroupView;
import wa.android.libs.groupview.WAPanelView;
import wa.android.libs.row4itemview.WARow4Item;
import wa.android.yonyoucrm.R;

public class ViewCFUtil {
    /**
     * When false, header rows that would link elsewhere hide their right arrow icon, customer rows
     * do nothing when tapped, and contact rows return before starting an activity. Only the
     * nine-argument createAllBy changes it, and the value stays in effect for later calls on this
     * instance.
     */
    private boolean mEnableThrough=true;
    /**
     * Set only by the eight- and nine-argument createAllBy and stays null otherwise. When it
     * equals "4", header rows get no navigation listener; in every other case it is forwarded as
     * an extra to ReferDetailActivity.
     */
    private String objectType;
    /**
     * Forwarded unchanged as the "objectName" extra when a header row opens ReferDetailActivity.
     */
    private String objectName;
    public ViewCFUtil() {
    }


    /**
     * Builds into a new WAPanelView created here. This overload alone tolerates a null result from
     * processHeader, which occurs when the first header has no group list.
     */
    public void createAllBy(Context context, ShowFormDataVO data, ViewGroup detailContentscrollView, OnItemClickListener l,
                            ChildOnClickListener bodyliClickListener) {
        // Clearing first makes repeated calls replace the form instead of stacking a second panel
        // under the first.
        if (detailContentscrollView.getChildCount() != 0)
            detailContentscrollView.removeAllViews();
        WAPanelView detailView = new WAPanelView(context);
        //添加头部信息
        List<HeaderVO> headers = data.getHeader();
        // Only the first HeaderVO is rendered; any further entries in the header list are ignored.
        if (headers != null && !headers.isEmpty()) {
            ArrayList<WAGroupView> processHeader = processHeader(context, headers.get(0), l);
            if (processHeader != null) {
                for (WAGroupView header : processHeader) {
                    detailView.addGroup(header);
                }
            }
        }
        //添加列表信息
        List<Body> bodis = data.getBodylist();
        if (bodis != null && !bodis.isEmpty()) {
            for (Body body : bodis) {
                if (body != null) {
                    // Every body shares the form-level style from data.getStyle(), which decides
                    // in processBody whether rows are brief or expanded.
                    ArrayList<WAGroupView> processbody = processBody(context, body, data.getStyle(),
                            bodyliClickListener);
                    for (WAGroupView header : processbody) {
                        detailView.addGroup(header);
                    }
                }
            }
        }
        // The panel is attached only after all header and body groups have been added to it.
        detailContentscrollView.addView(detailView);
    }
    /**
     * Stores needThrough before delegating, so the flag also governs clicks on rows built by later
     * calls that do not pass it.
     */
    public void createAllBy(Context context, ShowFormDataVO data, ViewGroup detailContentscrollView, OnItemClickListener l,
                            ChildOnClickListener bodyliClickListener, WAPanelView detailView,String type,String name,boolean needThrough) {
        mEnableThrough =needThrough;
        createAllBy( context,  data,  detailContentscrollView,  l,bodyliClickListener,  detailView, type, name);
    }

    /**
     * The caller supplies the panel, and groups are appended to it. Only the container is cleared
     * here, not the supplied panel.
     */
    public void createAllBy(Context context, ShowFormDataVO data, ViewGroup detailContentscrollView, OnItemClickListener l,
                            ChildOnClickListener bodyliClickListener, WAPanelView detailView,String type,String name) {
        // These are stored before any row is built because the click handlers created in
        // processItemType read the fields when tapped.
        objectType=type;
        objectName=name;
        if (detailContentscrollView.getChildCount() != 0)
            detailContentscrollView.removeAllViews();
        //添加头部信息
        List<HeaderVO> headers = data.getHeader();
        if (headers != null && !headers.isEmpty()) {
            // The loop below needs a non-null list, and processHeader returns a list whenever the
            // header has a group list.
            ArrayList<WAGroupView> processHeader = processHeader(context, headers.get(0), l);
            for (WAGroupView header : processHeader) {
                detailView.addGroup(header);
            }
        }
        //添加列表信息
        List<Body> bodis = data.getBodylist();
        if (bodis != null && !bodis.isEmpty()) {
            for (Body body : bodis) {
                if (body != null) {
                    ArrayList<WAGroupView> processbody = processBody(context, body, data.getStyle(),
                            bodyliClickListener);
                    for (WAGroupView header : processbody) {
                        detailView.addGroup(header);
                    }
                }
            }
        }
        detailContentscrollView.addView(detailView);
    }

    /**
     * Same as the previous overload, but objectType, objectName and mEnableThrough keep whatever
     * values earlier calls left.
     */
    public void createAllBy(Context context, ShowFormDataVO data, ViewGroup detailContentscrollView, OnItemClickListener l,
                            ChildOnClickListener bodyliClickListener, WAPanelView detailView) {
        if (detailContentscrollView.getChildCount() != 0)
            detailContentscrollView.removeAllViews();
        //添加头部信息
        List<HeaderVO> headers = data.getHeader();
        if (headers != null && !headers.isEmpty()) {
            ArrayList<WAGroupView> processHeader = processHeader(context, headers.get(0), l);
            for (WAGroupView header : processHeader) {
                detailView.addGroup(header);
            }
        }

        //添加列表信息

        List<Body> bodis = data.getBodylist();
        if (bodis != null && !bodis.isEmpty()) {
            for (Body body : bodis) {
                if (body != null) {
                    ArrayList<WAGroupView> processbody = processBody(context, body, data.getStyle(),
                            bodyliClickListener);
                    for (WAGroupView header : processbody) {
                        detailView.addGroup(header);
                    }
                }
            }
        }
        detailContentscrollView.addView(detailView);
    }


    /**
     * 显示列表信息(如联系人)，点击列表中的项，将进入本项的子项。
     *
     * @param context
     * @param body
     * @param style
     * @param l
     * @return
     */
    public ArrayList<WAGroupView> processBody(Context context, Body body, String style, ChildOnClickListener l) {
        // A null row list yields an empty result rather than null, so callers can iterate the
        // return value directly.
        final List<RowVO> listrow = body.getBody();
        ArrayList<WAGroupView> result = new ArrayList<WAGroupView>();
        if (listrow != null) {
            // At 50 or more rows a short toast with R.string.moretoPC is shown. The loop below
            // stops at index 50, so at most 50 rows are rendered.
            if (listrow.size() >= 50) {
                Toast.makeText(context, context.getResources().getString(R.string.moretoPC), Toast.LENGTH_SHORT)
                        .show();
            }
            // Rows are brief unless style is "1", or style is "3" with fewer than 3 rows. For
            // example, style "3" with 2 rows expands every child, while 3 rows stay brief. Any
            // other style, including null, is brief.
            boolean isBrief = true;
            if ("1".equals(style) || ("3".equals(style) && listrow.size() < 3)) {
                isBrief = false;
            }
            for (int i = 0; i < listrow.size(); i++) {
                if (i == 50) {
                    break;
                }
                RowVO rowvo = listrow.get(i);
                final List<ChildRowVO> childlist = rowvo.getChild();
                // A row without a child list produces no group but still consumes its index. Brief
                // rows after it keep the number i + 1, so the numbering shows a gap. If row 0 is
                // skipped, no group receives the title.
                if (childlist != null) {
                    WAGroupView groupview = new WAGroupView(context);
                    // Only the first row's group gets the title, and the count is the full list
                    // size. With 120 rows the title shows "(120)" although only 50 rows are
                    // rendered.
                    if (i == 0) {
                        setHeaderGroupViewTitle(context, //
                                context.getString(R.string.detail) + "(" + listrow.size() + ")", //
                                groupview);
                    }
                    if (isBrief) {
                        processNewRowStyle(groupview, rowvo, context, i, l);
                    } else {
                        // In expanded mode each child's item list becomes one name/value row.
                        // Because the listener passed is null, processItemTypeB creates a separate
                        // ItemOnClickListener for each row.
                        for (ChildRowVO child : childlist) {
                            NameValueView childview = new NameValueView(context);
                            // A child that fails to populate has its exception printed, and its
                            // possibly partly filled view is still added.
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
     * 得到Header中的名值对。
     *
     * @param header
     * @return
     */
    public HashMap<String, String> getKVfromHeader(HeaderVO header) {
        HashMap<String, String> result;
        if (header == null) {
            result = null;
        } else {
            // Returns null for a null header or a null group list. It returns an empty map when
            // groups exist but none has an id or any rows.
            List<Group> listgroup = header.getListgroup();
            result = new HashMap<String, String>();
            if (listgroup != null) {
                for (Group group : listgroup) {
                    // Groups without an id are skipped, matching the filter that processHeader
                    // applies.
                    if (group.getGroupid() != null) {
                        List<RowVO> listrow = group.getRow();
                        if (listrow != null && listrow.size() > 0) {
                            for (RowVO row : listrow) {
                                for (ItemVO item : row.getItem()) {
                                    if (item.getId() != null) {
                                        // Only the first value of each item is kept, so an item
                                        // with an id needs at least one value. When the same id
                                        // appears in several rows or groups, the last one read
                                        // overwrites the earlier ones.
                                        result.put(item.getId(), item.getValue().get(0));
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                result = null;
            }
        }
        return result;
    }


    /**
     * Turns each group that has an id into a titled WAGroupView with one NameValueView per row.
     * Returns null for a null header or null group list, and an empty list when no group has an
     * id. A group with an id but no rows still appears, showing only its title.
     */
    public ArrayList<WAGroupView> processHeader(Context context, HeaderVO header, OnItemClickListener l) {
        ArrayList<WAGroupView> result;
        if (header == null) {
            result = null;
        } else {
            List<Group> listgroup = header.getListgroup();
            result = new ArrayList<WAGroupView>();
            if (listgroup != null) {
                for (Group group : listgroup) {
                    if (group.getGroupid() != null) {
                        WAGroupView groupview = new WAGroupView(context);
                        setHeaderGroupViewTitle(context, group.getGroupname(), groupview);

                        List<RowVO> listrow = group.getRow();
                        if (listrow != null && listrow.size() > 0) {
                            for (RowVO row : listrow) {
                                NameValueView rowview = new NameValueView(context);
                                // The same listener l serves every row; processItemTypeB registers
                                // each row view with its items via setItems.
                                processItemType(context, rowview, row, l);

                                groupview.addRow(rowview);
                            }

                        }
                        result.add(groupview);
                    }
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Expects item 0 to be the label and item 1 the value. A navigation listener is added only
     * when item 1 has a non-empty first value and a non-empty parameter list, and objectType is
     * not "4". processItemTypeB then runs whenever the item list is non-null.
     */
    private void processItemType(final Context context, NameValueView rowview, final RowVO row, OnItemClickListener l) {
        final List<ItemVO> itemList = row.getItem();
        if (itemList != null) {
            // Any exception here, such as from a row with fewer than two items, is caught silently
            // and leaves the row without navigation. processItemTypeB still runs afterwards.
            try {
                String message = (String) itemList.get(1).getValue().get(0);
                if (message != null && !"".equals(message)) {
                    if (row.getItem().get(1).getParamitemlist() != null
                            && row.getItem().get(1).getParamitemlist().size() > 0) {
                        // The "1" default survives only if reading the id throws. A null id
                        // becomes "", which matches neither id checked in the click handler, so
                        // the click opens ReferDetailActivity.
                        String id = "1";
                        try {
                            if (row.getItem().get(1).getId() == null) {
                                id = "";
                            } else {
                                id = row.getItem().get(1).getId();
                            }
                        } catch (Exception e) {

                        }

                        if (!"4".equals(objectType)) {
                            rowview.setVisibility(View.VISIBLE);
                            if (!mEnableThrough) {
                                rowview.getRightIconImageView().setVisibility(View.GONE);
                            }
                            // Copied into a final local so the anonymous click listener can
                            // capture it.
                            final String finalId = id;
                            rowview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent();
                                    // Serializing the row to JSON and parsing it back gives the
                                    // Intent a separate copy, so it does not share the instance
                                    // held by this view.
                                    wa.android.crm.commonform.data.RowVO rowVO = new wa.android.crm.commonform.data.RowVO();
                                    Gson gson = new Gson();
                                    String json = gson.toJson(row);
                                    rowVO = gson.fromJson(json, wa.android.crm.commonform.data.RowVO.class);
                                    // A customer item opens CustomerDetailActivity only while
                                    // mEnableThrough is true; otherwise the tap does nothing.
                                    if (finalId.equals("pk_account_vname")) {
                                        if (mEnableThrough){
                                            i.setClass(context, CustomerDetailActivity.class);
                                            i.putExtra("isFunl", false);
                                            List<wa.android.crm.commonform.data.ItemVO> itemVOlist = rowVO.getItem();
                                            String name = "";
                                            String orgid = "";
                                            if (itemVOlist != null && itemVOlist.size() > 0) {
                                                for (wa.android.crm.commonform.data.ItemVO itemVO : itemVOlist) {
                                                    // Scans every item for the customer id. Its first
                                                    // value becomes the name, its "mainid" parameter
                                                    // becomes the "id" extra, and its "orgid" parameter
                                                    // is kept for the FunInfoVO below. If several items
                                                    // match, the last one wins.
                                                    if (itemVO.getId() != null && "pk_account_vname".equals(itemVO.getId())) {
                                                        List<String> valuelist = itemVO.getValue();
                                                        name = valuelist.get(0);
                                                        List<ParamItem> paramItems = itemVO.getParamitemlist();
                                                        if (paramItems != null && paramItems.size() > 0) {
                                                            for (ParamItem paramItem : paramItems) {

                                                                if (paramItem.getId().equals("mainid")) {
                                                                    i.putExtra("id", paramItem.getValue());
                                                                } else if (paramItem.getId().equals("orgid")) {
                                                                    orgid = paramItem.getValue();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            ArrayList<FuncVO> funcList1;
                                            ArrayList<FunInfoVO> funinfoList = new ArrayList<FunInfoVO>();
                                            // Looks up the function list under "main_list" and
                                            // keeps each entry whose code is CA330002. The entry's
                                            // name, bnstype, code and window id are copied, along
                                            // with the orgid found above. If nothing matches, an
                                            // empty list is still passed.
                                            funcList1 = FuncVO.getFuncList("main_list", context);
                                            if (funcList1 != null && funcList1.size() > 0) {
                                                for (FuncVO funcVO : funcList1) {
                                                    if ("CA330002".equals(funcVO.getCode())) {
                                                        FunInfoVO funInfo = new FunInfoVO();
                                                        funInfo.setName(funcVO.getName());
                                                        funInfo.setBnstype(funcVO.getBnstype());
                                                        funInfo.setFuncode(funcVO.getCode());
                                                        funInfo.setOrgid(orgid);
                                                        funInfo.setWinid(funcVO.getwInid());

                                                        funinfoList.add(funInfo);
                                                    }
                                                }
                                            }
                                            i.putExtra("funinfo", funinfoList);
                                            // The two action names travel as one String array
                                            // extra. The "objectType" extra is fixed at "1" here,
                                            // independent of the objectType field.
                                            String[] objListActionType = new String[2];
                                            objListActionType[0] = "getCustomerObjectDetail";
                                            objListActionType[1] = "getCustomerRelateObjectList";
                                            i.putExtra("actiontype", objListActionType);
                                            i.putExtra("objectType", "1");
                                            i.putExtra("titleStr", "客户");
                                            i.putExtra("corpName", name);
                                            i.putExtra("name", name);
                                            context.startActivity(i);

                                        }
                                    } else {
                                        // A contact item adds the "nextobjectType" extra and, when
                                        // mEnableThrough is false, returns before starting
                                        // anything. Any other id goes straight to
                                        // ReferDetailActivity.
                                        if (finalId.equals("pk_contact_vname")) {
                                            i.putExtra("nextobjectType", "3");
                                            if (!mEnableThrough) return;

                                        }
                                        // The objectType and objectName values passed are read at
                                        // tap time, so a later createAllBy call changes what
                                        // earlier rows send.
                                        i.putExtra("row", rowVO);
                                        i.putExtra("objectType", objectType);
                                        i.putExtra("objectName", objectName);

                                        i.setClass(context, ReferDetailActivity.class);
                                        context.startActivity(i);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
            }
            processItemTypeB(rowview, itemList, l);
        }
    }

    /**
     * 按rowStyle设置带箭头的行，点击时回调子项列表
     *
     * @param context
     * @param groupview
     * @param rowStyle
     * @param rowvo
     * @param l
     */
    @Deprecated
    public void processBody2RowStyle(Context context, WAGroupView groupview, String rowStyle, RowVO rowvo,
                                     final ChildOnClickListener l) {
        // rowStyle picks which setValue argument positions receive the first values of the row's
        // items. "1" fills position 1; "2" fills 1 and 2; "3" fills 1 and 3; "4" fills 1 to 3; "5"
        // fills 1, 3 and 4; "6" fills all four. An unknown style leaves the view empty but still
        // adds a clickable row. The row needs as many items as its style reads.
        if (rowStyle == null) {
            return;
        }
        WARow4ItemWithArrow childview = new WARow4ItemWithArrow(context);
        WARow4Item leftView = childview.getLeftView();
        if (rowStyle != null && "1".equals(rowStyle)) {
            leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0), null, null, null);
        } else if (rowStyle != null && "2".equals(rowStyle)) {
            leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0),
                    (String) rowvo.getItem().get(1).getValue().get(0), null, null);
        } else if (rowStyle != null && "3".equals(rowStyle)) {
            leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0), null,
                    (String) rowvo.getItem().get(1).getValue().get(0), null);
        } else if (rowStyle != null && "4".equals(rowStyle)) {
            leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0),
                    (String) rowvo.getItem().get(1).getValue().get(0), (String) rowvo.getItem().get(2).getValue()
                            .get(0), null);
        } else if (rowStyle != null && "5".equals(rowStyle)) {
            leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0), null,
                    (String) rowvo.getItem().get(1).getValue().get(0), (String) rowvo.getItem().get(2).getValue()
                            .get(0));
        } else if (rowStyle != null && "6".equals(rowStyle)) {
            leftView.setValue((String) rowvo.getItem().get(0).getValue().get(0),
                    (String) rowvo.getItem().get(1).getValue().get(0),
                    (String) rowvo.getItem().get(2).getValue().get(0),
                    (String) rowvo.getItem().get(3).getValue().get(0));
        }
        final List<ChildRowVO> childlist = rowvo.getChild();
        // Tapping hands this row's child list to l, so l must be non-null.
        childview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onChildClick(childlist);
            }
        });
        groupview.addRow(childview);
    }


    private void setHeaderGroupViewTitle(Context context, String group, WAGroupView groupview) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) groupview.getTitleView().getLayoutParams();
        // Converts dp margins to pixels by screen density, truncating fractions. At density 2.0
        // this gives left 16, top 8, right 32 and bottom 0 pixels. The title view's layout params
        // must be LinearLayout.LayoutParams, or the cast above fails.
        lp.setMargins((int) (8 * context.getResources().getDisplayMetrics().density),
                (int) (4 * context.getResources().getDisplayMetrics().density),//
                (int) (16 * context.getResources().getDisplayMetrics().density), 0);
        groupview.setTitle(group);

    }

    /**
     * Adds one numbered summary row whose fields come from the first value of each item, laid out
     * by the row's own style.
     */
    public void processNewRowStyle(WAGroupView groupview, RowVO rowvo, Context context, int i, final ChildOnClickListener l) {
        List<String> bodyHeaderData = getListData(rowvo);
        WARow4ItemWithArrowAndLineNumber row = new WARow4ItemWithArrowAndLineNumber(context);
        String style = rowvo.getStyle();
        // A null or empty style defaults to "2". A non-numeric style makes Integer.parseInt throw
        // NumberFormatException.
        if (TextUtils.isEmpty(style)) {
            style = "2";
        }
        row.setValuesForStyle(Integer.parseInt(style), bodyHeaderData);

        final List<ChildRowVO> childlist = rowvo.getChild();
        // Tapping hands this row's child list to l, so l must be non-null.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onChildClick(childlist);
            }
        });
        // The visible number is one-based with a trailing dot; index 0 shows "1.".
        row.setNum(String.valueOf(i + 1) + ".");
        groupview.addRow(row);
    }

    /**
     * Collects the first value of every item in order, so each item needs at least one value.
     */
    private List<String> getListData(RowVO rowVO) {
        List<String> lStrings = new ArrayList<String>();
        for (int j = 0; j < rowVO.getItem().size(); j++) {
            lStrings.add(rowVO.getItem().get(j).getValue().get(0));

        }
        return lStrings;
    }

    /**
     * Item 0 is the label and item 1 the value; item 1's mode picks the display style, and a null
     * mode matches none of the styles.
     */
    public void processItemTypeB(NameValueView view, List<ItemVO> listItem, OnItemClickListener l) {
        if (listItem == null) {
            return;
        }

        // A null listener is replaced by a new ItemOnClickListener, so the row still handles taps
        // on links, mail and phone values.
        if (l == null) {
            l = new ItemOnClickListener();
        }
        // The view is registered before the listener is attached below, because
        // OnItemClickListener.onClick looks the items up by view.
        l.setItems(view, listItem);

        String type = listItem.get(1).getMode();

        String message = listItem.get(1).getValue().get(0);

        int color = Color.rgb(63, 160, 255);

        // The email, phone and link modes are only styled here. The actual action runs in
        // ItemOnClickListener.start when the row is tapped.
        if ("email".equals(type)) {
            TextView t = view.getSizeTextView();
            t.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            t.setTextColor(color);
        } else if ("phone".equals(type)) {
            TextView t = view.getSizeTextView();
            t.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            t.setTextColor(color);
        } else if ("link".equals(type)) {
            TextView t = view.getSizeTextView();
            t.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
            t.setTextColor(color);
        } else if ("percent".equals(type)) {
            // A non-empty value gets a percent sign, so "12.5" is shown as "12.5%"; an empty value
            // stays empty.
            if (!TextUtils.isEmpty(message)) {
                message += "%";
            }
        } else if ("file".equals(type) || "filefield".equals(type)) {
            // Keeps the part before the first '+', so "a+b" shows "a". The message must be
            // non-null for this split.
            String[] values = message.split("\\+");
            if (values.length > 0) {
                message = values[0];
            }
            view.setVisibility(View.VISIBLE);
        } else if ("pic".equals(type)) {
            // Keeps the part after the first '+', so "a+b" shows "b". "a" and "a+" split into one
            // element, so they are shown unchanged.
            String[] values = message.split("\\+");
            if (values.length > 1) {
                message = values[1];
            }
            view.setVisibility(View.VISIBLE);
        } else if ("textarea".equals(type)) {
            // A textarea value may wrap to at most four lines instead of one.
            view.getSizeTextView().setSingleLine(false);
            view.getSizeTextView().setMaxLines(4);
        }

        view.setValue(listItem.get(0).getValue().get(0), message);

        final String mess = message;
        // The listener is attached only when item 1 has no parameters. This keeps the navigation
        // listener that processItemType set before calling this method from being replaced.
        if (listItem.get(1).getParamitemlist() == null || listItem.get(1).getParamitemlist().size() == 0) {
            view.setOnClickListener(l);
        }
        if (message != null && !"".equals(message)) {
            // A long press on a non-empty value shows the full adjusted text in a dialog.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(mess).show();
                    return true;
                }
            });
        }

    }


    public interface SpecialViewCreater {

        View createView(RowVO row);
    }



    /**
     * Receives a body row's child list when its summary row is tapped in processNewRowStyle or
     * processBody2RowStyle.
     */
    public interface ChildOnClickListener {

        void onChildClick(List<ChildRowVO> childlist);
    }

    /**
     * 列表项点击：打开网址，发邮件，拨打电话
     */
    public static class ItemOnClickListener extends OnItemClickListener {


        /**
         * Uses item 1's mode unless it is null or empty, in which case item 0's mode is used. The
         * value is always item 1's first value. Any exception, such as from a list with fewer than
         * two items, is printed and ignored.
         */
        private void start(Context context) {
            try {
                String type0 = items.get(0).getMode();
                String type1 = items.get(1).getMode();
                String type = null;
                if (type1 != null && !type1.equals("")) {
                    type = type1;

                } else {
                    type = type0;
                }

                String value = (String) items.get(1).getValue().get(0);
                start(context, type, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void start(Context context, final String type, final String value) {
            new Intent().putExtra("type", type);
            final String url = value;
            // Null or empty values do nothing. A link shows a confirm dialog, email and phone go
            // to OnIconClickedActions, and any other type does nothing.
            if (url != null && !url.equals("")) {

                if (type.equals("link")) {
                    // 浏览器浏览网页
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(url);
                    builder.setPositiveButton("打开网址", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The action string is Intent.ACTION_VIEW, and the URL is passed
                            // without a scheme check.
                            Intent it = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            // The view intent is pinned to one browser component, and falls back to
                            // any viewer when that activity is absent on the device.
                            it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                            // FLAG_ACTIVITY_NEW_TASK allows the start to succeed even when context
                            // is not an Activity.
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(it);
                            } catch (ActivityNotFoundException e) {
                                // Clearing the component lets the system pick any matching viewer.
                                // If none exists, the second failure is printed.
                                it.setComponent(null);
                                try {
                                    context.startActivity(it);
                                } catch (ActivityNotFoundException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    });

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();

                } else if (type.equals("email")) {
                    // 发邮件
                    OnIconClickedActions.onMailIconClicked(context, url);
                } else if (type.equals("phone")) {
                    // 拨打电话
                    OnIconClickedActions.onMobileIconClicked(context, url);
                }
            } else {
                return;
            }
        }

        /**
         * Final, so subclasses customize behavior through start(Context, String, String). The
         * items argument is the same list that the superclass stored in the field, which is what
         * start reads.
         */
        @Override
        public final void onClick(View v, List<ItemVO> items) {
            start(v.getContext());
        }

    }

    /**
     * After the normal handling, a pic, file or filefield value containing a '+' goes to
     * onAttachClick already split. For example, "a+b" becomes ["a", "b"]. The base start does
     * nothing for these types.
     */
    public static abstract class ItemWithAttachOnClickListener extends ItemOnClickListener {

        @Override
        protected final void start(Context context, String type, String value) {
            super.start(context, type, value);

            if (("pic".equals(type) || "file".equals(type) || "filefield".equals(type)) && value != null) {
                String[] values = value.split("\\+");
                if (values.length > 1) {
                    onAttachClick(type, values);
                }
            }
        }

        /**
         * Receives the mode and every '+'-separated part; the array always has at least two
         * elements.
         */
        protected abstract void onAttachClick(String type, String[] values);

    }


    /**
     * 按视图保存对应的item列表，点击时回调
     */
    public static abstract class OnItemClickListener implements View.OnClickListener {

        /**
         * Set to the tapped view's list just before onClick(View, List) runs. Afterwards it keeps
         * the last tapped row's items.
         */
        protected List<ItemVO> items;

        /**
         * Lets one listener instance serve many row views. Entries stay for the listener's
         * lifetime, and re-registering a view replaces its list.
         */
        private Map<View, List<ItemVO>> map = new HashMap<View, List<ItemVO>>();

        final void setItems(View v, List<ItemVO> items) {
            map.put(v, items);
        }

        public final void onClick(View v) {
            // A view that was never registered through setItems produces null items.
            items = map.get(v);
            onClick(v, items);
        }

        public abstract void onClick(View v, List<ItemVO> items);
    }


}
