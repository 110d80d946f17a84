package com.lanretro.starmobile.engine;

/**
 * This class implements Base64 encoding.
 * 
 */

public final class Base64 {

    /** Encoding alphabet. */
    static final char[] ALPHABET = new char[64];

    static {
        // A-Z map to 0-25, a-z to 26-51, 0-9 to 52-61, then '+' and '/'.
        int ix = 0;
        for (char c = 'A'; c <= 'Z';) {
            ALPHABET[ix++] = c++;
        }
        for (char c = 'a'; c <= 'z';) {
            ALPHABET[ix++] = c++;
        }
        for (char c = '0'; c <= '9';) {
            ALPHABET[ix++] = c++;
        }
        ALPHABET[ix++] = '+';
        ALPHABET[ix++] = '/';
    }

    /**
     * Gets a Base64 encoded representation of a byte buffer.
     */
    public static String encode(final byte[] data) {
        return encodeRange(data, 0, data.length);
    }

    /**
     * Gets a Base64 encoded representation of the first <code>length</code> bytes of a byte buffer.
     */
    public static String encodeRange(final byte[] data, final int offset, final int length) {
        StringBuilder sb = new StringBuilder();
        // Bytes past length read as zero and output past the unpadded length becomes '='.
        SignatureDigests bb = new SignatureDigests(data, 0, length);

        for (int i = 0; i < length; i += 3) {
            int bit24 = (bb.byteAt(i) << 16 | bb.byteAt(i + 1) << 8 | bb.byteAt(i + 2));
            // sb.length() is the output position so far, which encodeChar uses to turn characters
            // beyond the data into padding. Example: 1 byte gives 2 characters plus "==".
            sb.append(bb.encodeChar(bit24 >>> 18, sb.length()));
            sb.append(bb.encodeChar((bit24 >>> 12) & 0x3F, sb.length()));
            sb.append(bb.encodeChar((bit24 >>> 6) & 0x3F, sb.length()));
            sb.append(bb.encodeChar(bit24 & 0x3F, sb.length()));
        }
        return sb.toString();
    }
}
