/*
 * Reads one related-values reply into RelatedValueListVO items along with the body line index it
 * belongs to. MultiBatchRelateValue builds one of these per body line.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The reply to getBatchReferRelatedValues ("batchrelatedvalue"): the related values of each
 * picked refer ({relatedvalue:[RelatedValueListVO]}); in a multi-line reply also the body line
 * index (sectionnumber, from 0).
 */
public class BatchRelatedValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * When the reply gives no line index, line "0", the first body line, is assumed.
	 */
	private String sectionNumber = "0";
	private List<RelatedValueListVO> list = new ArrayList<RelatedValueListVO>();

	public void setAttributes(Map<?, ?> map) {
		// The list is always rebuilt. A null map returns with it empty and sectionNumber
		// unchanged.
		list = new ArrayList<RelatedValueListVO>();
		if (map == null) {
			return;
		}
		String s = MapReader.str(map, "sectionnumber");
		// A missing or empty "sectionnumber" keeps the line index held before.
		if (s != null && s.length() > 0) {
			sectionNumber = s;
		}
		for (Map<?, ?> m : MapReader.maps(map, "relatedvalue")) {
			RelatedValueListVO vo = new RelatedValueListVO();
			vo.setAttributes(m);
			list.add(vo);
		}
	}

	public List<RelatedValueListVO> getList() {
		return list;
	}

	public String getSectionNumber() {
		return sectionNumber;
	}
}
