/*
 * Builds a multi-line text row whose speech button types into the same edit box and which shows a
 * required marker. Each constructor ends in initView, which inflates and binds the layout, links
 * the speech button to the edit box and applies edit mode. Only the four-argument constructor sets
 * isEdit and isRequired, so the other constructors build a disabled box with no speech button.
 * getContent and setContent read and write the edit box directly.
 */
package wa.android.yonyoucrm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import wa.android.crm.commonform.view.MaxByteLengthEditText;
import wa.android.libs.dictation.SpeechButton;
import wa.android.yonyoucrm.R;

/**
 * Description：多行文本View，可支持语音输入
 */
public class NormTextAreaView extends RelativeLayout{

    @Bind(R.id.cfViewTextEdit)
    MaxByteLengthEditText cfViewTextEdit;
    @Bind(R.id.speechBtn)
    SpeechButton     speechBtn;
    @Bind(R.id.requiredfields)
    ImageView        requiredfields;

    private LayoutInflater layoutInflater;
    private boolean isEdit;
    private boolean isRequired;

    /**
     * The hint is applied after initView, because the edit box is bound there.
     */
    public NormTextAreaView(Context context, boolean isedit, boolean isRequired, String hint) {
        super(context);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isEdit = isedit;
        this.isRequired = isRequired;
        initView();
        cfViewTextEdit.setHint(hint);
    }

    public NormTextAreaView(Context context) {
        super(context);
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
    }

    public NormTextAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NormTextAreaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        // the XML constructors do not set an inflater
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getContext());
        }
        float mDensity = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44 * mDensity));
        this.setLayoutParams(params);
        setGravity(Gravity.CENTER_VERTICAL);

        View rootView = layoutInflater.inflate(R.layout.layout_cf_view_textarar, null);
        // This replaces the 44dp params set just above, so the row ends up full width with a
        // height that follows its content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(rootView);

        ButterKnife.bind(this, rootView);
        // The speech button needs the bound edit box as its output target, so this has to follow
        // bind.
        speechBtn.setEditText(cfViewTextEdit);
        // In read-only mode the box is disabled and the speech button is GONE, freeing its space,
        // while the marker stays INVISIBLE.
        cfViewTextEdit.setEnabled(isEdit);
        cfViewTextEdit.setGravity(Gravity.LEFT);
        cfViewTextEdit.setTextColor(Color.parseColor("#333333"));
        speechBtn.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        requiredfields.setVisibility(isEdit && isRequired ? View.VISIBLE : View.INVISIBLE);

        requiredfields.requestFocus();
    }

    /**
     * This returns an empty string when nothing has been typed.
     */
    public String getContent(){
        return cfViewTextEdit.getText().toString();
    }

    public void setContent(String content){
        cfViewTextEdit.setText(content);
    }
}
