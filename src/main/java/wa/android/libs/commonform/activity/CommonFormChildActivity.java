/*
 * Shows the body lines passed in through the launching Intent as a swipeable pager, one
 * CommonFormLayout per page, and hands the head and body lists back when the user leaves. onCreate
 * builds the views, then reads the Intent extras and attaches the adapter, then creates the
 * Handler. handleMessage reacts to result codes posted to that handler: it dismisses the loading
 * dialog and then updates reference values or a cell, or shows a message. The adapter keeps the
 * layouts it has built in a sparse array by position. onPageSelected points the inherited
 * commonForm field at the visible page's layout.
 */
package wa.android.libs.commonform.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import wa.android.common.dialog.LoadingDialog;
import wa.android.libs.commonform.CommonFormLayout;
import wa.android.libs.commonform.CommonFormSpecialViewCreater;
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.data.BodyLineVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.data.TemplateVO;
import wa.android.libs.commonform.view.AbsCommonFormView;

public abstract class CommonFormChildActivity extends CommonFormActivity implements CommonFormSpecialViewCreater, Handler.Callback, ViewPager.OnPageChangeListener {
	/**
	 * Intent extra keys shared with the caller; EXTRA_BODY_STR and EXTRA_HEAD_STR are also the
	 * keys of the result Intent built in onBackPressed.
	 */
	public static final String EXTRA_BODY_TEM = "cf_tem";
	public static final String EXTRA_BODY_STR = "cf_body";
	public static final String EXTRA_HEAD_STR = "cf_head";
	public static final String EXTRA_NUM_INT = "cf_num";
	public static final String EXTRA_STRING_ISEDIT = "isedit";
	private TextView txtPage;
	/**
	 * Zero-based index of the shown body line, starting from EXTRA_NUM_INT (default 0) and
	 * following page selection; the counter shows num + 1, so index 2 of 5 lines reads 3/5.
	 */
	private int num;
	private ArrayList<BodyLineVO> bodyLineList;
	private ArrayList<BodyLineVO> headLineList;
	private ViewPager pager;
	private PagerAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		handler = new Handler(this);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Every handled code dismisses the loading dialog. -10 shows a network error, 0 applies a
		// reference result map, and 4 shows the first exception message and still applies the map.
		// 5 shows the first flag message and the no-data view, 7 updates a cell, and 8 and 11 only
		// show a message. Codes 4, 5, 8 and 11 read element 0 of their message list, so they
		// expect at least one message.
		switch (msg.what) {
		case -10:
			toastMsg(R.string.network_error);
			progressDlg.dismiss();
			break;
		case 0:
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			updateReferTo(map);
			progressDlg.dismiss();
			break;
		}
		case 4:
		{
			Map<String, Object> mapforerror = (Map<String, Object>) msg.obj;
			ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) mapforerror.get("exception");
			toastMsg(ex.getMessageList().get(0));
			updateReferTo(mapforerror);
			progressDlg.dismiss();
			break;
		}
		case 5:
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) map.get("flagexception");
			toastMsg(exflge.getFlagmessageList().get(0));
			showNODataView();
			progressDlg.dismiss();
			break;
		}
		case 7:
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			updateCell(map);
			progressDlg.dismiss();
			break;
		}
		case 8:
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			ExceptionEncapsulationVO flag = (ExceptionEncapsulationVO) map.get("flagexception");
			toastMsg(flag.getFlagmessageList().get(0));
			progressDlg.dismiss();
			break;
		case 11:
			@SuppressWarnings("unchecked")
			Map<String, Object> error = (Map<String, Object>) msg.obj;
			ExceptionEncapsulationVO exc = (ExceptionEncapsulationVO) error.get("exception");
			toastMsg(exc.getMessageList().get(0));
			progressDlg.dismiss();
			break;
		default:
			break;
		}
		return false;
	}
	@Override
	public void initViews() {
		// Must run before initData, which uses pager and txtPage set up here.
		setContentView(R.layout.cf_activity_common_form_childbody);
		progressDlg = new LoadingDialog(this);
		progressDlg.setMessage(getResources().getString(R.string.Loading));
		progressDlg.setCancelable(false);
		progressDlg.setIndeterminate(true);
		title = (TextView) findViewById(R.id.addtitle);
		title.setText(R.string.celldetail);
		txtPage = (TextView) findViewById(R.id.page);
		backButton = (TextView) findViewById(R.id.addback);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an EditText focused, a press only moves focus to the title and hides the
				// keyboard; with no text field focused, it returns the result through
				// onBackPressed.
				if (getCurrentFocus() != null&&getCurrentFocus() instanceof EditText) {
					getCurrentFocus().clearFocus();
					title.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} else {
					onBackPressed();
				}
			}
		});
		pager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps up to three pages on each side alive, so their layouts stay in the adapter's
		// sparse array.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(this);
		final View activityRootView = findViewById(android.R.id.content);		
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A small height difference means the soft keyboard is hidden
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();  
				// A difference over 100 pixels is taken as the keyboard being shown and nothing
				// happens; otherwise focus is cleared from whatever view holds it.
				if (heightDiff > 100) {
				} else {
					View view = getCurrentFocus();
					if(view != null){
						view.clearFocus();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK with the same head and body list objects this activity holds.
		Intent data = new Intent();
		data.putExtra(EXTRA_BODY_STR, bodyLineList);
		data.putExtra(EXTRA_HEAD_STR, headLineList);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void initData() {
		Intent intent=getIntent();
		templateVO = (TemplateVO) intent.getSerializableExtra(EXTRA_BODY_TEM);
		// These are unchecked casts, and bodyLineList must be non-null because its size sets both
		// the page count and the counter text.
		bodyLineList = (ArrayList<BodyLineVO>) intent.getSerializableExtra(EXTRA_BODY_STR);
		headLineList = (ArrayList<BodyLineVO>) intent.getSerializableExtra(EXTRA_HEAD_STR);
		num = intent.getIntExtra(EXTRA_NUM_INT, 0);
		funInfo = (FunInfoVO) intent.getSerializableExtra("funcinfo");
		adapter = new PagerAdapter();
		isedit=intent.getBooleanExtra(EXTRA_STRING_ISEDIT, false);
		// The adapter is attached before setCurrentItem so that position num can be built.
		pager.setAdapter(adapter);
		pager.setCurrentItem(num);
		txtPage.setText((num + 1) + "/" + bodyLineList.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// getCFLayout returns null for a position that has not been built or has been destroyed.
		commonForm = adapter.getCFLayout(position);
		num = position;
		txtPage.setText((num + 1) + "/" + bodyLineList.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public boolean needSpecialViewCreater(ElementDataVO vo) {
		// No element is reported as needing a custom view, and createView returns null to match.
		return false;
	}

	@Override
	public AbsCommonFormView createView(ElementDataVO vo) {
		return null;
	}

	/**
	 * Builds each page on demand as a ScrollView around a CommonFormLayout and records the layout
	 * by position until the pager destroys it.
	 */
	private class PagerAdapter extends android.support.v4.view.PagerAdapter {
		private SparseArray<CommonFormLayout> cfs = new SparseArray<CommonFormLayout>();

		public PagerAdapter() {
		}

		@Override
		public int getCount() {
			return bodyLineList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Drops the cached layout so getCFLayout cannot return a page that is no longer in the
			// pager.
			cfs.delete(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context=container.getContext();
			ScrollView scrollView = new ScrollView(context);
			CommonFormLayout cf = new CommonFormLayout(context);			
			cf.setCreater(CommonFormChildActivity.this);
			cf.setBodyLineList(bodyLineList);
			cf.setHeadLineList(headLineList);
			// The 24 dp bottom padding is converted to pixels, e.g. 72 px at density 3.0.
			cf.setPadding(0, 0, 0, (int)(getResources().getDisplayMetrics().density*24f));
			scrollView.addView(cf);
			container.addView(scrollView);
			// Every page receives the full lists and is filled for the body line at its own
			// position.
			cf.initContentBody(position);
			cfs.append(position, cf);
			// Sets commonForm when the page at num is built, so it refers to the starting page
			// before any page change.
			if (num == position) {
				commonForm = cf;
			}
			return scrollView;
		}
		public CommonFormLayout getCFLayout(int position) {
			return cfs.get(position);
		}
	}
	
}
