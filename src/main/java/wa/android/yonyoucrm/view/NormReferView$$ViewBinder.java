/*
 * Binds the six widgets of a NormReferView to views found under the given source, and clears them
 * on unbind. Each lookup goes through findRequiredView, so a missing id fails with the quoted
 * field name in the message, and castView then converts the view to the field's declared type.
 * bind has to run before any code reads these fields.
 */
package wa.android.yonyoucrm.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import wa.android.yonyoucrm.R;

public class NormReferView$$ViewBinder<T extends NormReferView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The id and the quoted description are passed to both calls so either failure names the same
    // field.
    view = finder.findRequiredView(source, R.id.requiredfields, "field 'requiredfields'");
    target.requiredfields = finder.castView(view, R.id.requiredfields, "field 'requiredfields'");
    view = finder.findRequiredView(source, R.id.cfViewName, "field 'cfViewName'");
    target.cfViewName = finder.castView(view, R.id.cfViewName, "field 'cfViewName'");
    view = finder.findRequiredView(source, R.id.cf_view_delete, "field 'cfViewDelete'");
    target.cfViewDelete = finder.castView(view, R.id.cf_view_delete, "field 'cfViewDelete'");
    view = finder.findRequiredView(source, R.id.rightFrame, "field 'rightFrame'");
    target.rightFrame = finder.castView(view, R.id.rightFrame, "field 'rightFrame'");
    view = finder.findRequiredView(source, R.id.cf_view_text_view, "field 'cfViewTextView'");
    target.cfViewTextView = finder.castView(view, R.id.cf_view_text_view, "field 'cfViewTextView'");
    view = finder.findRequiredView(source, R.id.cf_view_right_array, "field 'cfViewRightArray'");
    target.cfViewRightArray = finder.castView(view, R.id.cf_view_right_array, "field 'cfViewRightArray'");
  }

  /**
   * Setting the fields to null drops the references to the inflated widgets; the target must not
   * touch them afterwards.
   */
  @Override public void unbind(T target) {
    target.requiredfields = null;
    target.cfViewName = null;
    target.cfViewDelete = null;
    target.rightFrame = null;
    target.cfViewTextView = null;
    target.cfViewRightArray = null;
  }
}
