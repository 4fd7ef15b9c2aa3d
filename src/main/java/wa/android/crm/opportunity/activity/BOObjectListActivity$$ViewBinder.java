/*
 * Binds the activity's view fields to views in its inflated layout, and releases them again. bind
 * looks up each id in the given source; findRequiredView throws when the id is not found, and the
 * quoted field name is used in that error. It then casts the view to the field's declared type.
 * unbind nulls the same fifteen fields, so a field added to the activity needs a line in both
 * methods.
 */
package wa.android.crm.opportunity.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import wa.android.libs.itemview.FlowLayout;
import wa.android.libs.listview.WAHistoryListView;
import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;

/**
 * The type parameter lets the binder serve BOObjectListActivity and its subclasses. The fields are
 * written directly through target, so they must not be private in the activity.
 */
public class BOObjectListActivity$$ViewBinder<T extends BOObjectListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the Finder searches; the activity passes itself through
   * ButterKnife.bind(this). The single view local is reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tasktitlepanel_leftBtn, "field 'tasktitlepanelLeftBtn'");
    target.tasktitlepanelLeftBtn = finder.castView(view, R.id.tasktitlepanel_leftBtn, "field 'tasktitlepanelLeftBtn'");
    view = finder.findRequiredView(source, R.id.tasktitlepanel_titleTextView, "field 'tasktitlepanelTitleTextView'");
    target.tasktitlepanelTitleTextView = finder.castView(view, R.id.tasktitlepanel_titleTextView, "field 'tasktitlepanelTitleTextView'");
    view = finder.findRequiredView(source, R.id.tasktitlepanel_rightBtn, "field 'tasktitlepanelRightBtn'");
    target.tasktitlepanelRightBtn = finder.castView(view, R.id.tasktitlepanel_rightBtn, "field 'tasktitlepanelRightBtn'");
    view = finder.findRequiredView(source, R.id.staffsearch_mirror, "field 'staffsearchMirror'");
    target.staffsearchMirror = finder.castView(view, R.id.staffsearch_mirror, "field 'staffsearchMirror'");
    view = finder.findRequiredView(source, R.id.staffsearch_delete, "field 'staffsearchDelete'");
    target.staffsearchDelete = finder.castView(view, R.id.staffsearch_delete, "field 'staffsearchDelete'");
    view = finder.findRequiredView(source, R.id.staffsearch_editText, "field 'staffsearchEditText'");
    target.staffsearchEditText = finder.castView(view, R.id.staffsearch_editText, "field 'staffsearchEditText'");
    // The cancel button's id is taken from the com.galnovex.summersdk R class instead of the app's
    // R. The activity's @Bind uses the same constant, so the two must stay in step.
    view = finder.findRequiredView(source, com.galnovex.summersdk.R.id.cancel, "field 'cancel'");
    target.cancel = finder.castView(view, com.galnovex.summersdk.R.id.cancel, "field 'cancel'");
    view = finder.findRequiredView(source, R.id.staffsearch_editLayout, "field 'staffsearchEditLayout'");
    target.staffsearchEditLayout = finder.castView(view, R.id.staffsearch_editLayout, "field 'staffsearchEditLayout'");
    view = finder.findRequiredView(source, R.id.shutcut_ll, "field 'shutcutLl'");
    target.shutcutLl = finder.castView(view, R.id.shutcut_ll, "field 'shutcutLl'");
    view = finder.findRequiredView(source, R.id.search_listview, "field 'searchListview'");
    target.searchListview = finder.castView(view, R.id.search_listview, "field 'searchListview'");
    view = finder.findRequiredView(source, R.id.search_state, "field 'searchState'");
    target.searchState = finder.castView(view, R.id.search_state, "field 'searchState'");
    view = finder.findRequiredView(source, R.id.Staff_list, "field 'StaffList'");
    target.StaffList = finder.castView(view, R.id.Staff_list, "field 'StaffList'");
    view = finder.findRequiredView(source, R.id.stafflist_nodataPanel, "field 'stafflistNodataPanel'");
    target.stafflistNodataPanel = finder.castView(view, R.id.stafflist_nodataPanel, "field 'stafflistNodataPanel'");
    view = finder.findRequiredView(source, R.id.stafflist_dataPanel, "field 'stafflistDataPanel'");
    target.stafflistDataPanel = finder.castView(view, R.id.stafflist_dataPanel, "field 'stafflistDataPanel'");
    view = finder.findRequiredView(source, R.id.title_lace, "field 'titleLace'");
    target.titleLace = finder.castView(view, R.id.title_lace, "field 'titleLace'");
  }

  /**
   * Clears every reference set in bind, so the views can be collected once the activity lets go of
   * them. It does not remove listeners the activity attached.
   */
  @Override public void unbind(T target) {
    target.tasktitlepanelLeftBtn = null;
    target.tasktitlepanelTitleTextView = null;
    target.tasktitlepanelRightBtn = null;
    target.staffsearchMirror = null;
    target.staffsearchDelete = null;
    target.staffsearchEditText = null;
    target.cancel = null;
    target.staffsearchEditLayout = null;
    target.shutcutLl = null;
    target.searchListview = null;
    target.searchState = null;
    target.StaffList = null;
    target.stafflistNodataPanel = null;
    target.stafflistDataPanel = null;
    target.titleLace = null;
  }
}
