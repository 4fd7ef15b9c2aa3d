/*
 * Reads a template's body group: its ids, its element list through
 * ElementGroupVO4Header.readElements, and the record's existing lines as plain maps.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The body (child document) of a form template: the child document id, caption, the elements of
 * one body line, and the lines the record already has (each a map item key → value, a refer or
 * enum value as {value, pk}).
 */
public class ElementGroupVO4Body implements Serializable {

	private static final long serialVersionUID = 1L;

	private String childdocid;
	private String groupname;
	private List<ElementDataVO> elements = new ArrayList<ElementDataVO>();
	private List<Map<String, Object>> bodyLines = new ArrayList<Map<String, Object>>();

	/** Reads {childdocid, groupname, element:[ElementDataVO], bodyline:[{itemkey: value | {value, pk}}]}. */
	public void setAttributes(Map<?, ?> map) {
		childdocid = MapReader.str(map, "childdocid");
		groupname = MapReader.str(map, "groupname");
		elements = ElementGroupVO4Header.readElements(map);
		// Each call starts a new list, and no "bodyline" key gives no lines.
		bodyLines = new ArrayList<Map<String, Object>>();
		for (Map<?, ?> line : MapReader.maps(map, "bodyline")) {
			Map<String, Object> values = new HashMap<String, Object>();
			for (Map.Entry<?, ?> e : line.entrySet()) {
				// Keys become strings through String.valueOf. Map values, which are refer or enum
				// values, are copied into a new HashMap so the form can change a line's values
				// without touching the reply map. Other values, lists included, are kept as given.
				values.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? new HashMap<Object, Object>((Map<?, ?>) e.getValue()) : e.getValue());
			}
			bodyLines.add(values);
		}
	}

	public String getChilddocid() {
		return childdocid;
	}

	public String getGroupname() {
		return groupname;
	}

	public List<ElementDataVO> getElements() {
		return elements;
	}

	/** The record's existing lines (empty for a new record). */
	public List<Map<String, Object>> getBodyLines() {
		return bodyLines;
	}
}
