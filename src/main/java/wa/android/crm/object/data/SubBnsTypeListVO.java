/*
 * Parses a reply's sub business types into SubBnsTypeVO entries, in reply order, for the picker
 * shown before a new form.
 */
package wa.android.crm.object.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The sub business types of a reply's "subbnstypelist": {"subbnstype": [{id, name}, ...]}.
 */
public class SubBnsTypeListVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<SubBnsTypeVO> list = new ArrayList<SubBnsTypeVO>();

	public List<SubBnsTypeVO> getList() {
		return list;
	}

	/** A null map leaves the list empty. */
	@SuppressWarnings("rawtypes")
	public void setAttributes(Map map) {
		// The list is replaced on every call, so it never mixes types from two replies.
		list = new ArrayList<SubBnsTypeVO>();
		for (Map m : MapReader.maps(map, "subbnstype")) {
			SubBnsTypeVO vo = new SubBnsTypeVO();
			vo.setAttributes(m);
			list.add(vo);
		}
	}
}
