/*
 * Checks the conversion between byte arrays and upper-case hex text, and the round trip back to
 * bytes.
 */
package com.bribenex.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bribenex.util.DataUtils;

import org.junit.Test;

/** Tag ids and payloads are compared as hex text across the NFC screens. */
public class DataUtilsTest {

    @Test
    public void hexIsUpperCaseAndRoundTrips() {
        byte[] id = {4, (byte) 0xA1, (byte) 0xFF, 0x0B};
        assertEquals("04A1FF0B", DataUtils.byteHexStr(id));
        // The second argument limits the output to the first two bytes, 04 and A1.
        assertEquals("04A1", DataUtils.bytesToHexString(id, 2));
        // Lower-case input parses to the same bytes that the upper-case output came from.
        assertArrayEquals(id, DataUtils.hexStringToBytes("04a1ff0b"));
        assertArrayEquals("an odd last digit is dropped", new byte[]{0x12}, DataUtils.hexStringToBytes("123"));
    }
}
