/*
 * Holds the rows of one body section of a read-only form.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.List;

/**
 * One body section of a read-only form: its lines, each a row with child rows.
 */
public class Body implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<RowVO> body;

	public List<RowVO> getBody() {
		return body;
	}

	public void setBody(List<RowVO> body) {
		this.body = body;
	}
}
