/*
 * Shows one day's customer rows in a single container and leaves the plan logic to
 * EditPlanPresenter. The presenter reads the intent in onCreate and calls back refreshView with
 * the edit flag and the customers. Row taps go to presenter.goToRefers, and picked values come
 * back through onActivityResult to handleResultData. The container is the shared state: this
 * screen adds and removes rows there, and the presenter reaches it through getContainerView.
 */
package wa.android.yonyoucrm.workplan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.utils.ToastUtil;
import wa.android.yonyoucrm.view.WorkPlanAddItem;
import wa.android.yonyoucrm.vo.Customer;
import wa.android.yonyoucrm.vo.WorkPlanVO;
import wa.android.yonyoucrm.workplan.presenter.EditPlanPresenter;
import wa.android.yonyoucrm.workplan.presenter.WorkPlanContract;
import wa.android.yonyoucrm.workplan.presenter.WorkPlanPresenter;

/**
 * One day of the weekly work plan: a row (WorkPlanAddItem) per customer to visit, with contact,
 * assist user and purpose, and the add-a-customer button after the rows. Editable when the week
 * screen says so; back hands the rows to the week screen (EditPlanPresenter.prepareBack) and
 * stays while a started row lacks customer, contact or purpose.
 */
public class EditWorkPlanActivity extends BaseActivity implements WorkPlanContract.IEditPlanView,
		WorkPlanAddItem.onViewClickListener {

	private ViewGroup container;
	private EditPlanPresenter presenter;
	private boolean isNewPlan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_workplan);
		container = (ViewGroup) findViewById(R.id.editplan_container);
		// Read once here and passed to every row, including rows added later through the add
		// button.
		isNewPlan = getIntent().getBooleanExtra("isNewPlan", false);
		// The title shows the plan date when both the plan and its date are present, otherwise the
		// generic work plan title.
		WorkPlanVO plan = (WorkPlanVO) getIntent().getSerializableExtra(WorkPlanPresenter.WORKPLAN_);
		((TextView) findViewById(R.id.editplan_title)).setText(plan != null && plan.getPlandate() != null
				? plan.getPlandate() : getString(R.string.h10d_workplan_title));
		findViewById(R.id.editplan_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title's back arrow takes the same path as the hardware back key, so the
				// prepareBack check applies to both.
				onBackPressed();
			}
		});
		// The presenter takes the container when made, so the layout is set first.
		presenter = new EditPlanPresenter(this);
		presenter.onCreate(getIntent());
	}

	/** The rows of the day, one blank row for an editable empty day, then the add button (or a spacer). */
	@Override
	public void refreshView(boolean canEdit, List<Customer> customerList) {
		// Clearing first lets refreshView run again without doubling the rows.
		container.removeAllViews();
		if (customerList != null) {
			for (Customer customer : customerList) {
				WorkPlanAddItem item = new WorkPlanAddItem(this, canEdit, this, isNewPlan);
				item.setCustomerData(customer);
				container.addView(item);
			}
		}
		// An editable day with no customers still gets one empty row to fill in; a read-only empty
		// day shows no rows.
		if (canEdit && container.getChildCount() == 0) {
			container.addView(new WorkPlanAddItem(this, true, this, isNewPlan));
		}
		if (canEdit) {
			Button add = new Button(this);
			add.setText(R.string.h10d_add_customer);
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The add button is always the last child, so inserting at childCount - 1 puts
					// the new row just above it: with two rows and the button (3 children), the
					// new row goes to index 2.
					container.addView(new WorkPlanAddItem(EditWorkPlanActivity.this, true, EditWorkPlanActivity.this,
							isNewPlan), container.getChildCount() - 1);
				}
			});
			container.addView(add);
		} else {
			// In read-only mode a bare View takes the button's place, so the container ends with a
			// non-row child either way.
			container.addView(new View(this));
		}
	}

	@Override
	public ViewGroup getContainerView() {
		return container;
	}

	@Override
	public void showError(String error) {
		ToastUtil.toast(this, error);
	}

	@Override
	public void onViewClick(View target) {
		presenter.goToRefers(target);
	}

	@Override
	public void onDelClick(WorkPlanAddItem target) {
		container.removeView(target);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that carries no Intent never reaches the presenter.
		if (data != null) {
			presenter.handleResultData(resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// finish runs only when prepareBack returns true; otherwise the screen stays open.
		if (presenter.prepareBack()) {
			finish();
		}
	}
}
