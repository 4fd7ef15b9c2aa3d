/*
 * Reads one related path and its value from a reply map through MapReader.str. It is Serializable
 * like the RelatedValueListVO that holds it.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The value found along one related path of a picked refer record.
 */
public class RelatedValueVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String relatedpath;
	private String relatedvalue;

	/** Reads {relatedpath, relatedvalue}. */
	public void setAttributes(Map<?, ?> map) {
		// Both fields are overwritten on every call, so each takes whatever MapReader.str gives
		// for a key that is absent.
		relatedpath = MapReader.str(map, "relatedpath");
		relatedvalue = MapReader.str(map, "relatedvalue");
	}

	public String getRelatedpath() {
		return relatedpath;
	}

	public String getRelatedvalue() {
		return relatedvalue;
	}
}
