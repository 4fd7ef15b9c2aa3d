/*
 * Replays a request that was cached in local storage. It reads the stored JSON body from the file
 * path given in the intent and sends it to the WA servlet under component "WA00053", then closes
 * once the server answers or the call fails. On success the matching DataItem, also taken from the
 * intent, is deleted from local storage so the cached request is not sent again. On a server error
 * or a network failure the item stays stored and only a toast is shown.
 */
package wa.android.crm.agentorder.cache;

import android.os.Bundle;

import java.io.File;
import java.util.List;

import wa.android.common.App;
import wa.android.common.activity.BaseActivity;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.constants.CommonServers;
import wa.android.localstorage.DataItem;
import wa.android.localstorage.LocalStorageUtil;
import wa.android.salesorder.R;

public class CacheRequestActivity extends BaseActivity {

	/**
	 * The cached entry from the intent, kept as a field so the success callback can delete it
	 * after the response arrives.
	 */
	DataItem dataItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String filepath = getIntent().getStringExtra(
				LocalStorageUtil.INTENT_PARMAS);
		dataItem = (DataItem) getIntent().getSerializableExtra(
				LocalStorageUtil.INTENT_PARMAS_CALLBACKDATA);

		// The listener is built before the request is sent so the network layer has it to call
		// back on either outcome.
		WARequestVO paswdreqVO = new WARequestVO(new RequestListener() {

			@Override
			public void onRequested(WARequestVO parser) {
				hideProgress();

				// 处理业务返回数据
				List<WAReqActionVO> listAction = parser
						.getReqComponentVO("WA00053").actionList;
				for (WAReqActionVO aVO : listAction) {
					WAResActionVO resVO = aVO.resActionVO;

					// A flag of 0 means the server accepted the request; any other value keeps the
					// cached data and shows the server's desc text instead.
					if (resVO.flag == 0) {
						toastMsg(getString(R.string.requestSuccess));

						// 缓冲区删除数据
						LocalStorageUtil.deleteVO(CacheRequestActivity.this,
								dataItem);

						finish();

					} else {
						String errorDesc = resVO.desc;
						toastMsg(errorDesc);
						finish();
					}
				}
			}

			@Override
			public void onRequestFailed(int reason) {
				hideProgress();
				toastMsg(getString(R.string.net_error));
				finish();
			}
		});

		// The progress indicator is shown before the file is read and the request is sent; both
		// callbacks hide it again.
		showProgress();

		// The file's text is sent as the request body exactly as read.
		String json = (String) LocalStorageUtil.ReadTxtFile(this, new File(
				filepath));

		final App app = (App) getApplication();
		app.getNetworkInstance().request(
				CommonServers.getServerAddress(this)
						+ CommonServers.SERVER_SERVLET_WA, json, paswdreqVO,
				"WA00053");

	}

}
