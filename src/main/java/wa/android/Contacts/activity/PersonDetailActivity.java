/*
 * Shows the person's fields as label/value rows in the items container. It does this first from
 * the serialized PersonVO passed in, then again when PersonDetailDataProvider's reply arrives
 * through the handler. show clears the container each time, so the server's rows replace the
 * list's rows rather than being added below them.
 */
package wa.android.Contacts.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import wa.android.Contacts.data.ItemVO;
import wa.android.Contacts.data.PersonVO;
import wa.android.Contacts.dataprovider.PersonDetailDataProvider;
import wa.android.common.activity.BaseActivity;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.contacts.R;

/**
 * A person of the address book (extras psnid, person, funinfo): shows the person's fields from
 * the list at once, then the server's details of psnid in their place.
 */
public class PersonDetailActivity extends BaseActivity {

	private LinearLayout itemsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity_persondetail);
		findViewById(R.id.persondetail_leftBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		itemsView = (LinearLayout) findViewById(R.id.persondetail_items);
		PersonVO person = (PersonVO) getIntent().getSerializableExtra("person");
		// Without the person extra, the container stays empty until the reply arrives.
		if (person != null) {
			show(person);
		}
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Map map = (Map) msg.obj;
				// The provider sends what 0 with the parsed person under "person". Any other code
				// carries the text to toast under "desc": 110 for refused or unreachable, -1 for
				// an unreadable reply.
				if (msg.what == 0) {
					show((PersonVO) map.get("person"));
				} else if (map != null && map.get("desc") != null) {
					Toast.makeText(PersonDetailActivity.this, (CharSequence) map.get("desc"), Toast.LENGTH_SHORT).show();
				}
			}
		};
		// The request is sent after the handler exists, so the reply can update the rows through
		// it.
		new PersonDetailDataProvider(this, handler, 100).getPersonDetail(getIntent().getStringExtra("psnid"),
				(FunInfoVO) getIntent().getSerializableExtra("funinfo"));
	}

	private void show(PersonVO person) {
		itemsView.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (ItemVO item : person.getItemlist()) {
			View row = inflater.inflate(R.layout.person_cell_view, itemsView, false);
			((TextView) row.findViewById(R.id.personcell_label)).setText(item.getItemname());
			((TextView) row.findViewById(R.id.personcell_value)).setText(item.getDisplayvalue());
			itemsView.addView(row);
		}
	}
}
