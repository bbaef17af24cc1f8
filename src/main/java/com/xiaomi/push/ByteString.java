/*
 * Holds a byte array that is copied when it comes in (of, copyRange) and again when it goes out
 * (toByteArray), so callers never get the internal array. Equality compares contents, and the hash
 * is computed on first use and cached.
 */
package com.xiaomi.push;

/**
 * Immutable sequence of bytes.
 */
public final class ByteString {
	private final byte[] data;

	/**
	 * 0 means the hash has not been computed yet.
	 */
	private volatile int hash = 0;

	private ByteString(byte[] data) {
		this.data = data;
	}

	public static final ByteString EMPTY = new ByteString(new byte[0]);

	public static ByteString of(byte[] data) {
		return copyRange(data, 0, data.length);
	}

	public static ByteString copyRange(byte[] src, int offset, int count) {
		byte[] dst = new byte[count];
		// An offset or count outside src makes arraycopy throw, and no ByteString is created.
		System.arraycopy(src, offset, dst, 0, count);
		return new ByteString(dst);
	}

	public int size() {
		return data.length;
	}

	public byte[] toByteArray() {
		byte[] copy = new byte[data.length];
		System.arraycopy(data, 0, copy, 0, data.length);
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof ByteString))
			return false;
		ByteString that = (ByteString) o;
		byte[] a = this.data;
		byte[] b = that.data;
		int len = a.length;
		if (len != b.length)
			return false;
		for (int i = 0; i < len; i++) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int h = hash;
		if (h == 0) {
			byte[] bytes = data;
			// Seeding with the length makes arrays of different length hash differently even when
			// the sum terms match.
			h = bytes.length;
			for (byte b : bytes) {
				h = h * 31 + b;
			}
			// A computed hash of 0 would look uncomputed, so it is stored as 1; for example, an
			// empty array hashes to 1.
			h = h == 0 ? 1 : h;
			hash = h;
		}
		return h;
	}
}
