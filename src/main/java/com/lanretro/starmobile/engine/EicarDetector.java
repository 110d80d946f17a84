/*
 * Tests whether a file is one of a few fixed test files, identified by exact byte length plus MD5
 * digest. The length is compared first, and the digest is computed at most once per file and only
 * when some length matches. The hex digests are parsed once when the class loads, through
 * hexToBytes as called by FileSignature. An invalid digest string would therefore fail class
 * initialization. A match is reported as the fixed map from getDetectionInfo.
 */
package com.lanretro.starmobile.engine;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class EicarDetector {
	/**
	 * Each signature pairs a byte length with a hex MD5 string. A file must match both values of
	 * the same entry.
	 */
	private static FileSignature[] signatures = new FileSignature[] {
			new FileSignature(68, "44d88612fea8a8f36de82e1278abb02f"),
			new FileSignature(184, "6ce6f415d8475545be5ba114f208b0ff"),
			new FileSignature(308, "e4968ef99266df7c9a1f0637d2389dab") };

	private static final String LOG_TAG = "EicarDetector";

	private static final int md5Length = 16;

	/**
	 * Builds a new map on every call because the scanner may add a ping entry to the first result
	 * map it returns.
	 */
	public static Map getDetectionInfo() {
		Map details = new HashMap();
		details.put(2, "Eicar Test String");
		details.put(3, "Virus");
		details.put(1, 23569);
		return details;
	}

	private boolean matchesSignature(File file) {
		if (file.isDirectory() || !file.exists()) {
			return false;
		}
		// check if the file length matches one of the signatures in the list.
		// compute md5 only if needed (don't compute md5 for every file).
		long fileLength = file.length();
		// Stays null until a length matches. A 100-byte file never reaches computeMd5, while a
		// 184-byte file is hashed once and compared against that signature.
		byte[] fileMd5 = null;
		for (FileSignature signature : signatures) {
			if (fileLength != signature.getLength()) {
				continue;
			}
			// compute md5 only when needed
			if (fileMd5 == null) {
				fileMd5 = computeMd5(file);
			}
			if (fileMd5 == null) {
				// just a precaution - error computing md5
				return false;
			}
			if (Arrays.equals(fileMd5, signature.getMd5Digest())) {
				return true;
			}
		}
		return false;
	}

	private static byte[] computeMd5(File file) {
		byte[] digest = null;
		FileInputStream in = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// compute hash of file
			in = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int numBytes = in.read(buffer);
			// A return of -1 at end of stream ends the loop. Every chunk read before that is fed
			// into the digest.
			while (numBytes > 0) {
				md5.update(buffer, 0, numBytes);
				numBytes = in.read(buffer);
			}
			// Stays null if MD5 is unavailable or reading fails. matchesSignature then treats the
			// file as not matching.
			digest = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			Log.w(LOG_TAG, "Failed to get MD5 message digest", e);
		} catch (IOException e) {
			Log.w(LOG_TAG, "IOException while computing MD5 of file: "
					+ file.getAbsolutePath(), e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				Log.w(LOG_TAG, "IOException while closing file stream", e);
			}
		}
		return digest;
	}

	final static byte[] hexToBytes(String md5) {
		int length = md5.length();
		// Accepts only 32 characters, two hex digits per byte of a 16-byte MD5.
		if (length != (md5Length << 1)) {
			throw new IllegalArgumentException(
					"Invalid md5 string, expected length of "
							+ (md5Length << 1) + ": " + md5);
		}
		try {
			byte[] bytes = new byte[length / 2];
			for (int i = 0; i < length; i += 2) {
				// Parses each two-character pair as base 16 and keeps the low 8 bits. For example,
				// "ff" becomes 255, which is stored as byte -1.
				bytes[i / 2] = Short.valueOf(md5.substring(i, i + 2), 16)
						.byteValue();
			}
			return bytes;
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(
					"Invalid hex string, contains invalid character(s): " + md5,
					e);
		}
	}

	public final boolean isEicar(String filePath) {
		return matchesSignature(new File(filePath));
	}
}
