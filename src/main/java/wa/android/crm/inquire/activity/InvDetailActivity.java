/*
 * Shows one available-quantity material passed in by the intent, under a fixed title, with a back
 * button that closes the screen.
 */
package wa.android.crm.inquire.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.inquire.data.InvItemVO;
import wa.android.salesorder.R;

/** One material of the available-quantity list (extra "invItem"): its code, name, spec, unit and quantity. */
public class InvDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invdetail);
		((TextView) findViewById(R.id.tasktitlepanel_titleTextView)).setText(R.string.availablenum);
		// Back only finishes this activity; nothing is returned to the caller.
		findViewById(R.id.tasktitlepanel_leftBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The extra is read back as a serialized InvItemVO; when it is absent the screen keeps its
		// title and empty fields and does not fail.
		InvItemVO item = (InvItemVO) getIntent().getSerializableExtra("invItem");
		if (item != null) {
			((TextView) findViewById(R.id.invdetail_code)).setText(item.getCode());
			((TextView) findViewById(R.id.invdetail_name)).setText(item.getName());
			((TextView) findViewById(R.id.invdetail_spec)).setText(item.getSpec());
			((TextView) findViewById(R.id.invdetail_unit)).setText(item.getUnit());
			((TextView) findViewById(R.id.invdetail_num)).setText(item.getNum());
		}
	}
}
