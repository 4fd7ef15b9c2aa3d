/*
 * Wires the work plan screen's views to the activity's fields and sends its clicks to one handler.
 * bind looks up each id in the source and stores the cast view in the matching field. For back,
 * month, calendar_lay, tempsave and submitplan it also attaches a debouncing listener that
 * forwards to target.onClick. unbind clears the stored fields afterwards.
 */
package wa.android.yonyoucrm.workplan.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import wa.android.yonyoucrm.R;

public class WorkPlanActivity1$$ViewBinder<T extends WorkPlanActivity1> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the quoted field when the id is absent, so
    // every id bound here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.grid, "field 'grid'");
    target.grid = finder.castView(view, R.id.grid, "field 'grid'");
    view = finder.findRequiredView(source, R.id.month, "field 'yearMonth' and method 'onClick'");
    target.yearMonth = finder.castView(view, R.id.month, "field 'yearMonth'");
    // The debouncing listener drops repeat clicks that arrive before the previous one has been
    // handled. It then passes the view to onClick, which tells the sources apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.calendar_lay, "field 'calendarLay' and method 'onClick'");
    target.calendarLay = finder.castView(view, R.id.calendar_lay, "field 'calendarLay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.compactcalendar_view, "field 'compactcalendarView'");
    target.compactcalendarView = finder.castView(view, R.id.compactcalendar_view, "field 'compactcalendarView'");
    view = finder.findRequiredView(source, R.id.tempsave, "field 'tempsave' and method 'onClick'");
    target.tempsave = finder.castView(view, R.id.tempsave, "field 'tempsave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.submitplan, "field 'submitplan' and method 'onClick'");
    target.submitplan = finder.castView(view, R.id.submitplan, "field 'submitplan'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btns, "field 'btns'");
    target.btns = finder.castView(view, R.id.btns, "field 'btns'");
    // The back view only gets a listener and is not kept in a field, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the seven stored view fields are cleared here; the listeners set in bind are left on the
   * views.
   */
  @Override public void unbind(T target) {
    target.grid = null;
    target.yearMonth = null;
    target.calendarLay = null;
    target.compactcalendarView = null;
    target.tempsave = null;
    target.submitplan = null;
    target.btns = null;
  }
}
