package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The related values of one picked refer field: its item key and a value per related path.
 */
public class RelatedValueListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemkey;
	private List<RelatedValueVO> relatedvaluelist = new ArrayList<RelatedValueVO>();

	/** Reads {itemkey, relatedvaluelist:[{relatedpath, relatedvalue}]}. */
	public void setAttributes(Map<?, ?> map) {
		itemkey = ComputeVO.str(map, "itemkey");
		relatedvaluelist = new ArrayList<RelatedValueVO>();
		for (Object o : asList(map.get("relatedvaluelist"))) {
			if (o instanceof Map) {
				RelatedValueVO vo = new RelatedValueVO();
				vo.setAttributes((Map<?, ?>) o);
				relatedvaluelist.add(vo);
			}
		}
	}

	/** A reply list, or an empty one when it is absent. */
	static List<?> asList(Object v) {
		return v instanceof List ? (List<?>) v : new ArrayList<Object>();
	}

	public String getItemkey() {
		return itemkey;
	}

	public List<RelatedValueVO> getRelatedvaluelist() {
		return relatedvaluelist;
	}
}
