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
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.FuncVO;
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

	static {
		SCREENS.put("M03", CRMSettingActivity.class);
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

	/** Opens the screen of the function's code, or says that the function is not available. */
	private void openFunction(FuncVO func) {
		Class<?> screen = SCREENS.get(func.getCode());
		if (screen == null) {
			toastMsg(R.string.func_unavailable);
			return;
		}
		startActivity(new Intent(this, screen));
	}
}
