/*
 * Holds a key and an untyped group, built through newWAParameterGroup, and converts the group with
 * WAParValueVO.toJSONValue when the action is serialized. A list of JSONObjects, as
 * WAReqActionVO.addPar passes, becomes a JSON array of those same objects.
 */
package wa.android.common.network;

/**
 * A parameter whose value is a group: a {@link WAParValueVO} (named fields) or a
 * {@link WAParValueList} (a list of items).
 */
public class WAParameterExt extends WAParameter {

	private Object group;

	public static WAParameterExt newWAParameterGroup(String key, Object group) {
		WAParameterExt ext = new WAParameterExt();
		ext.key = key;
		ext.group = group;
		return ext;
	}

	@Override
	Object toJSONValue() {
		return WAParValueVO.toJSONValue(group);
	}
}
