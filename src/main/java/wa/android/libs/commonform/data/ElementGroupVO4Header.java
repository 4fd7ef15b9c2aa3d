/*
 * Reads a header group's caption and its elements from a reply map.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One header group of a form template: its id, caption and elements.
 */
public class ElementGroupVO4Header implements Serializable {

	private static final long serialVersionUID = 1L;

	private String groupname;
	private List<ElementDataVO> elements = new ArrayList<ElementDataVO>();

	/** Reads {groupname, element:[ElementDataVO]}. */
	public void setAttributes(Map<?, ?> map) {
		groupname = MapReader.str(map, "groupname");
		elements = readElements(map);
	}

	/**
	 * Shared with the body group. Builds one ElementDataVO per map under "element", in reply
	 * order, and skips entries that are not maps. An absent key or an empty string gives an empty
	 * list.
	 */
	static List<ElementDataVO> readElements(Map<?, ?> map) {
		List<ElementDataVO> list = new ArrayList<ElementDataVO>();
		for (Map<?, ?> m : MapReader.maps(map, "element")) {
			ElementDataVO vo = new ElementDataVO();
			vo.setAttributes(m);
			list.add(vo);
		}
		return list;
	}

	public String getGroupname() {
		return groupname;
	}

	public List<ElementDataVO> getElements() {
		return elements;
	}
}
