/*
 * Checks the base-42 encoding of 32 hex digits and the generated ids: each of the 8 four-digit
 * groups yields 3 digits, 24 in all.
 */
package com.pelrofen.BCR_Service_SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UUIDTest {

    @Test
    public void encodesEachFourHexDigitsAsThreeBase42DigitsLowFirst() {
        // "0001" is read with its byte pairs swapped: 0x0100 = 256 = 0*1764 + 6*42 + 4.
        String id = UUID.base42_encode("00010000000000000000000000000000");
        assertEquals("460" + "000".repeat(7), id);
        // ffff reads the same with its bytes swapped: 65535 = 37*1764 + 6*42 + 15, so its digits
        // are 15, 6 and 37, low first.
        assertEquals("F6g", UUID.base42_encode("ffff" + "0".repeat(28)).substring(0, 3));
    }

    @Test
    public void generatesDistinctIdsOf24DigitsAndNullForNoSize() {
        String[] ids = UUID.gen(3);
        assertEquals(3, ids.length);
        for (String id : ids) {
            assertTrue(id, id.matches("[0-9A-HJ-NP-Yabd-hrty]{24}"));
        }
        assertNotEquals(ids[0], ids[1]);
        assertEquals(24, UUID.gen().length());
        // A count of 0 yields null rather than an empty array.
        assertNull(UUID.gen(0));
    }
}
