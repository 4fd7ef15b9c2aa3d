package wa.android.yonyoucrm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.crm.activity.CRMSettingActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.crm.inquire.activity.InvListActivity;
import wa.android.crm.opportunity.activity.BOObjectListActivity;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.adapter.HomeGridAdapter;

/**
 * The main screen after login: a bottom bar with one tab per "bottom_bar" function, and the home
 * page, a grid of the "main_list" functions. Tapping a function opens its screen by its code.
 */
public class MainBoardActivity extends BaseActivity {

	/** The home tab's code; without it the first tab is the home tab. */
	private static final String HOME_CODE = "M01";

	/** The screen each function code opens. Codes not here are not available yet. */
	private static final Map<String, Class<?>> SCREENS = new HashMap<String, Class<?>>();

	/** The object type each CRM object function lists; other "CA" codes list form records (6). */
	private static final Map<String, String> OBJECT_TYPES = new HashMap<String, String>();

	static {
		SCREENS.put("M03", CRMSettingActivity.class);
		SCREENS.put("M07", InvListActivity.class);
		SCREENS.put("CA211010", BOObjectListActivity.class);
		OBJECT_TYPES.put("CA330002", "1");
		OBJECT_TYPES.put("CA210002", "2");
		OBJECT_TYPES.put("CA330200", "3");
		OBJECT_TYPES.put("CA211010", "4");
		OBJECT_TYPES.put("CA010008", "5");
		OBJECT_TYPES.put("CA402000", "7");
		OBJECT_TYPES.put("CA213000", "8");
		OBJECT_TYPES.put("CA340020", "9");
	}

	private TextView titleView;
	private GridView gridView;
	private LinearLayout tabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainboard);
		titleView = (TextView) findViewById(R.id.mainboard_title);
		gridView = (GridView) findViewById(R.id.mainboard_grid);
		tabBar = (LinearLayout) findViewById(R.id.mainboard_tabbar);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFunction((FuncVO) parent.getItemAtPosition(position));
			}
		});
		loadFunctions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ChangeOrgActivity sets this after the organisation, and so the function lists, changed.
		if ("1".equals(PreferencesUtil.readPreference(this, FuncVO.SP_KEY_LISTCHANGED))) {
			loadFunctions();
			PreferencesUtil.writePreference(this, FuncVO.SP_KEY_LISTCHANGED, "0");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// "delPOPSASchedule" (a schedule was deleted) and from="push" ask to refresh the visit
		// tab, which the board does not have yet.
		setIntent(intent);
	}

	/** Fills the tab bar and the home grid from the saved function lists. */
	private void loadFunctions() {
		tabBar.removeAllViews();
		List<FuncVO> tabs = FuncVO.getFuncList(FuncVO.TYPE_BOTTOM_BAR, this);
		FuncVO home = null;
		for (FuncVO func : tabs) {
			if (HOME_CODE.equals(func.getCode())) {
				home = func;
			}
		}
		if (home == null && !tabs.isEmpty()) {
			home = tabs.get(0);
		}
		for (final FuncVO func : tabs) {
			TextView tab = new TextView(this);
			tab.setText(func.getName());
			tab.setGravity(Gravity.CENTER);
			tab.setTag(func);
			tab.setSelected(func == home);
			final boolean isHome = func == home;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The home tab's page, the grid, is the one the board shows.
					if (!isHome) {
						openFunction(func);
					}
				}
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		tabBar.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);
		titleView.setText(home != null ? home.getName() : getString(R.string.app_name));
		gridView.setAdapter(new HomeGridAdapter(FuncVO.getFuncList(FuncVO.TYPE_MAIN_LIST, this), this,
				getResources().getDisplayMetrics().widthPixels));
	}

	/**
	 * Opens the screen of the function's code: an object function ("CA…") its list of records, with
	 * the function's info; otherwise says that the function is not available.
	 */
	private void openFunction(FuncVO func) {
		String code = func.getCode();
		Class<?> screen = SCREENS.get(code);
		if (screen == null && code != null && code.startsWith("CA")) {
			screen = MajorObjectListActivity.class;
		}
		if (screen == null) {
			toastMsg(R.string.func_unavailable);
			return;
		}
		Intent intent = new Intent(this, screen);
		if (code.startsWith("CA")) {
			String objectType = OBJECT_TYPES.get(code);
			intent.putExtra("objectType", objectType == null ? "6" : objectType);
			intent.putExtra("funInfo", Constants.getInfoInstance(this, code));
			intent.putExtra("title", func.getName());
		}
		startActivity(intent);
	}
}
