package wa.android.yonyoucrm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import wa.android.yonyoucrm.fragment.AchievementFragment;
import wa.android.yonyoucrm.fragment.SalesOrderFragment;

/**
 * The main screen after login: a bottom bar with one tab per "bottom_bar" function, and the home
 * page, a grid of the "main_list" functions. Tapping a function opens its screen by its code; a tab
 * whose function is a page of the board (M06, the sales orders) shows that page in the grid's place,
 * and the home tab shows the grid again.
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
		SCREENS.put("M22", MessageCenterActivity.class);
		OBJECT_TYPES.put("CA330002", "1");
		OBJECT_TYPES.put("CA210002", "2");
		OBJECT_TYPES.put("CA330200", "3");
		OBJECT_TYPES.put("CA211010", "4");
		OBJECT_TYPES.put("CA010008", "5");
		OBJECT_TYPES.put("CA402000", "7");
		OBJECT_TYPES.put("CA213000", "8");
		OBJECT_TYPES.put("CA340020", "9");
	}

	/** The tabs that are pages of the board: code -> the fragment shown in the grid's place. */
	private static final Map<String, Class<? extends Fragment>> PAGES = new HashMap<String, Class<? extends Fragment>>();

	static {
		PAGES.put("M06", SalesOrderFragment.class);
		PAGES.put("M23", AchievementFragment.class);
	}

	private TextView titleView;
	private View pageView;
	private GridView gridView;
	private LinearLayout tabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainboard);
		titleView = (TextView) findViewById(R.id.mainboard_title);
		gridView = (GridView) findViewById(R.id.mainboard_grid);
		tabBar = (LinearLayout) findViewById(R.id.mainboard_tabbar);
		pageView = findViewById(R.id.mainboard_page);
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
					if (isHome) {
						showPage(null, v);
					} else if (PAGES.containsKey(func.getCode())) {
						showPage(func.getCode(), v);
					} else {
						openFunction(func);
					}
				}
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		tabBar.setVisibility(tabs.isEmpty() ? View.GONE : View.VISIBLE);
		titleView.setText(home != null ? home.getName() : getString(R.string.app_name));
		// The pages were made for the functions before; they are made again when next shown.
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		for (Fragment page : getSupportFragmentManager().getFragments()) {
			tx.remove(page);
		}
		tx.commitNowAllowingStateLoss();
		showPage(null, null);
		gridView.setAdapter(new HomeGridAdapter(FuncVO.getFuncList(FuncVO.TYPE_MAIN_LIST, this), this,
				getResources().getDisplayMetrics().widthPixels));
	}

	/**
	 * Shows the page of the tab's code in the grid's place (made once, kept while the board lives), or
	 * the home grid for null; the page has its own title bar. The tapped tab is marked selected.
	 */
	private void showPage(String code, View tab) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		for (String c : PAGES.keySet()) {
			Fragment page = fm.findFragmentByTag(c);
			if (page != null && !c.equals(code)) {
				tx.hide(page);
			}
		}
		if (code != null) {
			Fragment page = fm.findFragmentByTag(code);
			if (page == null) {
				try {
					tx.add(R.id.mainboard_page, PAGES.get(code).newInstance(), code);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			} else {
				tx.show(page);
			}
		}
		tx.commitNowAllowingStateLoss();
		gridView.setVisibility(code == null ? View.VISIBLE : View.GONE);
		pageView.setVisibility(code == null ? View.GONE : View.VISIBLE);
		titleView.setVisibility(code == null ? View.VISIBLE : View.GONE);
		if (tab != null) {
			for (int i = 0; i < tabBar.getChildCount(); i++) {
				tabBar.getChildAt(i).setSelected(tabBar.getChildAt(i) == tab);
			}
		}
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
