/*
 * Binds the required marker, title and text widgets of a NormTextEditView to views under the given
 * source, and nulls them on unbind. findRequiredView fails on a missing id and puts the quoted
 * field name in the message. castView converts each view to its field type, and bind must run
 * before the view uses these fields.
 */
package wa.android.yonyoucrm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import wa.android.yonyoucrm.R;

public class NormTextEditView$$ViewBinder<T extends NormTextEditView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.requiredfields, "field 'requiredfields'");
    target.requiredfields = finder.castView(view, R.id.requiredfields, "field 'requiredfields'");
    view = finder.findRequiredView(source, R.id.cfViewName, "field 'cfViewName'");
    target.cfViewName = finder.castView(view, R.id.cfViewName, "field 'cfViewName'");
    view = finder.findRequiredView(source, R.id.cf_view_text_view, "field 'cfViewTextView'");
    target.cfViewTextView = finder.castView(view, R.id.cf_view_text_view, "field 'cfViewTextView'");
  }

  @Override public void unbind(T target) {
    target.requiredfields = null;
    target.cfViewName = null;
    target.cfViewTextView = null;
  }
}
