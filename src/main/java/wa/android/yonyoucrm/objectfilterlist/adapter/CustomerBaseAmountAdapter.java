/*
 * An adapter that binds each customer row to its rate, name, sales figure and an editable base
 * amount, taken from the row's items keyed "rate", "customername", "sales" and "baseamount". Edits
 * flow back into that same list through updateBaseAmountData, stored with two decimals.
 * mTouchItemPosition records which row's field was touched, so that each redraw gives focus back
 * to that row. A tap on a row either hides the keyboard, if a field was being edited, or is passed
 * on to the list's item click listener.
 */
package wa.android.yonyoucrm.objectfilterlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.libs.commonform.data.ObjectListItem;
import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;

public class CustomerBaseAmountAdapter extends BaseAdapter {
    private BaseActivity mContext;
    private LayoutInflater mInflater;
    private List<MajorObjectVO> mList;
    /**
     * Row whose edit field was last touched; -1 means no row is being edited. The touch listener
     * sets it, and getView and the row click handler read it.
     */
    private int mTouchItemPosition = -1;
    /**
     * Always writes two decimals and drops a zero integer part, e.g. 12.5 -> "12.50", 0.5 ->
     * ".50".
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    private boolean mEnableEditText = true;
    
    public CustomerBaseAmountAdapter(BaseActivity context, List<MajorObjectVO> list){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * Only resets the index; the focus is actually cleared on each row the next time getView binds
     * it.
     */
    public void setEditTextClearFocus(){
        mTouchItemPosition = -1;
    }
    
    /**
     * 设置编辑框是否可以编辑
     */
    public void setEnableEditText(boolean enableEdit){
        mEnableEditText = enableEdit;
    }
    
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the views found once and kept in the Holder tag.
        Holder holder = null;
        if(null == convertView){
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.layout_baseamount_customer, null);
            holder.mPercent = (TextView)convertView.findViewById(R.id.percent);
            holder.mTitle = (TextView)convertView.findViewById(R.id.title);
            holder.mVolumeDesc = (TextView)convertView.findViewById(R.id.volume_desc);
            holder.mVolume = (TextView)convertView.findViewById(R.id.volume);
            holder.mBaseAmountDesc = (TextView)convertView.findViewById(R.id.baseamount_desc);
            holder.mBaseAmount = (EditText)convertView.findViewById(R.id.baseamount);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }

        
        // Allows at most four integer digits and two decimals. A new filter replaces the old one
        // on every bind; returning "" rejects the typed text.
        holder.mBaseAmount.setFilters(new InputFilter[]{
            new InputFilter() {
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    // An empty field that receives "." shows "0." instead.
                    if (".".equals(source) && dest.length() == 0) {
                        //首位输入小数点的特殊情况
                        source = "0.";
                        return source;
                    } else if (dest.length() == 1 && "0".equals(dest.toString())) {
                        //首位输入0之后只能输入小数点操作
                        if (".".equals(source)) {
                            return source;
                        }
                    } else {
                        // Builds the text as it would be after the edit: source in place of the
                        // replaced range dstart..dend.
                        String result = source.toString();
                        if (dest.length() > 0) {
                            StringBuilder stringBuilder = new StringBuilder(dest.toString());
                            result = stringBuilder.replace(dstart, dend, source.toString()).toString();
                        }
                        // Seven characters is the longest allowed form, e.g. "1234.56". Example:
                        // "12.3" plus "4" gives "12.34" (2 integer, 2 decimal), which is kept;
                        // "12.345" has 3 decimals and is refused.
                        if (result.contains(".") && result.length() <= 7) {
                            int intDigit = result.substring(0, result.indexOf(".")).length();
                            int decimalDigit = result.substring(result.indexOf(".") + 1).length();
                            if (4 >= intDigit && 2 >= decimalDigit) {
                                return source;
                            }
                        } else if (!result.contains(".") && result.length() <= 4) {
                            return source;
                        }
                    }
                    return "";
                }
            }
        });
        // Returns false so the EditText still handles the touch itself and takes focus.
        holder.mBaseAmount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchItemPosition = (Integer)v.getTag();
                return false;
            }
        });
        
        final Holder finalHolder = holder;      
        holder.mBaseAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The position is read from the tag when the watcher fires, so a recycled view
                // writes to the row it is bound to at that moment.
                int pos = (Integer)finalHolder.mBaseAmount.getTag();
                double result;
                // Non-empty text is stored formatted; an empty field is stored as "".
                if(!"".equals(s.toString())){
                    // A deletion can leave a lone "." (the filter can't refuse a deletion): it is
                    // kept as typed instead of being parsed.
                    try {
                        result = Double.valueOf(s.toString());
                        // Only the data is reformatted, e.g. "12.5" is stored as "12.50"; the
                        // visible text keeps what was typed until the row is bound again.
                        updateBaseAmountData(df.format(result), pos);
                    } catch (NumberFormatException e) {
                        updateBaseAmountData(s.toString(), pos);
                    }
                }else{
                    updateBaseAmountData(s.toString(), pos);
                }
            }
        });
        
        // When focus leaves the field, its value is stored in two-decimal form; "" and a lone "."
        // are skipped because Double.valueOf cannot parse them.
        holder.mBaseAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = ((EditText)v).getText().toString();
                if(!hasFocus && !"".equals(text) && !".".equals(text)){
                    int pos = (Integer)v.getTag();
                    double result = Double.valueOf(text);
                    updateBaseAmountData(df.format(result), pos);
                }
            }
        });

        // Each redraw of the list would otherwise drop focus, so the touched row takes it back
        // with the cursor at the end.
        if(position == mTouchItemPosition){
            holder.mBaseAmount.requestFocus();
            holder.mBaseAmount.setSelection(holder.mBaseAmount.getText().length());
        }else{
            holder.mBaseAmount.clearFocus();
        }
        holder.mBaseAmount.setEnabled(mEnableEditText);
        // The tag has to be set before setText below, since setText fires the watchers, which look
        // up this position.
        holder.mBaseAmount.setTag(position);
        MajorObjectVO majorObjectVO = mList.get(position);
        List<ObjectListItem> listItem = majorObjectVO.getObjectListItemList() ;
        if(null != listItem){
            for(ObjectListItem item : listItem){
                // Double.valueOf throws when the rate is not numeric. Only a value above zero gets
                // the first color; zero and negative values get the second.
                if("rate".equals(item.getKey())&& !"".equals(item.getValue()) && null!=item.getValue()){
                    if(0 < Double.valueOf(item.getValue())){
                        holder.mPercent.setTextColor(Color.parseColor("#77bf77"));
                    }else {
                        holder.mPercent.setTextColor(Color.parseColor("#ff6666"));
                    }
                    String rate = item.getValue() + "%";
                    holder.mPercent.setText(rate);
                }else if("customername".equals(item.getKey())){
                    if(null != item.getValue()){
                        holder.mTitle.setText(item.getValue());
                    }else {
                        holder.mTitle.setText("");
                    }
                }else if("sales".equals(item.getKey())){
                    holder.mVolumeDesc.setText(item.getName());
                    holder.mVolume.setText(item.getValue());
                }else if("baseamount".equals(item.getKey())){
                    holder.mBaseAmountDesc.setText(item.getName());
                    if(null != item.getValue()){
                        // Filters are removed while the stored value is set, because setText runs
                        // them and they could cut a value longer than four integer digits; the
                        // filters are restored afterwards.
                        InputFilter[] filters = holder.mBaseAmount.getFilters();
                        holder.mBaseAmount.setFilters(new InputFilter[0]);
                        holder.mBaseAmount.setText(item.getValue());
                        holder.mBaseAmount.setFilters(filters);
                    }else {
                        holder.mBaseAmount.setText("");
                    }

                }
            }
        }
        
        // Only acts when the row's parent is exactly a WALoadListView. Any exception, such as the
        // list having no focused child, is caught and printed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(WALoadListView.class.equals(v.getParent().getClass())){
                        // While a field is being edited, a tap ends the edit (focus, keyboard,
                        // index) and is not passed on as an item click.
                        if(-1 != mTouchItemPosition){
                            ((WALoadListView)v.getParent()).getFocusedChild().clearFocus();
                            InputMethodManager inputMM = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);              
                            inputMM.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            mTouchItemPosition = -1;
                        }else{
                            AdapterView.OnItemClickListener itemClickListener = ((ListView)v.getParent()).getOnItemClickListener();
                            if(null != itemClickListener){
                                // The row position is passed as both the position and the id,
                                // matching getItemId.
                                itemClickListener.onItemClick((ListView)v.getParent(),v, position, position);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }
    
    /**
     * Writes to every item keyed "baseamount" in the row, in the same objects the adapter
     * displays.
     */
    private void updateBaseAmountData(String baseAmount, int position){
        //数据更新
        MajorObjectVO majorObjectVO = mList.get(position);
        List<ObjectListItem> listItem = majorObjectVO.getObjectListItemList();
        for (ObjectListItem item : listItem) {
            if("baseamount".equals(item.getKey())){
                item.setValue(baseAmount);
            }
        }
    }
    
    private class Holder {
        private TextView mPercent;
        private TextView mTitle;
        private TextView mVolumeDesc;
        private TextView mVolume;
        private TextView mBaseAmountDesc;
        private EditText mBaseAmount;
    }
}
