/*
 * Converts between Java integers and little-endian byte arrays, joins and fills arrays, and
 * converts bytes to uppercase hex and back. Low byte comes first: intToBytes(0x12345678) yields 78
 * 56 34 12, which bytesToInt turns back into the same int.
 */
package com.fenvilin.library.utils;

public class ByteUtils {
	public static short bytesToShort(byte[] bytes) {
		// Masking with 0xff undoes sign extension, so {0x34, (byte)0x92} gives 0x9234, then short
		// -28108. The shift binds tighter than &, so the mask applies to the shifted value.
		int value = bytes[0] & 0xff;
		value |= bytes[1] << 8 & 0xff00;
		return (short) value;
	}

	public static int bytesToInt(byte[] bytes) {
		int value = bytes[0] & 0xff;
		value |= bytes[1] << 8 & 0xff00;
		value |= bytes[2] << 16 & 0xff0000;
		// This mask keeps the sign bit, so {0, 0, 0, 0x80} gives Integer.MIN_VALUE.
		value |= bytes[3] << 24 & 0xff000000;
		return value;
	}

	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value & 0xff);
		bytes[1] = (byte) ((value & 0xff00) >> 8);
		bytes[2] = (byte) ((value & 0xff0000) >> 16);
		// The >> sign-extends the masked value, but the byte cast keeps only its low 8 bits, so
		// the result is still correct.
		bytes[3] = (byte) ((value & 0xff000000) >> 24);
		return bytes;
	}

	//当前时间的字节序列(自1970/1/1 00:00:00起到现在的秒)
	public static byte[] currentTimeBytes() {
		// Seconds since the epoch, truncated to int before the little-endian encoding.
		return intToBytes((int) (System.currentTimeMillis() / 1000));
	}


	public static byte[] shortToBytes(short value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (value & 0xff);
		bytes[1] = (byte) ((value & 0xff00) >> 8);
		return bytes;
	}

	/**
	 * dest must be at least from.length long. It is filled in place and returned; bytes after
	 * from.length stay untouched.
	 */
	public static byte[] copyBytes(byte[] dest, byte[] from) {
		for (int i = 0; i < from.length; i++) {
			dest[i] = from[i];
		}
		return dest;
	}

	public static byte[] fillBytesFromString(byte[] dest, String from) {
		for (int i = 0; i < from.length(); i++) {
			// Each char keeps only its low 8 bits, so only ASCII text maps one-to-one.
			dest[i] = (byte) from.charAt(i);
		}
		return dest;
	}

	public static byte[] concatBytes(byte[] bytes1, byte[] bytes2) {
		byte[] result = new byte[bytes1.length + bytes2.length];
		System.arraycopy(bytes1, 0, result, 0, bytes1.length);
		System.arraycopy(bytes2, 0, result, bytes1.length, bytes2.length);
		return result;
	}

	/**
	 * Null entries in rest are skipped for both length and copy; first must not be null.
	 */
	public static byte[] concatAll(byte[] first, byte[]... rest) {
		int totalLength = first.length;
		for (int i = 0; i < rest.length; i++) {
			if (rest[i] != null) {
				totalLength += rest[i].length;
			}
		}
		byte[] result = new byte[totalLength];
		System.arraycopy(first, 0, result, 0, first.length);
		int offset = first.length;
		for (int i = 0; i < rest.length; i++) {
			if (rest[i] != null) {
				System.arraycopy(rest[i], 0, result, offset,
						rest[i].length);
				offset += rest[i].length;
			}
		}
		return result;
	}

	public static String bytesToHexString(byte[] input) {
		String res = "";
		for (int i = 0; i < input.length; i++) {
			// Each byte becomes two uppercase digits; a negative byte is shown unsigned, so -1
			// gives "FF".
			res = res + String.format("%02X", input[i]);
		}
		return res;
	}

	public static byte[] hexStringToBytes(String input) {
		byte[] result = null;
		if (null == input || input.equals("")) {
			return result;
		} else {
			input = input.toUpperCase();
		}
		// An odd-length input drops its last character; null or empty input returns null.
		// Lowercase is accepted because of the toUpperCase above.
		int length = (input.length() / 2);
		result = new byte[length];
		char[] inputArray = input.toCharArray();
		for (int i = 0; i < length; i++) {
			result[i] = (byte) ((hexCharToNibble(inputArray[i * 2]) << 4) | hexCharToNibble(inputArray[i * 2 + 1]));
		}
		return result;
	}

	private static byte hexCharToNibble(char ch) {
		// A character outside 0-9 and A-F gives -1.
		return (byte) "0123456789ABCDEF".indexOf(ch);
	}
}
