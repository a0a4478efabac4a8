/*
 * Checks that Utils writes ints and longs big-endian, most significant byte first, and that
 * byteArrayToInt reverses intToByteArray for values that include zero, a negative number and both
 * int limits.
 */
package com.zentelio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void frameBytesAreBigEndianAndMirror() {
		assertArrayEquals(new byte[] { 0, 0, 0, 101 }, Utils.intToByteArray(101));
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 2, 3, 4, 5 },
				Utils.longToByteArray(0x0102030405L));
		for (int v : new int[] { 0, 1, 201, 65536 + 7, -4, Integer.MAX_VALUE, Integer.MIN_VALUE }) {
			assertEquals(v, Utils.byteArrayToInt(Utils.intToByteArray(v)));
		}
	}
}
