/*
 * Pairs a file length with an MD5 digest that is parsed from hex when the object is built.
 */
package com.lanretro.starmobile.engine;

final class FileSignature {
	private byte[] md5Digest;
	private long length;

	public FileSignature(long length, String md5) {
		this.length = length;
		md5Digest = EicarDetector.hexToBytes(md5);
	}

	public final long getLength() {
		return length;
	}

	public final byte[] getMd5Digest() {
		return md5Digest;
	}
}
