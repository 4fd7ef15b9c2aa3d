/*
 * Carries one form group between screens. data is the stored map of values. When a ValueSource is
 * tied, getData first pulls the view's current values into data, so readers see edits not yet
 * written back. Serialization calls getData before writing, so a copy sent to another screen
 * carries those edits. The source is transient, so a deserialized copy starts untied.
 */
package wa.android.libs.commonform.data;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One group of a form as data: its elements and its values (item key → the field's value map),
 * so a group can be shown again on another screen (the body-line pages). While a group view shows
 * it, the values are read from that view.
 */
public class BodyLineVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** What shows a line and can tell its current values. */
	public interface ValueSource {
		Map<String, Object> currentValues();
	}

	private String groupname;
	private List<ElementDataVO> elements = new ArrayList<ElementDataVO>();
	private Map<String, Object> data = new HashMap<String, Object>();
	/**
	 * Not serialized: a copy holds only the values captured at write time.
	 */
	private transient ValueSource source;

	public BodyLineVO(String groupname, List<ElementDataVO> elements) {
		this.groupname = groupname;
		this.elements = elements == null ? new ArrayList<ElementDataVO>() : elements;
	}

	/** Takes these values (item key → value map) as the line's own. */
	@SuppressWarnings("unchecked")
	public void setData(Map<?, ?> map) {
		// The line gets its own new map, so later changes to the caller's map do not reach it; the
		// value maps inside are shared, and the keys are assumed to be Strings without any check.
		data = new HashMap<String, Object>();
		if (map != null) {
			data.putAll((Map<String, Object>) map);
		}
	}

	/** The line's values: the showing view's current ones when a view shows it. */
	public Map<String, Object> getData() {
		if (source != null) {
			Map<String, Object> now = source.currentValues();
			// When the source returns null, the last stored values are kept.
			if (now != null) {
				// The source's map is stored as it is, not copied.
				data = now;
			}
		}
		return data;
	}

	/** Ties the line to the view showing it (null unties). */
	public void setValueSource(ValueSource source) {
		this.source = source;
	}

	public List<ElementDataVO> getElements() {
		return elements;
	}

	public String getGroupname() {
		return groupname;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Refreshes data from the view before the default write, so the stream carries the current
		// values.
		getData();
		out.defaultWriteObject();
	}
}
