/*
 * Pages through a refer list using an action and a reply key that subclasses can override. It
 * flattens the reply into id–name ArchiveVO rows stored under "referlist". The success what is
 * fixed for each instance, so several requesters can share one handler and still be told apart.
 */
package wa.android.crm.commonform.dataprovider;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.constants.CommonServers;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.dataprovider.WAVORequester;

/**
 * One page of an inventory refer (materials; a subclass names another action and list key, e.g.
 * the inventory classes). Messages: the what given at construction with {"referlist":
 * List&lt;ArchiveVO&gt;}; 5 "flagexception"; 4 "exception"; -10 transport failure (arg1 = code).
 */
public class ReferInventoryRequester extends WAVORequester {

	private static final String COMPONENT = "WA00053";

	/**
	 * Returned by the reply reader as the success message code.
	 */
	private final int what;

	public ReferInventoryRequester(BaseActivity context, Handler handler, int what) {
		super(context, handler, 100);
		this.what = what;
	}

	/** The action sent. */
	protected String getDefedActionType() {
		return "getReferInventoryValues";
	}

	/** The key of the reply that holds the rows. */
	protected String getDefedKeyOfDataList() {
		return "inventory";
	}

	/** Rows of the org matching condition, count rows from startline (1-based). */
	public void getReferValues(String orgid, String condition, String startline, String count) {
		WAReqActionVO actionVO = WAReqActionVO.createCommonActionVO(getDefedActionType());
		actionVO.addPar("orgid", orgid == null ? "" : orgid);
		actionVO.addPar("condition", condition == null ? "" : condition);
		// Missing paging arguments default to the first page of 25 rows.
		actionVO.addPar("startline", startline == null ? "1" : startline);
		actionVO.addPar("count", count == null ? "25" : count);
		request(CommonServers.getServerAddress(context) + CommonServers.SERVER_SERVLET_WA, COMPONENT, actionVO, this);
	}

	@Override
	public void onRequested(WARequestVO requestVO) {
		sendEachReply(requestVO.getReqComponentVO(COMPONENT).actionList, new ReplyReader() {
			@Override
			public int read(Map<?, ?> data, Map<String, Object> map) {
				// getDefedKeyOfDataList is called at reply time, so a subclass's key is used. A
				// null data map gives an empty list rather than an error.
				map.put("referlist", rows(data == null ? null : data.get(getDefedKeyOfDataList())));
				return what;
			}
		});
	}

	/** The rows {id, name} of a list, or of the first list inside a map. */
	private static List<ArchiveVO> rows(Object value) {
		// The rows may arrive as a list or wrapped in a map. For a map, the first list among its
		// values in iteration order is taken: {inventory: {row: [...]}} yields the row list.
		if (value instanceof Map) {
			for (Object inner : ((Map<?, ?>) value).values()) {
				if (inner instanceof List) {
					value = inner;
					break;
				}
			}
		}
		List<ArchiveVO> list = new ArrayList<ArchiveVO>();
		if (value instanceof List) {
			for (Object row : (List<?>) value) {
				// Entries that are not maps are skipped. A missing id or name becomes "" instead
				// of the text "null" that String.valueOf would give.
				if (row instanceof Map) {
					Map<?, ?> m = (Map<?, ?>) row;
					ArchiveVO vo = new ArchiveVO();
					vo.setId(m.get("id") == null ? "" : String.valueOf(m.get("id")));
					vo.setName(m.get("name") == null ? "" : String.valueOf(m.get("name")));
					list.add(vo);
				}
			}
		}
		return list;
	}
}
