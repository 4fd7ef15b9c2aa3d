/*
 * Wraps android.util.Base64. Decoding uses DEFAULT, which also accepts line breaks in the input,
 * and encoding uses NO_WRAP, which puts none in the output.
 */
package wa.android.common.utils;

/**
 * Base64 as the server and the local stores use it (standard alphabet, padded).
 */
public class Base64 {

	public static byte[] decodeBase64(String text) {
		// Invalid Base64 input makes android.util.Base64 throw IllegalArgumentException.
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

	public static byte[] decodeBase64(byte[] text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}

	public static byte[] encodeBase64(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
