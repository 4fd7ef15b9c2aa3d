/*
 * Reads the hint text of the person search from the server's searchcondition map.
 */
package wa.android.nc631.message.data;

import java.io.Serializable;
import java.util.Map;

/**
 * What a person search searches in, as the server describes it ({conditiondesc}); shown as the
 * search box's hint.
 */
public class SearchConditionVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String conditiondesc;

	public void setAttributes(Map map) {
		// A null map leaves conditiondesc as it was, which is null on a new object.
		if (map != null) {
			conditiondesc = (String) map.get("conditiondesc");
		}
	}

	public String getConditiondesc() {
		return conditiondesc;
	}

	public void setConditiondesc(String conditiondesc) {
		this.conditiondesc = conditiondesc;
	}
}
