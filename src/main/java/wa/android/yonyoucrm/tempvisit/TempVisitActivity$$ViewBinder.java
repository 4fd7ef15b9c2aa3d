/*
 * Looks up each view the activity needs by its id in the source, casts it to the type of the
 * matching field and stores it on the activity. unbind sets the same sixteen fields back to null.
 * bind has to run before the activity reads any of these fields. Every id is looked up with
 * findRequiredView, so each one must exist in the inflated layout.
 */
package wa.android.yonyoucrm.tempvisit;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import wa.android.libs.listview.WALoadListView;
import wa.android.yonyoucrm.R;

public class TempVisitActivity$$ViewBinder<T extends TempVisitActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view variable is reused for every lookup. The description string passed with each id
   * names the target field, so a failed lookup or cast can report which field it was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_backBtn, "field 'titleBackBtn'");
    target.titleBackBtn = finder.castView(view, R.id.title_backBtn, "field 'titleBackBtn'");
    view = finder.findRequiredView(source, R.id.tilte_text, "field 'tilteText'");
    target.tilteText = finder.castView(view, R.id.tilte_text, "field 'tilteText'");
    view = finder.findRequiredView(source, R.id.title_editBtn, "field 'titleEditBtn'");
    target.titleEditBtn = finder.castView(view, R.id.title_editBtn, "field 'titleEditBtn'");
    view = finder.findRequiredView(source, R.id.title_lace, "field 'titleLace'");
    target.titleLace = finder.castView(view, R.id.title_lace, "field 'titleLace'");
    view = finder.findRequiredView(source, R.id.layoutTitle_cfdetail, "field 'layoutTitleCfdetail'");
    target.layoutTitleCfdetail = finder.castView(view, R.id.layoutTitle_cfdetail, "field 'layoutTitleCfdetail'");
    view = finder.findRequiredView(source, R.id.staffsearch_mirror, "field 'staffsearchMirror'");
    target.staffsearchMirror = finder.castView(view, R.id.staffsearch_mirror, "field 'staffsearchMirror'");
    view = finder.findRequiredView(source, R.id.staffsearch_delete, "field 'staffsearchDelete'");
    target.staffsearchDelete = finder.castView(view, R.id.staffsearch_delete, "field 'staffsearchDelete'");
    view = finder.findRequiredView(source, R.id.staffsearch_editText, "field 'staffsearchEditText'");
    target.staffsearchEditText = finder.castView(view, R.id.staffsearch_editText, "field 'staffsearchEditText'");
    view = finder.findRequiredView(source, R.id.search_rl, "field 'searchRl'");
    target.searchRl = finder.castView(view, R.id.search_rl, "field 'searchRl'");
    // searchListview is cast to a plain ListView. It holds the search-history entries, while
    // StaffList below is the paging list of customers.
    view = finder.findRequiredView(source, R.id.search_listview, "field 'searchListview'");
    target.searchListview = finder.castView(view, R.id.search_listview, "field 'searchListview'");
    // StaffList is cast to WALoadListView because the activity sets a refresh listener on it and
    // calls onRefreshComplete on it.
    view = finder.findRequiredView(source, R.id.Staff_list, "field 'StaffList'");
    target.StaffList = finder.castView(view, R.id.Staff_list, "field 'StaffList'");
    view = finder.findRequiredView(source, R.id.imageview_nodata, "field 'imageviewNodata'");
    target.imageviewNodata = finder.castView(view, R.id.imageview_nodata, "field 'imageviewNodata'");
    view = finder.findRequiredView(source, R.id.stafflist_nodataPanel, "field 'stafflistNodataPanel'");
    target.stafflistNodataPanel = finder.castView(view, R.id.stafflist_nodataPanel, "field 'stafflistNodataPanel'");
    view = finder.findRequiredView(source, R.id.stafflist_dataPanel, "field 'stafflistDataPanel'");
    target.stafflistDataPanel = finder.castView(view, R.id.stafflist_dataPanel, "field 'stafflistDataPanel'");
    view = finder.findRequiredView(source, R.id.nodataPanel, "field 'nodataPanel'");
    target.nodataPanel = finder.castView(view, R.id.nodataPanel, "field 'nodataPanel'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'cancel'");
    target.cancel = finder.castView(view, R.id.cancel, "field 'cancel'");
  }

  /**
   * Clears the same sixteen fields that bind fills, so the activity stops holding these views.
   * Listeners that were set on the views are left as they are.
   */
  @Override public void unbind(T target) {
    target.titleBackBtn = null;
    target.tilteText = null;
    target.titleEditBtn = null;
    target.titleLace = null;
    target.layoutTitleCfdetail = null;
    target.staffsearchMirror = null;
    target.staffsearchDelete = null;
    target.staffsearchEditText = null;
    target.searchRl = null;
    target.searchListview = null;
    target.StaffList = null;
    target.imageviewNodata = null;
    target.stafflistNodataPanel = null;
    target.stafflistDataPanel = null;
    target.nodataPanel = null;
    target.cancel = null;
  }
}
