/*
 * Keeps one value, attsize, from the login map of the login reply.
 */
package wa.android.wamodulecrm;

import java.util.Map;

/**
 * The "login" map of the login reply, as far as the CRM module reads it.
 */
public class LoginVO {

	private String attsize;

	public void setAttributes(Map attributes) {
		// The value is cast to String, so attsize must arrive as a string or be absent, which
		// leaves it null.
		attsize = (String) attributes.get("attsize");
	}

	public String getAttsize() {
		return attsize;
	}
}
