/*
 * Checks ByteUtils under Robolectric. It covers little-endian short and int encoding and their
 * round trips, hex text in both directions, and the helpers that join arrays, copy into an array
 * and fill one from a string.
 */
package com.fenvilin.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ByteUtilsTest {

    @Test
    public void shortAndIntRoundTripAsLittleEndian() {
        // The low byte comes first: 0x1234 encodes as {0x34, 0x12}, and 0x12345678 starts with
        // 0x78.
        assertArrayEquals(new byte[]{0x34, 0x12}, ByteUtils.shortToBytes((short) 0x1234));
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, ByteUtils.intToBytes(0x12345678));
        // -2 and the minimum values set the sign bit, and 0x7f80 and 0x80ff7f01 mix bytes with and
        // without the top bit, so each round trip passes through bytes that are negative as Java
        // bytes.
        for (short s : new short[]{-2, Short.MIN_VALUE, 0x7f80}) {
            assertEquals(s, ByteUtils.bytesToShort(ByteUtils.shortToBytes(s)));
        }
        for (int i : new int[]{-2, Integer.MIN_VALUE, 0x80ff7f01}) {
            assertEquals(i, ByteUtils.bytesToInt(ByteUtils.intToBytes(i)));
        }
    }

    @Test
    public void hexAndArrayHelpers() {
        byte[] bytes = {0, -1, 127, -128, 0x1a};
        // Each byte gives two upper-case digits: -1 gives FF and -128 gives 80.
        assertEquals("00FF7F801A", ByteUtils.bytesToHexString(bytes));
        assertArrayEquals(bytes, ByteUtils.hexStringToBytes("00ff7F801a"));
        // Parsing accepts any letter case, but an empty string gives null, not an empty array.
        assertNull(ByteUtils.hexStringToBytes(""));

        assertArrayEquals(new byte[]{1, 2, 3}, ByteUtils.concatBytes(new byte[]{1}, new byte[]{2, 3}));
        // Null pieces are skipped, so three arrays join in order into four bytes.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteUtils.concatAll(new byte[]{1}, null, new byte[]{2, 3}, null, new byte[]{4}));

        byte[] dest = new byte[4];
        // The destination itself is returned, filled from index 0; bytes past the source stay 0.
        assertSame(dest, ByteUtils.copyBytes(dest, new byte[]{9, 8}));
        assertArrayEquals(new byte[]{9, 8, 0, 0}, dest);
        // The characters go in from index 0 and the third byte keeps its 0.
        assertArrayEquals(new byte[]{'I', 'D', 0}, ByteUtils.fillBytesFromString(new byte[3], "ID"));
    }
}
