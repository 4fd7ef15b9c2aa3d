/*
 * Lets the user pick an organisation and then reloads the function list for it. On create it
 * requests getOrgList from the server under component WA00053 and shows the returned orgs in a
 * list. Tapping a row stores the org id and name, then requests getYYCRMFunList for that org. Both
 * replies come back to onRequested, which dispatches on the action type. The org list fills the
 * adapter, while the function list is stored, flagged as changed in preferences, and the screen
 * closes.
 */
package wa.android.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.utils.R;

import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.common.network.WAResStructVO;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.data.FuncVO;
import wa.android.libs.commonform.util.Constants;

/**
 * 功能:切换机构
 */
public class ChangeOrgActivity  extends BaseActivity implements RequestListener,
			AdapterView.OnItemClickListener{
       
	    private OrgAdapter orgAdapter;
		private ListView list;
	    @Override
              protected void onCreate(Bundle savedInstanceState) {
	        	super.onCreate(savedInstanceState);
                // The progress dialog can't be cancelled, so the user waits for the org list
                // before interacting.
                progress.setMessage(getString(R.string.Loading));
           		progress.setCancelable(false);
	            setContentView(wa.android.yonyoucrm.R.layout.activity_changeorg);
	            initViews();
	            initData();
	        }
        
	        private void initViews() {
	        	TextView view = (TextView) findViewById(wa.android.yonyoucrm.R.id.common_title_crm_title);
				view.setText(wa.android.yonyoucrm.R.string.settings_changeOrg);
				View backBtn = findViewById(wa.android.yonyoucrm.R.id.common_title_crm_bkbtn);
				backBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	            list = (ListView) findViewById(wa.android.yonyoucrm.R.id.list);
	            list.setOnItemClickListener(this);
	        }
			
			private void initData() {
				WAReqActionVO getOrgList = WAReqActionVO.createCommonActionVO("getOrgList");
				WARequestVO requestVO = new WARequestVO(this);
				requestVO.addWAActionVO("WA00053", getOrgList);
				progress.show();
				request(Constants.getServerAddress(this)+ "/servlet/waservlet",requestVO);
			}

			@Override
			public void onRequested(WARequestVO vo) {
				progress.dismiss();
				// Walks every action in the WA00053 component; each is handled in its own try, so
				// a RuntimeException from one malformed reply is logged and the rest still run.
				List<WAReqActionVO> listAction=  vo.getReqComponentVO("WA00053").actionList;
				 for (WAReqActionVO action:listAction) {
					  try{
						  WAResActionVO resVO=action.resActionVO;
						  final String actionType=action.getActiontype();
						  // flag 0 means success; the payload is the first return value of the
						  // first response struct.
						  if (resVO.flag==0) {
							List<WAResStructVO> listStruct= resVO.responseList;
							WAResStructVO structVO=listStruct.get(0);
							Map<String,Map> data=(Map<String, Map>) structVO.returnValue.get(0);
							
						    if (actionType.equals("getOrgList")) {
						    	// Expects data["orglist"]["org"] to be a list of maps carrying
						    	// "id" and "name" keys, which the adapter and onItemClick read.
						    	List<Map<String, String>> listData = (List<Map<String, String>>) data.get("orglist").get("org");
						    	orgAdapter = new OrgAdapter(listData,ChangeOrgActivity.this);
						    	// Posted to the list so setAdapter runs on the view's UI thread.
						    	list.post(new Runnable() {
									@Override
									public void run() {
										list.setAdapter(orgAdapter);
									}
								});
							}
						    else if (actionType.equals("getYYCRMFunList")) {
						    	FuncVO.resFunList(data,ChangeOrgActivity.this);
								// Written before finish, so the change flag is already stored when
								// this screen closes.
								PreferencesUtil.writePreference(this, "sp_key_listchanged", "1");
		                    	finish();
							}
						}else{
							if(resVO.desc!=null){
								toastMsg(resVO.desc);
							}
						}
					}catch(RuntimeException e){
						e.printStackTrace();
					}
				 }
			}
			@Override
			public void onRequestFailed(int failedCode) {
				// Only the dialog is hidden; no message is shown and the list stays as it was.
				progress.hide();
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> item = orgAdapter.getItem(position);
				String orgId = item.get("id");
				String orgName = item.get("name");
				// The selection is saved before the request, so the new org stays stored even if
				// loading its functions fails; the adapter's check mark also follows this stored
				// id.
				Constants.setOrgId(this, orgId);
				Constants.setOrgName(this, orgName);
				WAReqActionVO getFunList = WAReqActionVO.createCommonActionVO("getYYCRMFunList");
				getFunList.addPar("orgid", orgId);
				// Sends the stored function version alongside the org id, a fixed size of "1" and
				// the platform name.
				getFunList.addPar("versionnum",FuncVO.getFuncVersion(this));
				getFunList.addPar("size", "1");
				getFunList.addPar("mobiletype", "Android");
				WARequestVO requestVO = new WARequestVO(this);
				requestVO.addWAActionVO("WA00053", getFunList);
				showProgress(getString(com.chad.library.R.string.loading));
				request(Constants.getServerAddress(this)+ "/servlet/waservlet", requestVO);
			}
			
			private static class OrgAdapter extends BaseAdapter {
				List<Map<String, String>> data;
				Context context;
				public OrgAdapter(List<Map<String, String>> data,Context context) {
					this.data = data;
					this.context = context;
				}

				@Override
				public int getCount() {
					return data.size();
				}

				@Override
				public Map<String, String> getItem(int position) {
					return data.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}
			
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					
					Holder holder = null;
					
					if (convertView == null) {
						convertView = LayoutInflater.from(context).inflate(wa.android.yonyoucrm.R.layout.layout_changeorg_item, null);
						holder = new Holder();
						holder.check = (ImageView) convertView.findViewById(wa.android.yonyoucrm.R.id.item_selected);
						holder.name = (TextView) convertView.findViewById(wa.android.yonyoucrm.R.id.item_text);
						holder.top = convertView.findViewById(wa.android.yonyoucrm.R.id.topLine);
						holder.bottom = convertView.findViewById(wa.android.yonyoucrm.R.id.bottomLine);
						convertView.setBackgroundResource(R.drawable.common_row_mid_bg);
						convertView.setTag(holder);
					}
					else {
						holder = (Holder) convertView.getTag();
					}
					Map<String, String> map = data.get(position);
					String idS = map.get("id");
					String orgName = map.get("name");
					// The check mark shows only on the row whose id equals the stored org id.
					if (Constants.getOrgId(context).equals(idS)) {
						holder.check.setVisibility(View.VISIBLE);
					}
					else {
						holder.check.setVisibility(View.INVISIBLE);
					}
					// Top and bottom lines are only ever turned on. This relies on getItemViewType
					// giving the first and last rows their own types, so a recycled middle row
					// never carries a visible line. A one-item list is type 1 and shows both
					// lines.
					if (position == 0) {
						holder.top.setVisibility(View.VISIBLE);
					}
					if (position == getCount() - 1) {
						holder.bottom.setVisibility(View.VISIBLE);
					}
					holder.name.setText(orgName);
					return convertView;
				}
				
				private static class Holder {
					ImageView check;
					TextView name;
					View top, bottom;
				}
				
				/**
				 * Must cover every value getItemViewType returns, 0 to 2.
				 */
				@Override
				public int getViewTypeCount() {
					return 3;
				}
				@Override
				public int getItemViewType(int position) {
					if (position == 0) {
						return 1;
					}
					else if(position == getCount() - 1){
						return 2;
					}
					return 0;
				}
			}
}
