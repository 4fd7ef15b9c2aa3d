/*
 * Shows a searchable list of material reference entries and returns the rows the user has filled
 * in to the calling screen as the "refervalue" extra. onCreate builds the message handler before
 * initData, so server replies to ReferValuesRequester can reach updateList. initData reads the
 * intent, builds the history key and the adapter, and seeds the list from locally saved history.
 * Search and pull-up send the same query, and each reply replaces the whole list. A second handler
 * fills in inventory counts requested per row through InvCntProvider, using the row view and
 * position stored at click time.
 */
package wa.android.libs.commonform.view.refer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import wa.android.common.network.Network;
import wa.android.common.utils.Base64;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.activity.SerarchListActivity;
import wa.android.libs.commonform.data.ArchiveListVO;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.libs.commonform.data.InvCntItemList;
import wa.android.libs.commonform.data.InvCntItemVO;
import wa.android.libs.commonform.data.MaterialArchiveVO;
import wa.android.libs.commonform.dataprovider.InvCntProvider;
import wa.android.libs.commonform.dataprovider.ReferValuesRequester;
import wa.android.libs.commonform.view.refer.adapter.MaterialReferListAdapter;
import wa.android.libs.listview.WALoadListView;

/**
 * 物料各种流程使用的参照接口
 * 
 */
public class MaterialReferValuesActivity extends SerarchListActivity {

	private List<ArchiveVO> referList = new ArrayList<ArchiveVO>();
	/**
	 * Rebuilt from scratch by each addMaterialVO call, and sent back as "refervalue", so it only
	 * holds rows that passed the last check.
	 */
	private ArrayList<MaterialArchiveVO> selectedrefer = new ArrayList<MaterialArchiveVO>();
	private String referto = "";
	private MaterialReferListAdapter adapter;
	private String orgid;
	/**
	 * Set by the inventory-count click and read when the count reply arrives; only one request is
	 * tracked, so a later click replaces the target row.
	 */
	private View mInvCntView;
	private int mInvCntViewPositon;
	private Button leftButton;
	private Button rightButton;
	private TextView textView;
	private String itemname;
	private boolean isRelateFilter;// 是否需要关联过滤
	private InvCntProvider mInvCntProvider;

	private ElementDataVO num;

	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cf_activity_referlist);

		// Cases 4 and 5 show the first server message, then pass the same map to updateList, which
		// finds no "inventory" entry there unless the reply carried one.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A reply (0) replaces the whole list; a transport failure (-10) brings no map and
				// shows the no-data view.
				case 0:
					@SuppressWarnings("unchecked")
					Map<String, ArchiveListVO> map = (Map<String, ArchiveListVO>) msg.obj;
					updateList(map);
					progress.dismiss();
					staffListView.onRefreshComplete();
					break;
				case -10:
					@SuppressWarnings("unchecked")
					Map<String, ArchiveListVO> moremap = (Map<String, ArchiveListVO>) msg.obj;
					updateList(moremap);
					progress.dismiss();
					staffListView.onRefreshComplete();
					break;
				case 4:
					@SuppressWarnings("unchecked")
					Map<String, Object> mapforerror = (Map<String, Object>) msg.obj;
					ExceptionEncapsulationVO exception = (ExceptionEncapsulationVO) mapforerror.get("exception");
					List<String> exstr = exception.getMessageList();
					toastMsg(exstr.get(0));
					updateList(mapforerror);
					progress.dismiss();
					staffListView.onRefreshComplete();
					break;
				case 5:
					@SuppressWarnings("unchecked")
					Map<String, Object> mapforflag = (Map<String, Object>) msg.obj;
					ExceptionEncapsulationVO exceptionflge = (ExceptionEncapsulationVO) mapforflag.get("flagexception");
					List<String> flagexstr = exceptionflge.getFlagmessageList();
					toastMsg(flagexstr.get(0));
					updateList(mapforflag);
					progress.dismiss();
					staffListView.onRefreshComplete();
					break;
				default:
					break;
				}
			}
		};

		initView();
		initListener();
		initData();
		// Must follow initData, which is where storyKey is assigned.
		histryListView.initData(storyKey);
	}

	/**
	 * 把获取的数据更新到list中
	 * 
	 * @param map
	 *            服务器获取的数据解析得到的类，包含list
	 */
	private void updateList(Map<String, ?> map) {

		ArchiveListVO mlbv = map == null ? null : (ArchiveListVO) map.get("inventory");

		if (mlbv != null && mlbv.getArchivelist() != null ) {
			// An empty list returns before referList is cleared, so the earlier rows stay in the
			// adapter while the no-data view is shown.
			if (mlbv.getArchivelist().size() == 0) {
				showNoDataView();
				return;
			}
			List<ArchiveVO> templist = mlbv.getArchivelist();
			referList.clear();
			referList.addAll(templist);
			adapter.notifyDataSetChanged();
			// The whole result comes in one reply, so load-more paging stays off.
			staffListView.setCanLoad(false);
			// Takes the footer off before it may be added again, so repeated replies don't stack
			// copies; for example, 51 rows get the footer and 50 do not.
			if (staffListView.getFooterViewsCount() > 1) {
				staffListView.removeFooterView(textView);
			}
			if (referList.size() > 50) {
				staffListView.addFooterView(textView,null,false);
			}
			staffListView.setVisibility(View.VISIBLE);
			noDataPanel.setVisibility(View.GONE);
		} else {
			showNoDataView();
		}
	}

	@Override
	public void onBackPressed() {
		alert();
	}

	private void initListener() {
		backButton.setVisibility(View.GONE);
		leftButton = (Button) findViewById(R.id.tasktitlepanel_left2Btn);
		leftButton.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.tasktitlepanel_rightBtn);

		// 条目超过50条时显示的footerview
		textView = (TextView) android.view.View.inflate(this, R.layout.footview_more_to_pc, null);

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Returns only when no row has just one of quantity and price filled in; otherwise
				// addMaterialVO has already shown the prompt.
				boolean flag = addMaterialVO();
				if (flag) {
					backWithData();
				}
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alert();
			}

		});

		staffListView.setCanDrag(false);
		staffListView.setOnRefreshListener(new WALoadListView.OnRefreshListener() {
			@Override
			public void onUpRefresh() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(staffListView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// Reissues the current query with the stored condition, so the list reloads in
				// full rather than adding a page.
				up = false;
				// 记得修改请求数据的方法
				ReferValuesRequester rvr = new ReferValuesRequester(
						MaterialReferValuesActivity.this, componentid,
						handler, isRelateFilter);
				rvr.getMarterialReferValues(orgid, referto, condition);

			}

			@Override
			public void onDownRefresh() {

			}
		});
	}

	private void alert() {

		// Rebuilds selectedrefer first, so both the empty check and the later save use the current
		// row values.
		boolean flag = addMaterialVO();
		// With nothing filled in at all, it leaves at once with an empty result and no dialog.
		if (selectedrefer.size() == 0 && flag == true) {

			Intent intent = getIntent();
			intent.putExtra("refervalue", selectedrefer);
			setResult(RESULT_OK, intent);
			finish();

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.alter_save);
			builder.setNeutralButton(getResources().getString(R.string.save),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							backWithData();
						}
					});
			// Leaves without calling setResult here, so the edits are discarded.
			builder.setNegativeButton(R.string.alter_confirm_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
			// A null listener only closes the dialog and keeps the user on the list.
			builder.setPositiveButton(R.string.alter_not_cancel, null);
			builder.create().show();

		}

	}

	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unchecked")
	private void initData() {
		final String username = PreferencesUtil.readPreference(this, "USER_NAME");
		final String server = Network.getInstance(this).getLoginManager().getServerUrl();

		Handler aHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Each reply makes the dialog non-cancelable again; the count click had made it
				// cancelable while waiting.
				progress.setCancelable(false);
				switch (msg.what) {
				case 100:
					Map<String, Object> map102 = (Map<String, Object>) msg.obj;
					InvCntItemList invCntItemList = (InvCntItemList) map102.get("invCntItemList");
					List<InvCntItemVO> itemlist = invCntItemList.getItemlist();
					// The count is accepted only when exactly two items come back; any other size
					// shows a read error and closes the progress dialog.
					if (itemlist != null && itemlist.size() == 2) {
						String result = "";
						// natpnum is put in front and salesunit at the end, so the order of the
						// items doesn't matter: "12" and "box" give "12box" either way.
						for (int i = 0; i < itemlist.size(); i++) {
							InvCntItemVO invCntItemVO = itemlist.get(i);
							if ("natpnum".equals(invCntItemVO.getKey())) {
								result = invCntItemVO.getValue() + result;

							} else if ("salesunit".equals(invCntItemVO.getKey())) {
								result = result + invCntItemVO.getValue();
							}
						}
						((TextView) mInvCntView).setText(result);
						mInvCntView.setVisibility(View.VISIBLE);
						// Stores the text in the adapter for that position as well as on the view.
						adapter.setInvCountValue(mInvCntViewPositon, result);
						progress.dismiss();
					} else {
						toastMsg(R.string.dataReadError);
						progress.dismiss();
					}
					break;
				case -200:
					Map<String, ExceptionEncapsulationVO> map201 = (Map<String, ExceptionEncapsulationVO>) msg.obj;
					ExceptionEncapsulationVO errorC = map201.get("exception");
					toastMsg((String) errorC.getMessageList().get(0));
					progress.dismiss();
					break;
				case -201:
					Map<String, ExceptionEncapsulationVO> map2011 = (Map<String, ExceptionEncapsulationVO>) msg.obj;
					ExceptionEncapsulationVO flagC = map2011.get("flagexception");
					toastMsg((String) flagC.getFlagmessageList().get(0));
					progress.dismiss();
					break;
				}
			}
		};

		mInvCntProvider = new InvCntProvider(this, aHandler);

		Intent intent = getIntent();
		referto = intent.getStringExtra("referto");
		orgid = intent.getStringExtra("orgid");
		itemname = intent.getStringExtra("itemname");
		componentid = intent.getStringExtra("componentid");

		// Keys history by server, user and reference type, so each combination keeps its own
		// history; the key is the decimal string of the hash.
		storyKey = server + username + referto;
		storyKey = "" + storyKey.hashCode();

		searchEditText.setHint(R.string.searchHint);
		condition = intent.getStringExtra("condition");
		isRelateFilter = intent.getBooleanExtra("hasRelateFilter", false);
		titleview.setText(getText(R.string.choose) + itemname);
		num = (ElementDataVO) intent.getSerializableExtra("numVO");
		
		adapter = new MaterialReferListAdapter(this, referList,num);
		staffListView.setAdapter(adapter);

		// Seeds the list from saved history, wrapped under "inventory" the way a server reply is;
		// with no history, updateList shows the no-data view.
		Map<String, ArchiveListVO> map = new HashMap<String, ArchiveListVO>();
		ArchiveListVO archivelist = new ArchiveListVO();
		List<ArchiveVO> list = getSavedReciversHistry(referto);

		if (list != null && list.size() > 0) {
			// The list type is taken from the first saved entry.
			archivelist.setType(list.get(0).getType());
		}
		archivelist.setArchivelist(list);

		map.put("inventory", archivelist);

		updateList(map);
		adapter.setOnClickListenerForInvcount(new MaterialReferListAdapter.OnMaterialReferListener() {

			@Override
			public void onClickListenerForInvcount(String itemId, View view,
					int positon) {

				mInvCntViewPositon = positon;
				mInvCntView = view;
				progress.setCancelable(true);
				progress.show();
				// The current time is sent in the form "yyyy-MM-dd HH:mm:ss" under the default
				// locale.
				SimpleDateFormat passFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String format = passFormat.format(new Date());
				// 发送请求
				mInvCntProvider.getInvCnt(orgid, itemId, format);
			}
		});

	}

	@SuppressWarnings("unchecked")
	private List<ArchiveVO> getSavedReciversHistry(String category) {

		List<ArchiveVO> personForSave = null;

		try {

			// Reads a Base64 string holding a Java-serialized list, stored under the category key
			// in the preferences file named by getKey("histrymaterial").
			SharedPreferences pre = getSharedPreferences(getKey("histrymaterial"), 0);
			String personBase64 = pre.getString(category, "");
			if (personBase64 != null && !"".equals(personBase64)) {
				byte[] base64Bytes = Base64.decodeBase64(personBase64.getBytes());
				ByteArrayInputStream bais = new ByteArrayInputStream(
						base64Bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);

				personForSave = (List<ArchiveVO>) ois.readObject();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (null != personForSave) {
			// Clears the selection flag, so history rows never come back already chosen.
			for (ArchiveVO p : personForSave) {
				p.setIsSelected(false);
			}
		}
		return personForSave;
	}

	/**
	 * 保存当前数据并退出
	 * 
	 */
	private void backWithData() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(leftButton.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		Intent intent = getIntent();
		intent.putExtra("refervalue", selectedrefer);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void searchOnKeyListener() {
		super.searchOnKeyListener();
		up = false;
		// A new search starts again from page 1.
		pageCount = 1;
		progress.show();
		searchEditText.requestFocus();
		ReferValuesRequester rvr = new ReferValuesRequester(this, componentid,
				handler, isRelateFilter);
		rvr.getMarterialReferValues(orgid, referto, condition);
	}

	/**
	 * 往selectrefer添加条目
	 * 在添加之前需要判断是否合法，然后再顺延
	 * 
	 */
	private boolean addMaterialVO() {
		// Stays true unless some row has exactly one of quantity and price.
		boolean flag = true;
		selectedrefer.clear();
		// Casts every adapter item to MaterialArchiveVO, so the adapter must hold only that type.
		for (int i = 0; i < adapter.getCount(); i++) {
			MaterialArchiveVO materialArchiveVO = (MaterialArchiveVO) adapter.getItem(i);
			// Only the exact string "0" counts as zero. A row with quantity "3" and price "2" is
			// taken, while quantity "0" with price "5" is skipped without a prompt.
			if (!TextUtils.isEmpty(materialArchiveVO.getStr_num())
					&& !"0".equals(materialArchiveVO.getStr_num())
					&& !TextUtils.isEmpty(materialArchiveVO.getStr_price())
					&& !"0".equals(materialArchiveVO.getStr_price())) {
				selectedrefer.add(materialArchiveVO);
			}else if ((!TextUtils.isEmpty(materialArchiveVO.getStr_num())
					&&TextUtils.isEmpty(materialArchiveVO.getStr_price()))||
					(TextUtils.isEmpty(materialArchiveVO.getStr_num())
							&&!TextUtils.isEmpty(materialArchiveVO.getStr_price()))) {
				// The prompt is shown only for the first incomplete row, but every incomplete row
				// keeps flag false.
				if (flag) {
					toastMsg("请补全数量或者单价");
				}
				flag = false;
			}
		}
		return flag;
	}
}
