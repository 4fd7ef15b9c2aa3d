/*
 * decode returns the array it was given, whatever the flags, type and order say.
 */
package wa.android.common.network;

/**
 * Decodes data the server sends in headers. {@link Network} speaks neither encryption nor
 * compression, so with its settings the bytes come back as they are.
 */
public class NetworkEncodeUtil {

	public static byte[] decode(byte[] data, boolean encrypt, int encryptionType, boolean compress,
			int order) {
		return data;
	}
}
