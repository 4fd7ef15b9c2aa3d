/*
 * Runs a two-step registry lookup on top of PickerListActivity's search screen. A name from the
 * launching intent or the search box goes out through a fresh CFDetailProvider, and its reply
 * arrives in onReply as a company list. A tap sends a second request, and that reply ends the
 * activity with the company's details. The replied flag ties each request to its replies: search
 * and pick clear it, any reply or failure sets it, and handleReply then drops the trailing
 * messages 4 and 5.
 */
package wa.android.crm.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.network.login.SavedLoginConfig;
import wa.android.crm.commonform.activity.PickerListActivity;
import wa.android.crm.commonform.data.CustomerByTYC;
import wa.android.crm.commonform.data.MyMap;
import wa.android.crm.commonform.dataprovider.CFDetailProvider;
import wa.android.crm.commonform.view.refer.adapter.ReferCustomerListAdapter;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.yonyoucrm.R;

/**
 * The company-registry lookup of a new customer's name: searches the registry by the typed name
 * (getCustomerInfoByTYC) and lists the companies found. Picking one fetches its registered details
 * (getBasicInfoByTYC) and returns RESULT_OK with "basicInfoMap" (MyMap); a name the registry does
 * not know is returned alone with result 16 and "inputName".
 */
public class CustomerSearchActivity extends PickerListActivity {

	/** Result: no company matched, "inputName" holds the typed name. */
	public static final int RESULT_INPUT_NAME = 16;
	/**
	 * Used as the request type when the intent has no non-empty "tycCustomerType".
	 */
	public static final String DEFAULT_TYPE = "likeinfo";

	/**
	 * Cleared and refilled in place, so the adapter built once in initData keeps showing this same
	 * list.
	 */
	private final ArrayList<CustomerByTYC> companies = new ArrayList<CustomerByTYC>();
	private ReferCustomerListAdapter adapter;
	/**
	 * Sent with every request; starts empty and is filled from "funinfo" (a list or a single
	 * FunInfoVO), or else from a single "funInfo".
	 */
	private List<FunInfoVO> listf = new ArrayList<FunInfoVO>();
	private String objectid;
	private String groupid;
	private String usrid;
	private String type;
	/** The name the last search was made with. */
	private String searchedName = "";
	/** Set once a reply for the current request was handled, so its trailing summary is ignored. */
	private boolean replied;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	/** A failure is shown only when nothing was yet replied to the request (not the summary after). */
	@Override
	protected void handleReply(Message msg) {
		// Before any reply or failure for the current request, messages 4 and 5 still reach the
		// superclass.
		if ((msg.what == 4 || msg.what == 5) && replied) {
			return;
		}
		super.handleReply(msg);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onReply(Message msg) {
		switch (msg.what) {
		case 147:
			replied = true;
			showCompanies((List<Map<String, Object>>) msg.obj);
			break;
		case 148:
			replied = true;
			returnBasicInfo((Map<String, Object>) msg.obj);
			break;
		default:
			// The summary sent after a registry reply (usually 6) carries nothing more.
			break;
		}
	}

	@Override
	protected void onFailed(int what) {
		// Marking the request answered makes handleReply drop any later 4 or 5 for it.
		replied = true;
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();
		objectid = intent.getStringExtra("objectid");
		// Falls back to "id" and then to "", so the requests never carry a null objectid.
		if (objectid == null) {
			objectid = intent.getStringExtra("id") == null ? "" : intent.getStringExtra("id");
		}
		groupid = intent.getStringExtra("groupid") == null ? "" : intent.getStringExtra("groupid");
		usrid = intent.getStringExtra("usrid");
		// An empty or missing "usrid" is replaced by the saved login's user id.
		if (TextUtils.isEmpty(usrid)) {
			usrid = SavedLoginConfig.getInstance(this).getUserId();
		}
		type = intent.getStringExtra("tycCustomerType");
		if (TextUtils.isEmpty(type)) {
			type = DEFAULT_TYPE;
		}
		Serializable funs = intent.getSerializableExtra("funinfo");
		if (funs instanceof List) {
			listf = new ArrayList<FunInfoVO>((List<FunInfoVO>) funs);
		} else if (funs instanceof FunInfoVO) {
			listf.add((FunInfoVO) funs);
		} else if (intent.getSerializableExtra("funInfo") instanceof FunInfoVO) {
			listf.add((FunInfoVO) intent.getSerializableExtra("funInfo"));
		}

		setUp(getString(R.string.customer_search_title), R.string.customer_search_hint, "customersearch");
		staffListView.setCanLoad(false);
		adapter = new ReferCustomerListAdapter(this, companies);
		staffListView.setAdapter(adapter);
		staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, not the position, indexes companies; ids outside the list are
				// ignored.
				if (id >= 0 && id < companies.size()) {
					pick(companies.get((int) id));
				}
			}
		});

		String name = intent.getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			name = intent.getStringExtra("inputName");
		}
		// A prefilled name starts the search at once; without one, the empty view shows until the
		// user searches.
		if (!TextUtils.isEmpty(name)) {
			searchEditText.setText(name);
			condition = name;
			search();
		} else {
			showNoDataView();
		}
	}

	@Override
	protected void searchOnKeyListener() {
		super.searchOnKeyListener();
		search();
	}

	private void search() {
		// An empty condition sends nothing and leaves replied and searchedName as they were.
		if (TextUtils.isEmpty(condition)) {
			return;
		}
		// Kept so returnInputName reports the name that was searched, even if the box is edited
		// while the request runs.
		searchedName = condition;
		replied = false;
		progress.show();
		provider().getTianYanIdentifyCustomer(objectid, listf, type, condition, groupid, usrid);
	}

	private CFDetailProvider provider() {
		// A new provider is made for each request, bound to this screen's handler so its replies
		// come back through handleReply.
		return new CFDetailProvider(this, handler, new String[] { "", "" }, "1");
	}

	/** The companies found; none found returns the typed name alone. */
	private void showCompanies(List<Map<String, Object>> found) {
		companies.clear();
		if (found != null) {
			for (Map<String, Object> m : found) {
				CustomerByTYC c = new CustomerByTYC();
				c.setAttributes(m);
				// Entries without a name are skipped, so a reply made only of such entries counts
				// as no match.
				if (!TextUtils.isEmpty(c.getName())) {
					companies.add(c);
				}
			}
		}
		adapter.notifyDataSetChanged();
		// No usable company ends the screen at once with the typed name and result 16.
		if (companies.isEmpty()) {
			toastMsg(R.string.customer_search_no_match);
			returnInputName();
			return;
		}
		staffListView.setVisibility(View.VISIBLE);
		noDataPanel.setVisibility(View.GONE);
	}

	private void pick(CustomerByTYC company) {
		replied = false;
		progress.show();
		// Uses the company's own id and falls back to objectid when that id is null.
		provider().getBasicInfoByTYC(company.getId() == null ? objectid : company.getId(), listf, type,
				company.getName(), company.getCompanyType(), groupid, usrid);
	}

	/** The picked company's registered details, for the form to fill its fields from. */
	private void returnBasicInfo(Map<String, Object> basic) {
		// Null details keep the screen open, so another company can still be picked.
		if (basic == null) {
			toastMsg(R.string.customer_search_no_match);
			return;
		}
		MyMap myMap = new MyMap();
		myMap.setMap(new HashMap<String, Object>(basic));
		Intent intent = new Intent();
		intent.putExtra("basicInfoMap", myMap);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void returnInputName() {
		Intent intent = new Intent();
		intent.putExtra("inputName", searchedName);
		setResult(RESULT_INPUT_NAME, intent);
		finish();
	}
}
