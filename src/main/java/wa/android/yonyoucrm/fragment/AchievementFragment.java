/*
 * Shows the achievement tab. onCreateView asks for the kinds of achievement, and the TYPES reply
 * builds one tab per kind and chooses one. Choosing marks the tab and asks for that kind's
 * figures, and the FIGURES reply fills the total, the target state and one row per figure. chosen
 * carries the selected kind across reloads, so showing the tab again re-asks the kinds and keeps
 * the selection. The fragment also holds H5 services' result callbacks by request code, and each
 * one is used at most once.
 */
package wa.android.yonyoucrm.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.dataprovider.AchievementProvider;
import wa.android.yonyoucrm.h5.services.OnActivityResultForJS;
import wa.android.yonyoucrm.vo.AchievementType;
import wa.android.yonyoucrm.vo.AchievementVO;
import wa.android.yonyoucrm.vo.TotalAchievements;

/**
 * The achievement tab of the main board: the kinds of achievement the server offers (with how many
 * records each counts); the chosen kind shows the user's total, whether it is over the sales target,
 * and its figures.
 */
public class AchievementFragment extends Fragment {

	private LinearLayout typesView;
	private LinearLayout itemsView;
	private TextView totalType;
	private TextView totalData;
	private TextView overtimeView;
	private AchievementProvider provider;
	/**
	 * This is the id of the selected kind. It is null until the first type list has been shown and
	 * a kind chosen from it.
	 */
	private String chosen;
	/** The H5 services waiting for the results of the screens they started from this tab, by request code. */
	private final SparseArray<OnActivityResultForJS> resultCallbacks = new SparseArray<OnActivityResultForJS>();

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment has left its activity. Every branch below
			// needs the activity, so the reply is dropped.
			if (getActivity() == null) {
				return;
			}
			((BaseActivity) getActivity()).hideProgress();
			// map is null when the message carries no Map. Only the -10 case does without it; the
			// other cases read from it directly.
			Map<?, ?> map = msg.obj instanceof Map ? (Map<?, ?>) msg.obj : null;
			switch (msg.what) {
			case AchievementProvider.TYPES:
				showTypes((AchievementType) map.get("achievementtype"));
				break;
			case AchievementProvider.FIGURES:
				showFigures((TotalAchievements) map.get("totalachievements"));
				break;
			case 5:
				toast(((ExceptionEncapsulationVO) map.get("flagexception")).getFlagmessageList());
				break;
			case 4:
				toast(((ExceptionEncapsulationVO) map.get("exception")).getMessageList());
				break;
			case -10:
				((BaseActivity) getActivity()).toastMsg(R.string.network_failed_h10b);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_achievement, container, false);
		typesView = (LinearLayout) root.findViewById(R.id.achievement_types);
		itemsView = (LinearLayout) root.findViewById(R.id.achievement_items);
		totalType = (TextView) root.findViewById(R.id.achievement_total_type);
		totalData = (TextView) root.findViewById(R.id.achievement_total_data);
		overtimeView = (TextView) root.findViewById(R.id.achievement_overtime);
		provider = new AchievementProvider((BaseActivity) getActivity(), handler);
		((BaseActivity) getActivity()).showProgress();
		provider.getAchievementType();
		return root;
	}

	/** Shown again (the tab chosen again): the kinds' counts and the figures may have changed. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-asking the kinds leads through showTypes to choose, so both the counts in the tab
		// labels and the chosen kind's figures are reloaded. chosen is null until a type list has
		// been shown; while it is null nothing is sent.
		if (!hidden && chosen != null) {
			provider.getAchievementType();
		}
	}

	/** Registers the service waiting for the result of the screen it starts with this request code. */
	public void rigisterActivityResult(int requestCode, OnActivityResultForJS callback) {
		resultCallbacks.put(requestCode, callback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The callback is removed before it runs, so a request code answers only once. A result
		// other than RESULT_OK drops the callback without calling it.
		OnActivityResultForJS callback = resultCallbacks.get(requestCode);
		if (callback != null) {
			resultCallbacks.remove(requestCode);
			if (resultCode == android.app.Activity.RESULT_OK) {
				callback.onActivityResult(data);
			}
		}
	}

	/** One tab per kind, "name (count)"; the kind chosen before stays chosen, else the first. */
	private void showTypes(AchievementType types) {
		// The old tabs are cleared first, so a repeated TYPES reply replaces the tabs instead of
		// adding more.
		typesView.removeAllViews();
		if (types == null || types.getAchievement() == null) {
			return;
		}
		for (final AchievementVO type : types.getAchievement()) {
			TextView tab = new TextView(getActivity());
			tab.setText(type.getName() + " (" + type.getValue() + ")");
			tab.setGravity(Gravity.CENTER);
			// The tag holds the kind's id, so choose and findViewWithTag can find a tab by its
			// kind.
			tab.setTag(type.getId());
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					choose(type.getId());
				}
			});
			// A zero width with weight 1 makes all the kind tabs share the row's width equally.
			typesView.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		if (!types.getAchievement().isEmpty()) {
			// Suppose kinds A, B and C arrive and B was chosen. If B is still among the tabs, B is
			// chosen again; if B is gone, A, the first kind, is chosen. Either way the figures are
			// requested again.
			choose(chosen != null && typesView.findViewWithTag(chosen) != null ? chosen
					: types.getAchievement().get(0).getId());
		}
	}

	private void choose(String type) {
		chosen = type;
		for (int i = 0; i < typesView.getChildCount(); i++) {
			TextView tab = (TextView) typesView.getChildAt(i);
			// A tab counts as selected only when its tag equals the kind's id. Exactly one tab is
			// highlighted if the ids are distinct.
			boolean on = type.equals(tab.getTag());
			tab.setSelected(on);
			tab.setTextColor(on ? Color.parseColor("#1a73e8") : Color.parseColor("#666666"));
		}
		((BaseActivity) getActivity()).showProgress();
		provider.getAchievement(type);
	}

	private void showFigures(TotalAchievements figures) {
		totalType.setText(figures.getType());
		totalData.setText(figures.getData());
		// Only an exact "Y" counts as over the target. A null or any other value shows the
		// under-target text in red.
		boolean over = "Y".equals(figures.getOvertime());
		overtimeView.setText(over ? R.string.achievement_overtime : R.string.achievement_undertime);
		overtimeView.setTextColor(over ? Color.parseColor("#2E7D32") : Color.parseColor("#FF6666"));
		itemsView.removeAllViews();
		if (figures.getAchievementitems() == null) {
			return;
		}
		// 12 dp is converted to pixels. For example, a density of 2.0 gives 24 px of padding on
		// every side of a row.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (AchievementVO item : figures.getAchievementitems()) {
			LinearLayout row = new LinearLayout(getActivity());
			row.setPadding(pad, pad, pad, pad);
			TextView name = new TextView(getActivity());
			name.setText(item.getName());
			TextView value = new TextView(getActivity());
			value.setText(item.getValue());
			value.setGravity(Gravity.RIGHT);
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			itemsView.addView(row);
		}
	}

	/**
	 * Joins the texts with a newline between them and none before the first, so ["a", "b"] shows
	 * as "a\nb".
	 */
	private void toast(java.util.List<String> texts) {
		StringBuilder sb = new StringBuilder();
		for (String t : texts) {
			sb.append(sb.length() == 0 ? "" : "\n").append(t);
		}
		((BaseActivity) getActivity()).toastMsg(sb.toString());
	}
}
