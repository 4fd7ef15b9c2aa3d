/*
 * A single-line text field for a common form: it inflates a layout around a MaxByteLengthEditText,
 * returns the typed text as a field value, and fills the field from defaults cut to a byte budget.
 * The constructor inflates and wires the layout first, then lets a RelatedNewMajorObjectActivity
 * enable or disable a few item keys. Inside a CustomerNewFormActivity, the "vname" field is not
 * typed into; taps anywhere on it open the customer search. Text changes are forwarded to the
 * group view when local computation is on.
 */
package wa.android.crm.commonform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.crm.customer.activity.CustomerNewFormActivity;
import wa.android.crm.relatedobject.activity.RelatedNewMajorObjectActivity;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.yonyoucrm.R;

@SuppressLint("ViewConstructor")
public class CFEditSimpleView extends CFTextEditView
        implements View.OnClickListener {
    private View rootView = null;

    /**
     * loadResource has to run before setEdited, because setEdited uses eView, which loadResource
     * assigns.
     */
    public CFEditSimpleView(final Context context,
                            ElementDataVO viewAttribute) {
        super(context, viewAttribute);
        loadResource(R.layout.layout_cf_view_textedit, context, viewAttribute);
        if (context instanceof RelatedNewMajorObjectActivity) {
            if (viewAttribute.getItemKey().equals("otherdevicetype")) {
                setEdited(((RelatedNewMajorObjectActivity)context).bIsEnableByEffectedReferValue());
            } else if (viewAttribute.getItemKey().equals("def20")) {
                setEdited(((RelatedNewMajorObjectActivity) context).bIsEnableByEffectedReferValue());
            } else if (viewAttribute.getItemKey().equals("def19") || viewAttribute.getItemKey().equals("vdef19")) {
                setEdited(((RelatedNewMajorObjectActivity) context).bIsEnableByEffectedReferValue());
            }
        }
    }

    @Override
    public AbsFieldValue getValue() {
        FieldValueCommon common = null;
        // The text is read at call time. If the FieldValueCommon constructor throws, the caller
        // gets null instead of an exception.
        String value = eView.getText().toString();

        try {
            common = new FieldValueCommon(getItemKey(), value);
        } catch (Exception e) {
            common = null;
        }
        return common;
    }

    @Override
    public void setDefaultValue(String defaultPk, String defaultString) {
        // A null or empty default clears the field instead. A length of 0 means no limit is set
        // here, so the loop below stops at i = 0 and the default is kept whole.
        if (defaultString != null
                && !defaultString.equals("")) {
            int len = 0;
            int i = 0;
            String str;
            // Each character counts 2 toward the budget when its default-charset bytes outnumber
            // its chars, and 1 otherwise. With a limit of 5, "ab中文c" counts 1, 2, 4, then 6 at i =
            // 3, so only "ab中" is kept.
            for (i = 0; i < defaultString.length(); i++) {
                str = defaultString.substring(i, i + 1);
                if (str.getBytes().length > str.length())
                    len += 2;
                else
                    len += 1;
                if (len > getLength())
                    break;
            }
            // If the loop never breaks, i equals the full length and the whole string is kept. i
            // is 0 only when the first character already exceeds the limit.
            if (i > 0)
                defaultString = defaultString.substring(0, i);
            eView.setText(defaultString);
            // This puts the cursor after the last kept character.
            eView.setSelection(defaultString.length());
        } else {
            eView.setText("");
        }
        // 8 and 4 are View.GONE and View.INVISIBLE. For a hidden formula item the value is also
        // pushed to the formula handler. In the cleared branch that value is the original null or
        // empty string, not the field text.
        if ((this.getVisibility() == 8 || this.getVisibility() == 4) && isFomulaItem) {
            submitFomulaInterface.handleEditTextChange(defaultString, itemKey, getPosition(), false);
        }
    }

    @Override
    public void setTitle(String title) {
        // The title goes on the layout's name label and is also passed to the superclass.
        TextView tv = (TextView) findViewById(R.id.cfViewName);
        tv.setText(title);
        super.setTitle(title);
    }

    /**
     * This is set only when the context is a CustomerNewFormActivity and stays null otherwise.
     * onClick checks for that.
     */
    private CustomerNewFormActivity formActivity = null;

    /**
     * 加载XML资源
     */
    protected void loadResource(final int sourceid, Context context,
                                ElementDataVO viewAttribute) {
        // The view is inflated without a parent and attached by addView at the end of this method.
        rootView = layoutInflater.inflate(sourceid, null);
        eView = (MaxByteLengthEditText) rootView
                .findViewById(R.id.cfViewTextEdit);
        ImageView cf_view_right_array = (ImageView) rootView
                .findViewById(R.id.cf_view_right_array);
        RelativeLayout rlayout = (RelativeLayout) rootView
                .findViewById(R.id.rlayout);
        RelativeLayout rlchildayout = (RelativeLayout) rootView
                .findViewById(R.id.rlchildayout);

        if (context instanceof CustomerNewFormActivity) {
            formActivity = (CustomerNewFormActivity) getContext();
            // The "vname" field cannot take focus. Its editor, arrow and both layouts all route
            // clicks to onClick.
            if (viewAttribute.getControlId().equals("vname")) {
                cf_view_right_array.setVisibility(View.VISIBLE);
                eView.setFocusable(false);
                eView.setFocusableInTouchMode(false);
                rlayout.setOnClickListener(CFEditSimpleView.this);
                cf_view_right_array.setOnClickListener(CFEditSimpleView.this);
                eView.setOnClickListener(CFEditSimpleView.this);
                rlchildayout.setOnClickListener(CFEditSimpleView.this);
            }
        }

        // The grey colour is set only here. A later setEdited(true) re-enables the field but
        // leaves the grey text.
        if (!isEdit()) {
            eView.setEnabled(false);
            eView.setTextColor(0xFFB5B5B5);
        }
        ((MaxByteLengthEditText) eView).setMaxByteLength(getLength());
        // This view is its own TextWatcher, so setText calls in setDefaultValue also trigger
        // onTextChanged.
        eView.addTextChangedListener(this);
        addView(rootView);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Changes reach the group only when this view belongs to one and local computation is
        // enabled.
        if (groupView != null && isLocalCompute) {
            groupView.textChangeLisenter(this);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void setEdited(boolean isEdit) {
        eView.setEnabled(isEdit);
    }

    @Override
    public void onClick(View v) {
        // All four ids do the same thing: open the customer search, but only while the form
        // activity exists and is not finishing.
        switch (v.getId()) {
            case R.id.cfViewTextEdit:        // 搜索客户
                if (formActivity != null && !formActivity.isFinishing()) {
                    formActivity.jumpToCustomerSearchPage();
                }
                break;
            case R.id.cf_view_right_array:    // 搜索客户
                if (formActivity != null && !formActivity.isFinishing()) {
                    formActivity.jumpToCustomerSearchPage();
                }
                break;
            case R.id.rlayout:                // 搜索客户
                if (formActivity != null && !formActivity.isFinishing()) {
                    formActivity.jumpToCustomerSearchPage();
                }
                break;
            case R.id.rlchildayout:        // 搜索客户
                if (formActivity != null && !formActivity.isFinishing()) {
                    formActivity.jumpToCustomerSearchPage();
                }
                break;
            default:
                break;
        }
    }

}
