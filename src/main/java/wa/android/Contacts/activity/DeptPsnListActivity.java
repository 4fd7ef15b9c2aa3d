/*
 * Shows one department's members as a list sorted by pinyin letter, with a letter side bar.
 * onCreate reads the department id and function info from the intent extras and asks
 * DeptPsnListDataProvider for the members. Results come back through a Handler: codes 0 and 1
 * rebuild the list, 11 starts a person search, 110 shows the "desc" toast, and any other code
 * stops further loading. Tapping a person moves them to the front of a per-user recently viewed
 * list and opens PersonDetailActivity. Scrolling updates the side bar's letter, and touching the
 * side bar jumps the list.
 */
package wa.android.Contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import wa.android.Contacts.adapter.PhoneBookListAdapter;
import wa.android.Contacts.data.ItemVO;
import wa.android.Contacts.data.PersonListVO;
import wa.android.Contacts.data.PersonVO;
import wa.android.Contacts.dataprovider.DeptPsnListDataProvider;
import wa.android.Contacts.dataprovider.PersonDetailDataProvider;
import wa.android.Contacts.dataprovider.SearchPersonInPushProvider;
import wa.android.Contacts.utils.PersonPinyinComparator;
import wa.android.Contacts.utils.ReadAndWritePerson;
import wa.android.common.activity.BaseActivity;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.commonform.util.pinyin4jUtils;
import wa.android.libs.contacts.R;
import wa.android.libs.listview.WALoadListView;
import wa.android.libs.sidebar.SideBarView;
import wa.android.libs.util.V631BaseActivity;

/**
 * 点击部门下的成员列表后的处理
 */

public class DeptPsnListActivity extends BaseActivity {
	/**
	 * Passed on to the detail screen and to the person search.
	 */
	FunInfoVO funInfo;
	private WALoadListView listview;
	private TextView dialog;
	private SideBarView sideBar;
	private PhoneBookListAdapter deptPsnListAdapter;
	private TextView title_textView;
	private Button title_back_btn;
	private int position;
	/**
	 * The adapter's backing list. It is updated in place with clear and addAll, so the adapter
	 * keeps the same reference.
	 */
	private List<PersonVO> personlist = new ArrayList<PersonVO>();
	private PersonPinyinComparator pinyinComparator = new PersonPinyinComparator();
	private DeptPsnListDataProvider provider;
	private Handler mhandler;
	private PersonDetailDataProvider personDetailDataProvider;
	private String userid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity_deptpsnlist);
		userid = PreferencesUtil.readPreference(DeptPsnListActivity.this,
				"USER_ID");
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("msg.what" + msg.what);
				switch (msg.what) {
				case 0: // 加载部门人员列表
					Map map = (Map) msg.obj;
					updateDeptPersonList(map);
					break;
				case 1:
					Map mapd = (Map) msg.obj;
					updateDeptPersonList(mapd);
					break;
				case 11: // 人员查找列表
					searchPerson((String) msg.obj);
					break;
				case 110:
					Map resultsu = (Map) msg.obj;
					Toast.makeText(DeptPsnListActivity.this,
							(CharSequence) resultsu.get("desc"),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					listview.setCanLoad(false);
				}
			}
		};
		title_back_btn = (Button) findViewById(R.id.deptpsnlist_leftBtn);
		title_back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		title_textView = (TextView) findViewById(R.id.deptpsnlist_titleview);
		title_textView.setText(R.string.phonebook_deptpsnlist);
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Needs extras holding "deptid" and "funinfo". Without extras, data is null and the next
		// line fails.
		String deptid = data.getString("deptid");
		funInfo = (FunInfoVO) data.getSerializable("funinfo");
		listview = (WALoadListView) this.findViewById(R.id.list);
		listview.setDivider(null);// 去掉ListView分割线
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {


			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Skipped when the list is empty. Otherwise it takes the first visible item's sort
				// letter and finds its index in SideBarView.data; for example, "c" becomes "C",
				// and if "C" is at index 3 the bar highlights 3. If the letter is not found, the
				// index stays 0.
				if(deptPsnListAdapter.getCount()!=0){
				String sortStr=	deptPsnListAdapter.getItem(view.getFirstVisiblePosition()).getSortLetters();
				char firstChar=	sortStr.toUpperCase().charAt(0);
				String fString=String.valueOf(firstChar);
				int position=0;
					for(int i=0;i<SideBarView.data.size();i++){
						if(fString.equals(SideBarView.data.get(i))){position=i;}
					}
				sideBar.setChoose(position);
				sideBar.invalidate();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from the list view are one ahead of personlist indices, so one is
				// subtracted here. The side bar listener adds one going the other way.
				PersonVO personVO = personlist.get(position - 1);
				// The recent list is stored per user under a key that ends with userid.
				List<PersonVO> list = ReadAndWritePerson.getPerson(DeptPsnListActivity.this, "最近查看" + userid);
				// If this person is already first in the list, the list is left unchanged and only
				// the detail screen opens.
				if (list.size() > 0) {
					PersonVO p = list.get(0);
					if (personVO.getPsnid().equals(p.getPsnid())) {
						Intent intent = new Intent();
						intent.putExtra("psnid", personVO.getPsnid());
						intent.putExtra("person", personVO);
						intent.putExtra("funinfo", funInfo);
						intent.setClass(DeptPsnListActivity.this,
								PersonDetailActivity.class);
						startActivity(intent);
						return;
					}
				}
				// Every earlier entry for this person is removed. The loop runs backward so that
				// removing an entry does not skip the next one.
				for (int i = list.size() - 1; i >= 0; i--) {
					if (personVO.getPsnid().equals(list.get(i).getPsnid())) {
						list.remove(i);
					}
				}
				List<PersonVO> slist = new ArrayList<PersonVO>();
				// This keeps a list that was stored with at most 25 entries at 25 or fewer. With
				// 25 other people stored, the oldest is dropped and the new person goes first,
				// giving 25 again.
				if (list.size() > 24) {
					list.remove(list.size() - 1);
					slist.add(personVO);
					for (PersonVO p : list) {
						slist.add(p);
					}
				} else {
					slist.add(personVO);
					for (PersonVO p : list) {
						slist.add(p);
					}
				}
				ReadAndWritePerson.setPerson(DeptPsnListActivity.this, slist, "最近查看" + userid);
				Intent intent = new Intent();
				intent.putExtra("psnid", personVO.getPsnid());
				intent.putExtra("person",personVO);
				intent.putExtra("funinfo", funInfo);
				intent.setClass(DeptPsnListActivity.this,
						PersonDetailActivity.class);
				startActivity(intent);
			}
		});
		sideBar = (SideBarView) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBarView.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = deptPsnListAdapter
						.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position + 1);
				}
			}
		});

		deptPsnListAdapter = new PhoneBookListAdapter(DeptPsnListActivity.this,
				personlist,mhandler,listview);
		listview.setAdapter(deptPsnListAdapter);

		listview.setCanDrag(false);
		personDetailDataProvider = new PersonDetailDataProvider(this, mhandler,
				100);
		provider = new DeptPsnListDataProvider(DeptPsnListActivity.this,
				mhandler, 0);
		provider.getDeptPsnList(deptid, funInfo);
	}

	/**
	 * Copies the received people, gives each one a sort letter, sorts them with the pinyin
	 * comparator and replaces the shown list. An empty result clears the list.
	 */
	private void updateDeptPersonList(Map map) {
		List<PersonVO> tlist = new ArrayList<PersonVO>();
		final PersonListVO personListVO = (PersonListVO) map
				.get("personlist");
		List<PersonVO> temppersonlist = personListVO.getPersonList();
		for (PersonVO personVO : temppersonlist) {
			tlist.add(personVO);
		}
		System.out.println("personlist:" + tlist.toString());
		List<String> sections = new ArrayList<String>();
		if (tlist == null || tlist.size() == 0) {
		} else {
			// Letters must be set before sorting, because the comparator orders people by them.
			tlist = filledletter(tlist);
			for (PersonVO psVO : tlist) {
				if (!sections.contains(psVO.getSortLetters())) {
					sections.add(psVO.getSortLetters());
				}
			}
			Collections.sort(sections);
			Collections.sort(tlist, pinyinComparator);
		}
		personlist.clear();
		personlist.addAll(tlist);
		deptPsnListAdapter.notifyDataSetChanged();
		listview.setVisibility(View.VISIBLE);
	}

	/**
	 * Each person's letter comes from the first item's display value. The value is turned into
	 * pinyin and its first character is uppercased: "zhang" gives "Z", while an empty or
	 * non-letter start gives "#". It needs at least one item per person, changes the people in
	 * place and returns the same list.
	 */
	private List<PersonVO> filledletter(List<PersonVO> list) {
		for (int i = 0; i < list.size(); i++) {
			// 汉字转换成拼音
			String pinyin = pinyin4jUtils.hanziToPinyin(
					((ItemVO) list.get(i).getItemlist().get(0)).getDisplayvalue(), "");
			String sortString = "";
			if (!(pinyin == null || pinyin.equals(""))) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			if (sortString.matches("[A-Z]")) {
				list.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				list.get(i).setSortLetters("#");
			}
		}

		return list;

	}

	private void searchPerson(String personID) {
		SearchPersonInPushProvider spp = new SearchPersonInPushProvider(
				DeptPsnListActivity.this, mhandler);
		// The search result is sent back to mhandler.
		spp.SendPearchPerson(funInfo, personID, V631BaseActivity.getGpsInfo());

	}

}
