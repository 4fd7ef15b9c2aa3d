/*
 * Shows a PersonnalScreeningView as a full screen and turns the user's choice into this activity's
 * result. onCreate reads the extras, sets up the panel, presets it with the list's current
 * parameters and opens it. The view's listener callbacks then set the result. A reset only sets a
 * result and leaves the screen open, so a later confirm or sort pick replaces it. The back button
 * finishes with whatever result was set last, or none.
 */
package wa.android.crm.object.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.commonform.data.SchemeList;
import wa.android.crm.object.view.PersonnalScreeningView;
import wa.android.libs.commonform.data.ParamItem;
import wa.android.yonyoucrm.R;

/**
 * The sort and filter page of a list that has no inline panel (actions). Extras: "schemelist"
 * (the list's SchemeList), "paramitemlist" (its current parameters, which preset the choices),
 * "funcode", "titlestr". A confirmed filter or a picked sort returns result 110 with
 * "screeningtype" ("filter"/"sort") and "paramitemlist"; a reset returns 111 with "isresetfilter"
 * unless something is confirmed after it.
 */
public class ScreeningActivity extends BaseActivity implements PersonnalScreeningView.onPersonnalScreeningListener {

	/**
	 * These values must stay equal to the private codes that
	 * PersonnalScreeningView.onActivityResult checks, or the list's panel will not follow this
	 * screen's result.
	 */
	public static final int RESULT_SCREENING = 110;
	public static final int RESULT_RESET = 111;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screening);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.screening_title)).setText(intent.getStringExtra("titlestr"));
		((Button) findViewById(R.id.screening_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SchemeList schemeList = (SchemeList) intent.getSerializableExtra("schemelist");
		PersonnalScreeningView screeningView = (PersonnalScreeningView) findViewById(R.id.screening_panel);
		screeningView.setOnScreeningListener(this);
		// The panel is not closed after a pick, because this screen finishes right after reporting
		// one.
		screeningView.setEnableHiddenView(false);
		screeningView.setConditionDisplay(true);
		screeningView.setEnableScreeningPanel(true);
		screeningView.setFunCode(intent.getStringExtra("funcode"));
		// The scheme is loaded first and the presets are applied after it. initData prunes choices
		// against the scheme, so running it later would drop preset ids it does not offer, and
		// setParamItemList rebuilds the rows to show the presets.
		screeningView.initData(schemeList);
		screeningView.setParamItemList((List<ParamItem>) intent.getSerializableExtra("paramitemlist"));
		// A null scheme or an empty filter list opens the sort panel. One filter or more opens the
		// filter panel.
		boolean hasFilter = schemeList != null && schemeList.getFilterlist() != null
				&& !schemeList.getFilterlist().isEmpty();
		screeningView.openPanel(hasFilter ? PersonnalScreeningView.STATE_FILTER : PersonnalScreeningView.STATE_SORT);
	}

	@Override
	public void onResetFilterListener() {
		Intent data = new Intent();
		data.putExtra("isresetfilter", true);
		// The result is set but the screen stays open. Confirming afterwards overwrites this with
		// a 110 result, and back keeps the reset.
		setResult(RESULT_RESET, data);
	}

	@Override
	public void onSortAndFilterListener(String conditionState, List<ParamItem> paramItemList) {
		Intent data = new Intent();
		data.putExtra("screeningtype", conditionState);
		// The list is copied into an ArrayList so the extra is a Serializable list of its own.
		data.putExtra("paramitemlist", (Serializable) new ArrayList<ParamItem>(paramItemList));
		setResult(RESULT_SCREENING, data);
		finish();
	}
}
