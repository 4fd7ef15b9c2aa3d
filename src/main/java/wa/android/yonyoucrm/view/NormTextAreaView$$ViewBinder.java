/*
 * Binds the required marker, the length-limited edit box and the speech button of a
 * NormTextAreaView to views under the given source, and nulls them on unbind. findRequiredView
 * fails on a missing id with the quoted field name, and castView gives each view its field type.
 */
package wa.android.yonyoucrm.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import wa.android.crm.commonform.view.MaxByteLengthEditText;
import wa.android.libs.dictation.SpeechButton;
import wa.android.yonyoucrm.R;

public class NormTextAreaView$$ViewBinder<T extends NormTextAreaView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.requiredfields, "field 'requiredfields'");
    target.requiredfields = finder.castView(view, R.id.requiredfields, "field 'requiredfields'");
    view = finder.findRequiredView(source, R.id.cfViewTextEdit, "field 'cfViewTextEdit'");
    target.cfViewTextEdit = finder.castView(view, R.id.cfViewTextEdit, "field 'cfViewTextEdit'");
    view = finder.findRequiredView(source, R.id.speechBtn, "field 'speechBtn'");
    target.speechBtn = finder.castView(view, R.id.speechBtn, "field 'speechBtn'");
  }

  /**
   * After unbind the fields are null, so calls such as getContent would then throw.
   */
  @Override public void unbind(T target) {
    target.requiredfields = null;
    target.cfViewTextEdit = null;
    target.speechBtn = null;
  }
}
