/*
 * Encodes and decodes byte data by splitting it into 4-byte words, XOR-ing each even-indexed word
 * with the constant x and bit-inverting each odd-indexed word, then joining the words back into
 * bytes. XOR with a fixed value and bitwise NOT each undo themselves. That is why getDenCode
 * repeats exactly the steps of getEncode, and it reverses it as long as BitConverter's toInt and
 * getBytes are inverse of each other. A short final word is padded with spaces, so the output
 * length is always a multiple of 4.
 */
package com.xiaomi.mobilestats.data;

public class DecodeUtils {
	/**
	 * Converts the string with the platform default charset before encoding, so the bytes depend
	 * on the device's charset.
	 */
	public static byte[] getEncode(String en) {
		byte[] byteAry = en.getBytes();
		// Rounds the word count up, so 5 input bytes give 2 words and an 8-byte result, and empty
		// input gives an empty result.
		int[] vResult = new int[byteAry.length % 4 == 0 ? byteAry.length / 4
				: byteAry.length / 4 + 1];
		int nPos = 0;
		for (int i = 0; i < byteAry.length; i += 4) {
			// i is always below the length inside the loop, so the first byte of a word is never
			// padded.
			byte b0 = (i >= byteAry.length ? (byte) 0 : byteAry[i]);
			// Missing tail bytes become 32 (space): for 5 bytes, word 2 is the fifth byte followed
			// by three spaces.
			byte b1 = (i + 1 >= byteAry.length ? (byte) 32 : byteAry[i + 1]);
			byte b2 = (i + 2 >= byteAry.length ? (byte) 32 : byteAry[i + 2]);
			byte b3 = (i + 3 >= byteAry.length ? (byte) 32 : byteAry[i + 3]);

			byte[] bs = new byte[4];
			bs[0] = b0;
			bs[1] = b1;
			bs[2] = b2;
			bs[3] = b3;

			int cur = BitConverter.toInt(bs);
			// even words are XORed with the key, odd words are inverted
			if (nPos % 2 == 0) {
				vResult[nPos] = cur ^ x;
			} else {
				vResult[nPos] = ~cur;
			}
			nPos++;
		}

		// Each word expands back to the bytes BitConverter.getBytes returns, written in order.
		byte[] byteDen = new byte[vResult.length * 4];
		nPos = 0;
		for (int i = 0; i < vResult.length; i++) {
			byte[] result = BitConverter.getBytes(vResult[i]);
			for (int j = 0; j < result.length; j++) {
				byteDen[nPos] = result[j];
				nPos++;
			}
		}
		return byteDen;
	}

	/**
	 * Same transform as the String overload, applied directly to the given bytes.
	 */
	public static byte[] getEncode(byte[] byteAry) {
		int[] vResult = new int[byteAry.length % 4 == 0 ? byteAry.length / 4
				: byteAry.length / 4 + 1];
		int nPos = 0;
		for (int i = 0; i < byteAry.length; i += 4) {
			byte b0 = (i >= byteAry.length ? (byte) 0 : byteAry[i]);
			byte b1 = (i + 1 >= byteAry.length ? (byte) 32 : byteAry[i + 1]);
			byte b2 = (i + 2 >= byteAry.length ? (byte) 32 : byteAry[i + 2]);
			byte b3 = (i + 3 >= byteAry.length ? (byte) 32 : byteAry[i + 3]);

			byte[] bs = new byte[4];
			bs[0] = b0;
			bs[1] = b1;
			bs[2] = b2;
			bs[3] = b3;

			int cur = BitConverter.toInt(bs);
			if (nPos % 2 == 0) {
				vResult[nPos] = cur ^ x;
			} else {
				vResult[nPos] = ~cur;
			}
			nPos++;
		}

		byte[] byteDen = new byte[vResult.length * 4];
		nPos = 0;
		for (int i = 0; i < vResult.length; i++) {
			byte[] result = BitConverter.getBytes(vResult[i]);
			for (int j = 0; j < result.length; j++) {
				byteDen[nPos] = result[j];
				nPos++;
			}
		}
		return byteDen;
	}

	/**
	 * Reverses getEncode and decodes the result with the default charset; any padding spaces stay
	 * at the end of the string.
	 */
	public static String getDenCode(byte[] byteAry) {
		int[] vResult = new int[byteAry.length % 4 == 0 ? byteAry.length / 4
				: byteAry.length / 4 + 1];
		int nPos = 0;
		for (int i = 0; i < byteAry.length; i += 4) {
			byte b0 = (i >= byteAry.length ? (byte) 0 : byteAry[i]);
			byte b1 = (i + 1 >= byteAry.length ? (byte) 32 : byteAry[i + 1]);
			byte b2 = (i + 2 >= byteAry.length ? (byte) 32 : byteAry[i + 2]);
			byte b3 = (i + 3 >= byteAry.length ? (byte) 32 : byteAry[i + 3]);

			byte[] bs = new byte[4];
			bs[0] = b0;
			bs[1] = b1;
			bs[2] = b2;
			bs[3] = b3;

			int cur = BitConverter.toInt(bs);
			if (nPos % 2 == 0) {
				vResult[nPos] = cur ^ x;
			} else {
				vResult[nPos] = ~cur;
			}
			nPos++;
		}

		byte[] byteDen = new byte[vResult.length * 4];
		nPos = 0;
		for (int i = 0; i < vResult.length; i++) {
			byte[] result = BitConverter.getBytes(vResult[i]);
			for (int j = 0; j < result.length; j++) {
				byteDen[nPos] = result[j];
				nPos++;
			}
		}
		String e = new String(byteDen);
		return e;
	}

	/**
	 * The key XORed into even words; encoding and decoding must use the same value.
	 */
	final static int x = 188366965;
}
