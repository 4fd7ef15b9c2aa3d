/*
 * Produces compact random identifiers. A random java.util.UUID is reduced to 32 hex characters,
 * and base42_encode packs each group of four into a 16-bit value written as three characters from
 * DIGITS, giving 24 characters. gen returns one id, gen(int) returns an array of them, and main
 * prints four.
 */
package com.pelrofen.BCR_Service_SDK;

public final class UUID {

    static byte[] DIGITS =
            {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F',       'H', 'J', 'K', 'L',
                'M', 'N',      'P', 'Q', 'R', 'S', 'T', 'U', 'V',
                'W', 'X', 'Y', 'a',           'b',      'd', 'e', 'f',
                'g', 'h',      'r',      't',      'y'
            };

	public static void main(String[] args) {
		for (int i = 0; i < 4; ++i) {
			System.out.println(gen());
		}
	}
	
    public static String gen() {
        String uuid = java.util.UUID.randomUUID().toString().replace("-", "");
        return base42_encode(uuid);
    }
    
    public static String[] gen(int size) {
        if (size < 1) {
            // A size below one gives null, not an empty array.
            return null;
        }
        
        String[] uids = new String[size];
        
        for (int i = 0; i < size; ++i) {
            String uuid = java.util.UUID.randomUUID().toString().replace("-", "");
            uids[i] = base42_encode(uuid);
        }
        
        return uids;
    }
    
    static String base42_encode(String src) {
        int t, p;
        byte[] dst;
        byte[] buf = src.getBytes();
        int K = buf.length / 2;             // 16 to 8    
        int M = K / 2;                      // 8 to 4
        dst = new byte[12 * 2];
        p = 0;
        for (int i = 0; i < M; i++) {
            // The second pair of hex digits forms the high byte, so the input characters "1234"
            // give 0x3412 = 13330.
            t = (hexByte(buf[p++]) << 4) | 
                (hexByte(buf[p++])) |
                (hexByte(buf[p++]) << 12) | 
                (hexByte(buf[p++]) << 8);
            // Digits are stored least significant first: 13330 = 7*1764 + 23*42 + 16, so slots 0,
            // 1 and 2 receive 'H', 'Q' and '7'. The maximum, 65535, stays below 42^3.
            dst[i * 3 + 2] = DIGITS[t / (42 * 42)];
            t = t % (42 * 42);
            dst[i * 3 + 1] = DIGITS[t / (42)];
            dst[i * 3 + 0] = DIGITS[t % (42)];
        }
        if (M * 2 < K) {
            t = (hexByte(buf[p++]) << 12)|
                (hexByte(buf[p++]) << 8) |
                (hexByte(buf[p++]) << 4) |
                hexByte(buf[p++]);
            dst[M] = DIGITS[t % (42)];
            if (t >= 42) {
                dst[M + 1] = DIGITS[t / (42)];
            }
        }
        StringBuffer b = new StringBuffer(12 * 2);
        for (int i = 0; i < 12 * 2; ++i) {
            b.append((char)(dst[i]));
        }
        
        return b.toString();
    }
    
    public static byte hexByte(byte b) {
        byte v = 0;
        // Decimal digits map to 0-9, and letters of either case map to 10 and up, so 'a' and 'A'
        // both give 10. No check rejects other characters.
        if (b < 'A') {
            v = (byte)(b - '0');
        } else if (b < 'a') {
            v = (byte)(b - 'A' + 10);
        } else {
            v = (byte)(b - 'a' + 10);
        }
        return v;
    }
}
