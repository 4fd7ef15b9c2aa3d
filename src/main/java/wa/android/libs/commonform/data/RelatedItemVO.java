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
		relatedItemKey = MapReader.str(map, "itemkey", "relateditemkey");
		relatedPathString = MapReader.str(map, "relatedpath", "path");
	}

	public String getRelatedItemKey() {
		return relatedItemKey;
	}

	public void setRelatedItemKey(String relatedItemKey) {
		this.relatedItemKey = relatedItemKey;
	}

	public String getRelatedPathString() {
		return relatedPathString;
	}

	public void setRelatedPathString(String relatedPathString) {
		this.relatedPathString = relatedPathString;
	}

	/** Same as getRelatedItemKey (the filled field's key). */
	public String getItemkey() {
		return relatedItemKey;
	}

	/** Not used by related items: they carry no value of their own. */
	public String getItemvalue() {
		return null;
	}

	/** Related items fill the picked field's own group. */
	public String getPosition() {
		return null;
	}
}
