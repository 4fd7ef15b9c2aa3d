/*
 * Builds a row from the same layout as the reference row but binds only its marker, title and text
 * views. The marker is shown when isRequired is set. Only the three-argument constructor sets the
 * flags; rows built from XML leave isRequired false and so hide the marker.
 */
package wa.android.yonyoucrm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import wa.android.yonyoucrm.R;

public class NormTextEditView extends RelativeLayout {
    @Bind(R.id.requiredfields)
    ImageView requiredfields;
    @Bind(R.id.cfViewName)
    TextView cfViewName;
    @Bind(R.id.cf_view_text_view)
    TextView cfViewTextView;
    private LayoutInflater layoutInflater;
    private boolean isRequired;
    private boolean isedit;

    /**
     * The flags come in the order required, then edit, which is the reverse of the other row
     * views.
     */
    public NormTextEditView(Context context, boolean isRequired, boolean isedit) {
        super(context);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isRequired = isRequired;
        this.isedit = isedit;
        initView();
    }

    public NormTextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NormTextEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // the XML constructors do not set an inflater
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        // Unlike the other rows, no layout params or height are set here, so the size comes from
        // the parent's defaults.
        View view = layoutInflater.inflate(R.layout.layout_cf_view_refer, null);
        this.addView(view);
        ButterKnife.bind(this, view);
        // The marker depends only on isRequired here, whereas the other rows also require edit
        // mode.
        requiredfields.setVisibility(isRequired ? View.VISIBLE : View.INVISIBLE);

    }
}
