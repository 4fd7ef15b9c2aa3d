/*
 * Builds a fixed-height form row that shows a title, the name of a selected ArchiveVO, and either
 * a delete icon or a right arrow. Each constructor ends in initView, which inflates the layout,
 * binds the widgets and sets visibility from isEdit and isRequired. Only the four-argument
 * constructor sets those flags, so the others build a read-only row. setArchiveVO and deleteRefer
 * change the shown text and the held ArchiveVO, notify the listener, then call showDelete so the
 * icon matches the text. referto and relateFomulas are only stored for callers.
 */
package wa.android.yonyoucrm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import wa.android.libs.commonform.data.RelateFomula;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.yonyoucrm.R;

public class NormReferView extends RelativeLayout {

    @Bind(R.id.requiredfields)
    ImageView requiredfields;
    @Bind(R.id.cfViewName)
    TextView cfViewName;
    @Bind(R.id.cf_view_delete)
    ImageView cfViewDelete;
    @Bind(R.id.rightFrame)
    FrameLayout rightFrame;
    @Bind(R.id.cf_view_text_view)
    TextView cfViewTextView;
    @Bind(R.id.cf_view_right_array)
    ImageView cfViewRightArray;
    private LayoutInflater layoutInflater;
    private View rootView;
    private boolean isEdit;
    private boolean isRequired;

    private onDeleteListener listener;
    private ArchiveVO archiveVO;

    /**
     * Both start non-null, so their getters return an empty string and an empty list until a
     * setter replaces them.
     */
    private String referto = "";
    private ArrayList<RelateFomula> relateFomulas = new ArrayList<>();

    public NormReferView(Context context) {
        super(context);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    public NormReferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NormReferView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The title is set after initView because cfViewName is only bound inside it.
     */
    public NormReferView(Context context, boolean isedit, boolean isRequired, String title) {
        super(context);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isEdit = isedit;
        this.isRequired = isRequired;
        initView();
        cfViewName.setText(title);

    }

    private void initView() {
        // the XML constructors do not set an inflater
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        // The row is 44dp high in pixels; at density 2.0 that is (int) 88.0 = 88 px.
        float mDensity = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44 * mDensity));
        this.setLayoutParams(params);
        setGravity(Gravity.CENTER_VERTICAL);
        // The layout is inflated without a parent and then added by hand as the single child.
        rootView = layoutInflater.inflate(R.layout.layout_cf_view_refer, null);

        this.addView(rootView);

        // Binding has to come after inflation; every later line in initView uses the bound fields.
        ButterKnife.bind(this, rootView);
        // This enables or disables only the outer layout; the child widgets keep their own enabled
        // state.
        this.setEnabled(isEdit);
        if (!isEdit) {
            cfViewTextView.setGravity(Gravity.LEFT);
        }
        // INVISIBLE rather than GONE keeps the frame's space, so read-only and editable rows line
        // up the same.
        rightFrame.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
        requiredfields.setVisibility(isEdit && isRequired ? View.VISIBLE : View.INVISIBLE);

        showDelete();
        initListener();
    }

    private void showDelete() {
        // The delete icon replaces the arrow only in edit mode with non-empty text; a read-only
        // row always shows the arrow, even when it has text.
        if (isEdit && !TextUtils.isEmpty(cfViewTextView.getText())) {
            cfViewDelete.setVisibility(View.VISIBLE);
            cfViewRightArray.setVisibility(View.GONE);
        } else {
            cfViewDelete.setVisibility(View.GONE);
            cfViewRightArray.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        cfViewDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRefer();
            }
        });
    }

    /**
     * Text and archive are cleared before the listener runs, so the listener sees the emptied row.
     */
    public void deleteRefer() {
        cfViewTextView.setText("");
        archiveVO = null;
        if (listener != null)
            listener.onDeleteReferListener();
        showDelete();
    }


    public void setDeleteListener(onDeleteListener listener) {
        this.listener = listener;
    }


    public ArchiveVO getArchiveVO() {
        return archiveVO;
    }

    /**
     * A null archive clears the held value but leaves the old text, so showDelete can still show
     * the delete icon. The listener is told about every call, null included.
     */
    public void setArchiveVO(ArchiveVO archiveVO) {
        this.archiveVO = archiveVO;
        if (archiveVO != null)
            cfViewTextView.setText(archiveVO.getName());
        if (listener != null)
            listener.referChangeListener();
        showDelete();

    }

    public String getTitle() {
        // When the title equals that one label, a shorter label is returned; otherwise the shown
        // title is returned unchanged.
        return "客户名称".equals(cfViewName.getText().toString()) ? "客户" : cfViewName.getText().toString();
    }

    public String getReferto() {
        return referto;
    }

    public void setReferto(String referto) {
        this.referto = referto;
    }

    public ArrayList<RelateFomula> getRelateFomulas() {
        return relateFomulas;
    }

    public void setRelateFomulas(ArrayList<RelateFomula> relateFomulas) {
        this.relateFomulas = relateFomulas;
    }

    /**
     * onDeleteReferListener fires after deleteRefer, and referChangeListener fires after each
     * setArchiveVO.
     */
    interface onDeleteListener {
        void onDeleteReferListener();

        void referChangeListener();
    }

}
