/*
 * Form field whose value is fetched on demand. Tapping the get button hides the button, shows a
 * progress indicator and asks the hosting CommonFormActivity to run the action for this view. The
 * answer comes back through showResult, which restores the button and shows the text. reset
 * restores the button the same way but clears the text. getValue reports whatever text is
 * currently shown.
 */
package wa.android.crm.commonform.view;

import wa.android.libs.commonform.view.AbsCommonFormView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import wa.android.crm.commonform.activity.CommonFormActivity;
import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.yonyoucrm.R;

public class CFActionView extends AbsCommonFormView implements View.OnClickListener{
	private TextView etext;
	private View progress;
	private View button;
	public CFActionView(Context context, int mode) {
		super(context, mode);
		init();
	}

	public CFActionView(Context context, ElementDataVO viewAttribute) {
		super(context, viewAttribute);
		init();
	}

	private void init(){
		// Inflated without a parent and then added to this view, so the layout becomes this view's
		// only visible content.
		View root = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_cf_view_actionview, null);
		this.addView(root);
		progress = root.findViewById(R.id.cf_view_progress);
		button = root.findViewById(R.id.cf_view_get_button);
		etext = (TextView) root.findViewById(R.id.cf_view_text_view);
		button.setOnClickListener(this);
		// Starts idle: progress hidden, button visible until a click.
		progress.setVisibility(GONE);
	}

	/**
	 * Defaults are ignored; the text only changes through showResult or reset.
	 */
	@Override
	public void setDefaultValue(String defaultPk, String defaultString) {
		
	}

	@Override
	public AbsFieldValue getValue() {
		FieldValueCommon fieldValueCommon = new FieldValueCommon(this.itemKey, etext.getText().toString());
		return fieldValueCommon;
	}
	
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		TextView tv = (TextView) this.findViewById(R.id.cfViewName);
		tv.setText(title);
	}
	
	public void showResult(String result){
		progress.setVisibility(GONE);
		button.setVisibility(VISIBLE);
		etext.setText(result);
	}


	public void reset() {
		etext.setText("");
		progress.setVisibility(GONE);
		button.setVisibility(VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cf_view_get_button:
				// The view must live in a CommonFormActivity, or this cast throws
				// ClassCastException.
				CommonFormActivity form = (CommonFormActivity) getContext();
				 progress.setVisibility(VISIBLE);
				 button.setVisibility(GONE);
				 form.requestCFAction(this);
				break;

			default:
				break;
		}
	}
}
