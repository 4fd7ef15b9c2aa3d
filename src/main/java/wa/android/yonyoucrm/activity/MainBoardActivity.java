/*
 * Builds the board from two saved function lists. bottom_bar becomes the tabs and main_list the
 * home grid, with the home tab, the page tabs and all other functions each wired to their own
 * path. The home page's data comes from three providers whose handlers run on the main thread:
 * badges on every resume, banners and reports on create and after an organisation change. Banner
 * images are fetched on a worker thread and posted back through bannerHandler. Tab pages are
 * fragments tagged by their function code, so showPage, showVisitTab and loadFunctions find them
 * in the fragment manager rather than in fields. loadFunctions must run before anything reads the
 * tabs, and it rebuilds them from scratch.
 */
package wa.android.yonyoucrm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import wa.android.Contacts.activity.DeptPsnListActivity;
import wa.android.common.activity.BaseActivity;
import wa.android.crm.activity.CRMSettingActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.crm.inquire.activity.InvListActivity;
import wa.android.crm.opportunity.activity.BOObjectListActivity;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.commonform.util.Constants;
import wa.android.libs.webview.WAWebViewActivity;
import wa.android.wamodulecrm.SettingOptionHtml;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.adapter.HomeGridAdapter;
import wa.android.yonyoucrm.dataprovider.BadgeProvider;
import wa.android.yonyoucrm.dataprovider.HomeBannerProvider;
import wa.android.yonyoucrm.dataprovider.ReportFormProvider;
import wa.android.yonyoucrm.fragment.AchievementFragment;
import wa.android.yonyoucrm.fragment.SalesOrderFragment;
import wa.android.yonyoucrm.h5.activity.Html5Activity;
import wa.android.yonyoucrm.view.CustomCarouselView;
import wa.android.yonyoucrm.vo.BannerListVO;
import wa.android.yonyoucrm.vo.BannerVO;
import wa.android.yonyoucrm.vo.ReportFormsVO;
import wa.android.yonyoucrm.workplan.activity.WorkPlanActivity1;
import wa.android.yonyoucrm.fragment.VisitFragment;

/**
 * The main screen after login: a bottom bar with one tab per "bottom_bar" function, and the home
 * page, a grid of the "main_list" functions. Tapping a function opens its screen by its code; a tab
 * whose function is a page of the board (M06, the sales orders) shows that page in the grid's place,
 * and the home tab shows the grid again. The home page also shows the server's banners above the
 * grid (turning, a tap opens a banner's link), badge counts on the grid and the server's report
 * forms below it.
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
		SCREENS.put("M21", AnnounceActivity.class);
		SCREENS.put("CA211010", BOObjectListActivity.class);
		SCREENS.put("dbl_popsa", WorkPlanActivity1.class);
		SCREENS.put("M22", MessageCenterActivity.class);
		SCREENS.put("M16", DeptPsnListActivity.class);
		SCREENS.put("MEX10233", Html5Activity.class);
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
		PAGES.put(VisitFragment.FUNCODE, VisitFragment.class);
		PAGES.put("M23", AchievementFragment.class);
	}

	private TextView titleView;
	private View pageView;
	private GridView gridView;
	private LinearLayout tabBar;
	private View homeView;
	private CustomCarouselView bannerView;
	private LinearLayout reportsView;
	/** The grid's functions, whose badges the latest getBadge reply sets. */
	private List<FuncVO> gridFuncs = new ArrayList<FuncVO>();
	/** The banners shown, in the carousel's order. */
	private List<BannerVO> banners = new ArrayList<BannerVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainboard);
		titleView = (TextView) findViewById(R.id.mainboard_title);
		gridView = (GridView) findViewById(R.id.mainboard_grid);
		tabBar = (LinearLayout) findViewById(R.id.mainboard_tabbar);
		pageView = findViewById(R.id.mainboard_page);
		homeView = findViewById(R.id.mainboard_home);
		bannerView = (CustomCarouselView) findViewById(R.id.mainboard_banner);
		reportsView = (LinearLayout) findViewById(R.id.mainboard_reports);
		// The clicked item is the adapter's FuncVO, so the grid opens functions exactly as a
		// non-page tab does.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openFunction((FuncVO) parent.getItemAtPosition(position));
			}
		});
		// The tabs must exist before the push check below, since showVisitTab looks for the visit
		// tab among them.
		loadFunctions();
		loadHome();
		if ("push".equals(getIntent().getStringExtra("from"))) {
			showVisitTab(getIntent().getStringExtra("date"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ChangeOrgActivity sets this after the organisation, and so the function lists, changed.
		if ("1".equals(PreferencesUtil.readPreference(this, FuncVO.SP_KEY_LISTCHANGED))) {
			// Functions are rebuilt before the home data is asked for again, and the flag is reset
			// afterwards, so each change is applied only once.
			loadFunctions();
			loadHome();
			PreferencesUtil.writePreference(this, FuncVO.SP_KEY_LISTCHANGED, "0");
		}
		// The counts change while the user works in the functions' screens.
		new BadgeProvider(this, badgeHandler).getBadge(Constants.getOrgId(this));
		// The carousel is stopped in onPause and started again here, so it turns only while the
		// board is in front.
		bannerView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bannerView.stop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes later getIntent calls return this one rather than the one the
		// board was created with.
		setIntent(intent);
		// "delPOPSASchedule" (a schedule was deleted) and from="push" (a schedule's push, with its
		// "date") show the visit tab, refreshed.
		if (intent.getBooleanExtra("delPOPSASchedule", false) || "push".equals(intent.getStringExtra("from"))) {
			// The static flag is set before the tab is shown, so a visit page made or shown now
			// sees that it must reload.
			VisitFragment.needRefresh = true;
			showVisitTab(intent.getStringExtra("date"));
		}
	}

	/** Shows the visit tab, if the board has one, with the visits of date (null: the day it shows). */
	private void showVisitTab(String date) {
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			View tab = tabBar.getChildAt(i);
			// Every tab's tag is the FuncVO set in loadFunctions, so the cast holds for each child
			// of the bar.
			if (VisitFragment.FUNCODE.equals(((FuncVO) tab.getTag()).getCode())) {
				// The page is looked up before showPage. When it did not exist yet, showPage makes
				// a new one and refresh is skipped, because a new page has nothing old to refresh.
				Fragment page = getSupportFragmentManager().findFragmentByTag(VisitFragment.FUNCODE);
				showPage(VisitFragment.FUNCODE, tab);
				if (page != null) {
					((VisitFragment) page).refresh(date);
				}
				// If there is no visit tab, the loop ends without showing anything, and the board
				// stays as it is.
				return;
			}
		}
	}

	/** Fills the tab bar and the home grid from the saved function lists. */
	private void loadFunctions() {
		tabBar.removeAllViews();
		List<FuncVO> tabs = FuncVO.getFuncList(FuncVO.TYPE_BOTTOM_BAR, this);
		FuncVO home = null;
		for (FuncVO func : tabs) {
			// The loop does not stop at a match, so if several tabs carry M01 the last one becomes
			// home.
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
			// Only the home tab starts selected, matching the grid that the showPage(null, null)
			// below leaves in view.
			tab.setSelected(func == home);
			final boolean isHome = func == home;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The home check comes first. Without M01 the first tab is home, so even a
					// first tab of M06 shows the grid rather than its page.
					if (isHome) {
						showPage(null, v);
					} else if (PAGES.containsKey(func.getCode())) {
						showPage(func.getCode(), v);
					} else {
						openFunction(func);
					}
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the bar.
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
		gridFuncs = FuncVO.getFuncList(FuncVO.TYPE_MAIN_LIST, this);
		// The adapter gets the screen width in pixels; the list it shows is the same object the
		// badge handler clears.
		gridView.setAdapter(new HomeGridAdapter(gridFuncs, this, getResources().getDisplayMetrics().widthPixels));
	}

	/** Asks for the home page's banners and report forms (no cached list: version ""). */
	private void loadHome() {
		new HomeBannerProvider(this, bannerHandler).getBannerList("", null);
		// The report forms are asked for with the home function's info, built from HOME_CODE.
		new ReportFormProvider(this, reportHandler).getReportForms("", Constants.getInfoInstance(this, HOME_CODE), null);
	}

	/** getBadge: the counts go on the grid's functions ("99+" above 99); other functions show none. */
	private final Handler badgeHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any other code, or a reply arriving before the grid has its adapter, goes to
			// toastError.
			if (msg.what == BadgeProvider.OK && gridView.getAdapter() instanceof HomeGridAdapter) {
				for (FuncVO func : gridFuncs) {
					// All badges are cleared before the new counts are applied, so a function
					// missing from this reply shows no badge instead of an old count.
					func.setBadge(null);
				}
				((HomeGridAdapter) gridView.getAdapter()).setBadge((List<?>) ((Map<?, ?>) msg.obj).get("badge"));
			} else {
				toastError(msg);
			}
		}
	};

	/** getBannerList: the banners' images are loaded, then shown in the carousel. */
	private final Handler bannerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HomeBannerProvider.OK) {
				// The images are loaded first, and the carousel is updated only once all of them
				// are done.
				loadBannerImages(((BannerListVO) ((Map<?, ?>) msg.obj).get("bannerlist")).getBannerList());
			} else {
				toastError(msg);
			}
		}
	};

	/** getReportForms: one row per form under the section's title; an error's text is shown. */
	private final Handler reportHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ReportFormProvider.FLAG_REPORTFORM_OK) {
				showReportForms((ReportFormsVO) ((Map<?, ?>) msg.obj).get("reportforms"));
			} else if (msg.what == 0 && msg.obj instanceof String) {
				toastMsg((String) msg.obj);
			}
		}
	};

	/**
	 * A refused action (5, "flagexception") or an unreadable reply (4, "exception") is shown; a
	 * failed request (-10) or an empty reply (-1000) leaves the home page as it is.
	 */
	private void toastError(Message msg) {
		Map<?, ?> data = msg.obj instanceof Map ? (Map<?, ?>) msg.obj : null;
		if (msg.what == 5 && data != null) {
			// Only the first message of the list is shown, however many actions failed.
			toastMsg(String.valueOf(((ExceptionEncapsulationVO) data.get("flagexception")).getFlagmessageList().get(0)));
		} else if (msg.what == 4 && data != null) {
			toastMsg(String.valueOf(((ExceptionEncapsulationVO) data.get("exception")).getMessageList().get(0)));
		}
	}

	/**
	 * Loads each banner's image from its url off the main thread, then shows them. An image is set as
	 * the view's background: the carousel copies backgrounds when it repeats two or three banners.
	 */
	private void loadBannerImages(final List<BannerVO> list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// There is one entry per banner, in the same order, with null where loading
				// failed, so showBanners can pair them by index.
				final List<Bitmap> images = new ArrayList<Bitmap>();
				for (BannerVO banner : list) {
					images.add(loadImage(banner.getUrl()));
				}
				// Posting through a main-looper handler brings the result back to the UI thread,
				// which is the only thread that may touch the views.
				bannerHandler.post(new Runnable() {
					@Override
					public void run() {
						// If the board is finishing by the time the images arrive, they are
						// dropped and no views are touched.
						if (!isFinishing()) {
							showBanners(list, images);
						}
					}
				});
			}
		}, "banner-images").start();
	}

	/** The image at url, or null when it cannot be had. */
	private static Bitmap loadImage(String url) {
		// A null or empty url gives null without opening a connection, and the banner shows grey.
		if (url == null || url.length() == 0) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Each of the connect and read timeouts is ten seconds, so a slow banner holds up the
			// others for at most about that long per phase.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				InputStream in = connection.getInputStream();
				// Data that BitmapFactory cannot decode also yields null, which is handled the
				// same way as a failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				// The connection is closed whether decoding returns or throws.
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private void showBanners(List<BannerVO> list, List<Bitmap> images) {
		// The carousel is stopped before its views are replaced, and is started again only when
		// there is at least one banner.
		bannerView.stop();
		// A copy keeps the click positions tied to the banners shown, even if the caller's list
		// changes later.
		banners = new ArrayList<BannerVO>(list);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			ImageView view = new ImageView(this);
			// A banner whose image cannot be had still shows, grey, and opens its link.
			view.setBackground(images.get(i) != null ? new BitmapDrawable(getResources(), images.get(i))
					: new ColorDrawable(Color.LTGRAY));
			views.add(view);
		}
		// An empty list hides the carousel, and it returns before init, so the old views stay
		// inside the hidden view.
		bannerView.setVisibility(views.isEmpty() ? View.GONE : View.VISIBLE);
		if (views.isEmpty()) {
			return;
		}
		bannerView.init(views, new CustomCarouselView.CustomCarouselClickListener() {
			@Override
			public void onItemClickListener(View view, int position) {
				String link = banners.get(position).getHyperlink();
				if (link != null && link.length() > 0) {
					Intent intent = new Intent(MainBoardActivity.this, WAWebViewActivity.class);
					intent.putExtra("url", link);
					intent.putExtra("url_title", getString(R.string.home_banner_title));
					intent.putExtra("url_leftbtn", "Y");
					intent.putExtra("url_navbar", "Y");
					startActivity(intent);
				}
			}
		});
		bannerView.start();
	}

	private void showReportForms(ReportFormsVO forms) {
		// The first child is the section's title.
		reportsView.removeViews(1, reportsView.getChildCount() - 1);
		for (ReportFormsVO.ReportFormVO form : forms.getReportForms()) {
			TextView row = new TextView(this);
			row.setText(form.getName());
			row.setTextSize(15);
			row.setTextColor(Color.parseColor("#333333"));
			// The padding is 12 dp in pixels, halved above and below. For example, at density 2
			// that is 24 px on the sides and 12 px on top and bottom.
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad / 2, pad, pad / 2);
			reportsView.addView(row);
		}
		// A reply with no forms hides the whole section, title included.
		reportsView.setVisibility(forms.getReportForms().isEmpty() ? View.GONE : View.VISIBLE);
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
			// Every page except the one asked for is hidden. With a null code, every page is
			// hidden, and the grid is shown below.
			if (page != null && !c.equals(code)) {
				tx.hide(page);
			}
		}
		if (code != null) {
			Fragment page = fm.findFragmentByTag(code);
			if (page == null) {
				try {
					// The page is made through its no-argument constructor and tagged with its
					// code. If that fails, it surfaces as an IllegalStateException instead of a
					// silent blank page.
					tx.add(R.id.mainboard_page, PAGES.get(code).newInstance(), code);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			} else {
				tx.show(page);
			}
		}
		// The change is committed synchronously, so the fragments match the visibility changes
		// below at once.
		tx.commitNowAllowingStateLoss();
		gridView.setVisibility(code == null ? View.VISIBLE : View.GONE);
		homeView.setVisibility(code == null ? View.VISIBLE : View.GONE);
		pageView.setVisibility(code == null ? View.GONE : View.VISIBLE);
		// The board's title is hidden while a page is up, because the page brings its own title
		// bar.
		titleView.setVisibility(code == null ? View.VISIBLE : View.GONE);
		// A null tab leaves the selection as it was. This is how loadFunctions keeps the selection
		// it set on the home tab.
		if (tab != null) {
			for (int i = 0; i < tabBar.getChildCount(); i++) {
				tabBar.getChildAt(i).setSelected(tabBar.getChildAt(i) == tab);
			}
		}
	}

	/**
	 * Opens the screen of the function's code, with the function's info and name: an object function
	 * ("CA…") its list of records, MEX10233 its score page; otherwise says that the function is not
	 * available.
	 */
	private void openFunction(FuncVO func) {
		String code = func.getCode();
		Class<?> screen = SCREENS.get(code);
		// SCREENS is checked first, and the "CA" fallback applies only to codes it lacks. After
		// this, a non-null screen means the code is non-null, which the startsWith call below
		// relies on.
		if (screen == null && code != null && code.startsWith("CA")) {
			screen = MajorObjectListActivity.class;
		}
		if (screen == null) {
			toastMsg(R.string.func_unavailable);
			return;
		}
		// The score page is opened through SettingOptionHtml's intent, without the funInfo and
		// title extras the other screens get.
		if (screen == Html5Activity.class) {
			// The score page, as the settings' 我的积分 row opens it.
			startActivity(SettingOptionHtml.scoreIntent(this, screen));
			return;
		}
		Intent intent = new Intent(this, screen);
		intent.putExtra("funInfo", Constants.getInfoInstance(this, code));
		intent.putExtra("title", func.getName());
		if (code.startsWith("CA")) {
			String objectType = OBJECT_TYPES.get(code);
			// An object type is sent only for "CA" codes; other screens get just funInfo and
			// title.
			intent.putExtra("objectType", objectType == null ? "6" : objectType);
		}
		if (screen == WorkPlanActivity1.class || screen == DeptPsnListActivity.class) {
			// The work plan and the address book read their function as "funinfo".
			intent.putExtra("funinfo", Constants.getInfoInstance(this, code));
		}
		if (screen == WorkPlanActivity1.class) {
			// The work plan opens on this week: the days from Monday to Sunday.
			Calendar day = Calendar.getInstance();
			// The first day is set to Monday before moving to Monday. That way a Sunday steps back
			// six days to the Monday of its own week, not forward to the next one.
			day.setFirstDayOfWeek(Calendar.MONDAY);
			day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			String[] week = new String[7];
			// The date is formatted before each step forward, so week[0] is Monday and week[6] is
			// Sunday. For example, from Wednesday 10 the array runs from day 8 to day 14.
			for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1)) {
				week[i] = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
			}
			intent.putExtra("daydate", week);
		}
		startActivity(intent);
	}
}
