/*
 * Reads a multi-line related-values reply: each "batch" entry becomes a BatchRelatedValue carrying
 * its own line index.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The reply to a multi-line related-values request ("multibatchrelatedvalue"): one
 * BatchRelatedValue per body line ({batch:[{sectionnumber, relatedvalue:[…]}]}).
 */
public class MultiBatchRelateValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BatchRelatedValue> batchlist = new ArrayList<BatchRelatedValue>();

	public void setAttributes(Map<?, ?> map) {
		// Each call rebuilds the list, and a null map leaves it empty.
		batchlist = new ArrayList<BatchRelatedValue>();
		if (map == null) {
			return;
		}
		for (Map<?, ?> m : MapReader.maps(map, "batch")) {
			// Each batch reads its own line index and values, in reply order.
			BatchRelatedValue vo = new BatchRelatedValue();
			vo.setAttributes(m);
			batchlist.add(vo);
		}
	}

	public List<BatchRelatedValue> getBatchlist() {
		return batchlist;
	}
}
