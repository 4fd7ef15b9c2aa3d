/*
 * Builds a getReferValues action from the organisation, the refer, a search condition, paging, any
 * extra parameters and a submitfilter group of relate filters, and sends it under a component id.
 * Each reply's "referlist" is wrapped in an ArchiveListVO. send remembers referto, and the public
 * methods set dataKey before sending; onRequested reads both back, so the last request sent
 * decides how every later reply is labelled. Extra parameters pile up over the life of the object.
 */
package wa.android.libs.commonform.dataprovider;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ArchiveListVO;
import wa.android.libs.commonform.data.RelateFomula;

/**
 * Asks for the records a refer field can take ("getReferValues"): one page of the records of a
 * refer ("referto") matching a search condition and the relate filters of the form, or, for
 * materials, all matching materials at once. Replies: 0 {referlist | inventory: ArchiveListVO},
 * 4 {exception}, 5 {flagexception}, -10 on a transport failure (arg1 = code).
 */
public class ReferValuesRequester extends WAVORequester {

	public static final String ACTION = "getReferValues";
	/** Records in one page. */
	public static final int PAGE_SIZE = 25;

	/**
	 * These are instance constants, not static ones, so a screen reads them from the requester
	 * object it made.
	 */
	public final int OK = 0;
	public final int PART_ACTION_FAILED = 4;
	public final int FLAG_PART_ACTION_FAILED = 5;

	private String componentid;
	/** Whether the caller's relate filters are sent. */
	private boolean withFilter;
	private List<RelateFomula> relateFilter;
	/** Extra plain parameters sent with the request (e.g. customerid, subbnstype, pk_value). */
	private Map<String, String> extraParams = new HashMap<String, String>();
	/** The key the records are handed over under. */
	private String dataKey = "referlist";
	private String referto;

	public ReferValuesRequester(BaseActivity context, String componentid, Handler handler, boolean withFilter) {
		super(context, handler, 100);
		// A null or empty component id falls back to WA00053. onRequested looks the reply up under
		// this same id, so the two always match.
		this.componentid = componentid == null || componentid.length() == 0 ? "WA00053" : componentid;
		this.withFilter = withFilter;
	}

	public ReferValuesRequester(BaseActivity context, Handler handler) {
		this(context, "WA00053", handler, false);
	}

	/** The relate filters (key, value, position) the records must match. */
	public void setRelateFilter(List<RelateFomula> relateFilter) {
		this.relateFilter = relateFilter;
	}

	public void addParam(String key, String value) {
		// Null values are dropped. Adding a key again replaces its earlier value, and entries stay
		// for every later request.
		if (value != null) {
			extraParams.put(key, value);
		}
	}

	/** One page of records, starting at line startline (1-based), 25 a page. */
	public void getReferValues(String orgid, String referto, String condition, String startline) {
		// Set again here so the reply goes out as "referlist" even after a material request. With
		// 25 a page, page 2 starts at line "26".
		dataKey = "referlist";
		send(orgid, referto, condition, startline, true);
	}

	/** All the materials matching condition (no paging); handed over as "inventory". */
	public void getMarterialReferValues(String orgid, String referto, String condition) {
		dataKey = "inventory";
		// Starts at "1" with ispaging "N", though count is still sent as 25. The reply is still
		// read from "referlist" and only handed over under "inventory".
		send(orgid, referto, condition, "1", false);
	}

	private void send(String orgid, String referto, String condition, String startline, boolean paging) {
		this.referto = referto;
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(ACTION);
		actionVO.addPar("orgid", orgid == null ? "" : orgid);
		actionVO.addPar("referto", referto == null ? "" : referto);
		actionVO.addPar("condition", condition == null ? "" : condition);
		// startline goes out as given, with no null check, unlike the other parameters.
		actionVO.addPar("startline", startline);
		actionVO.addPar("count", String.valueOf(PAGE_SIZE));
		actionVO.addPar("ispaging", paging ? "Y" : "N");
		for (Map.Entry<String, String> e : extraParams.entrySet()) {
			actionVO.addPar(e.getKey(), e.getValue());
		}
		// The submitfilter group is always sent. It stays empty unless the requester was built
		// withFilter and setRelateFilter gave it a list.
		WAParValueList filters = new WAParValueList();
		if (withFilter && relateFilter != null) {
			for (RelateFomula f : relateFilter) {
				WAParValueVO pvo = new WAParValueVO();
				pvo.addField("rfkey", f.getRfkey());
				pvo.addField("rfvalue", f.getRfvalue());
				// A null position goes out as an empty string; the key and value go as they are.
				pvo.addField("position", f.getPosition() == null ? "" : f.getPosition());
				filters.addItem(pvo);
			}
		}
		actionVO.addPar(WAParameterExt.newWAParameterGroup("submitfilter", filters));
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, componentid, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO vo) {
		sendEachReply(vo.getReqComponentVO(componentid).actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				ArchiveListVO list = new ArchiveListVO();
				// referto from the latest send tells ArchiveListVO which refer the rows belong to.
				list.setAttributes((Map) data.get("referlist"), referto);
				map.put(dataKey, list);
				return OK;
			}
		}, FLAG_PART_ACTION_FAILED, PART_ACTION_FAILED);
	}
}
