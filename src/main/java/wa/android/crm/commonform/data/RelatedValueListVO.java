/*
 * Parses one refer field's related values from a reply map, keyed by that field's item key. It
 * builds one RelatedValueVO for each map in the "relatedvaluelist" array.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The related values of one picked refer field: its item key and a value per related path.
 */
public class RelatedValueListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemkey;
	private List<RelatedValueVO> relatedvaluelist = new ArrayList<RelatedValueVO>();

	/** Reads {itemkey, relatedvaluelist:[{relatedpath, relatedvalue}]}. */
	public void setAttributes(Map<?, ?> map) {
		itemkey = MapReader.str(map, "itemkey");
		// The list is replaced, not appended to, so calling setAttributes a second time keeps only
		// the values from the second map.
		relatedvaluelist = new ArrayList<RelatedValueVO>();
		for (Map<?, ?> m : MapReader.maps(map, "relatedvaluelist")) {
			RelatedValueVO vo = new RelatedValueVO();
			vo.setAttributes(m);
			relatedvaluelist.add(vo);
		}
	}

	public String getItemkey() {
		return itemkey;
	}

	public List<RelatedValueVO> getRelatedvaluelist() {
		return relatedvaluelist;
	}
}
