package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reply to a multi-line related-values request ("multibatchrelatedvalue"): one
 * BatchRelatedValue per body line ({batch:[{sectionnumber, relatedvalue:[…]}]}).
 */
public class MultiBatchRelateValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BatchRelatedValue> batchlist = new ArrayList<BatchRelatedValue>();

	public void setAttributes(Map<?, ?> map) {
		batchlist = new ArrayList<BatchRelatedValue>();
		if (map == null) {
			return;
		}
		for (Object o : RelatedValueListVO.asList(map.get("batch"))) {
			if (o instanceof Map) {
				BatchRelatedValue vo = new BatchRelatedValue();
				vo.setAttributes((Map<?, ?>) o);
				batchlist.add(vo);
			}
		}
	}

	public List<BatchRelatedValue> getBatchlist() {
		return batchlist;
	}
}
