/*
 * A key with a plain string value; a null value is sent as the empty string.
 */
package wa.android.common.network;

public class WAParameterStr extends WAParameter {

	public String value;

	public WAParameterStr(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	Object toJSONValue() {
		return value == null ? "" : value;
	}
}
