/*
 * Lists the addresses of one level for the user to pick from. getAddressList finds the
 * AddressListVO, onCreate shows each address's name in a simple list, and a tap passes the
 * matching AddressVO to pick. pick returns it through the launch intent with result
 * getPickResultCode(). Subclasses can change where the list comes from and the result code by
 * overriding those two methods.
 */
package wa.android.crm.commonform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.common.App;
import wa.android.common.activity.BaseActivity;
import wa.android.crm.commonform.data.AddressListVO;
import wa.android.crm.commonform.data.AddressVO;
import wa.android.yonyoucrm.R;

/**
 * The picker of one level of addresses (countries, provinces, cities, districts) for a list
 * filter: the addresses the caller put in the global variable "addresslist" (or the extra of that
 * name), titled by "titlename". A tap returns result 1 with "address" (AddressVO) and the caller's
 * "entrance".
 */
public class AddressReferActivity extends BaseActivity {

	/**
	 * Used both as the extra name and as the global variable key, so callers can pass the list
	 * either way.
	 */
	public static final String KEY_ADDRESSLIST = "addresslist";

	/**
	 * Kept in the same order as the names shown, so a list position indexes straight into this
	 * list.
	 */
	protected final List<AddressVO> addresses = new ArrayList<AddressVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_refer);
		// A missing or empty "titlename" falls back to the default address_refer_title string.
		String title = getIntent().getStringExtra("titlename");
		((TextView) findViewById(R.id.address_refer_title)).setText(title == null || title.length() == 0 ? getString(R.string.address_refer_title) : title);
		((Button) findViewById(R.id.address_refer_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		AddressListVO list = getAddressList();
		// A missing list or a null address list leaves addresses empty, which brings up the empty
		// panel below.
		if (list != null && list.getAddresslist() != null) {
			addresses.addAll(list.getAddresslist());
		}
		// The names are built in the same order as addresses, so position p in the list view is
		// addresses.get(p).
		List<String> names = new ArrayList<String>();
		for (AddressVO a : addresses) {
			names.add(a.getName());
		}
		ListView listView = (ListView) findViewById(R.id.address_refer_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(addresses.get(position));
			}
		});
		// With nothing to offer, the list is hidden and the empty panel is shown in its place.
		if (addresses.isEmpty()) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.address_refer_empty).setVisibility(View.VISIBLE);
		}
	}

	/** The addresses to offer: the extra, else the global variable the caller set. */
	protected AddressListVO getAddressList() {
		// The extra is checked first; the global variable is read only when the extra is absent
		// and the application is an App.
		Object list = getIntent().getSerializableExtra(KEY_ADDRESSLIST);
		if (list == null && getApplication() instanceof App) {
			list = ((App) getApplication()).getGlobalVariable(KEY_ADDRESSLIST);
		}
		// Any other type, or nothing at all, gives null, which shows as an empty list.
		return list instanceof AddressListVO ? (AddressListVO) list : null;
	}

	/** The result code a pick is returned with. */
	protected int getPickResultCode() {
		return 1;
	}

	protected void pick(AddressVO address) {
		// The launch intent is sent back, so extras the caller put in, such as "entrance", come
		// back along with "address".
		Intent intent = getIntent();
		intent.putExtra("address", address);
		setResult(getPickResultCode(), intent);
		finish();
	}
}
