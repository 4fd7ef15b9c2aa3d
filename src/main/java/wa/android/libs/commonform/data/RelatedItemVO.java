/*
 * Reads one related-field rule from a map: which form field to fill, and which path of the picked
 * record supplies its value. Both fields are replaced on every setAttributes call with what
 * MapReader.str returns.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * A field filled when a refer value is picked: the field's item key and the path read from the
 * picked record (e.g. "pk_customer.vmain_tell").
 */
public class RelatedItemVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String relatedItemKey;
	private String relatedPathString;

	/** Reads {itemkey, relatedpath}. */
	public void setAttributes(Map<?, ?> map) {
		relatedItemKey = MapReader.str(map, "itemkey");
		relatedPathString = MapReader.str(map, "relatedpath");
	}

	public String getRelatedItemKey() {
		return relatedItemKey;
	}

	public String getRelatedPathString() {
		return relatedPathString;
	}
}
