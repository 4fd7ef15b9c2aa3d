/*
 * Every parameter is sent with its key as paramid and the result of toJSONValue as paramvalue.
 * toJSONValue is package-private, so only the network classes call it.
 */
package wa.android.common.network;

/**
 * One parameter of an action: a key with a string value ({@link WAParameterStr}) or a group
 * ({@link WAParameterExt}).
 */
public abstract class WAParameter {

	public String key;

	/** The value as it goes on the wire: a String, a JSONObject or a JSONArray. */
	abstract Object toJSONValue();
}
