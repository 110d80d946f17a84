/*
 * Holds one PageMetadata message with two string fields, url and checksum, whose presence bits 0x1
 * and 0x2 are both required by isInitialized. Each field holds a String or a ByteString. Its
 * getter converts bytes to a String and stores the String back only when ApkScanner.isValidUtf8
 * accepts them. The default instance has both fields set to an empty String but no bits set, so it
 * reports itself uninitialized.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.ByteString;
import com.lanretro.starmobile.engine.ApkScanner;

public final class PageMetadata {

    private static final PageMetadata defaultInstance;

    /**
     * Presence bits: 0x1 url, 0x2 checksum.
     */
    int                               bitField0;

    Object                            url;

    Object                            checksum;

    /**
     * -1 means not computed yet, 0 means false and 1 means true.
     */
    private byte                      memoizedIsInitialized = -1;

    PageMetadata(KeyValuePairBuilder builder) {
        this(builder, (byte) 0);
    }

    private PageMetadata(KeyValuePairBuilder builder, byte unused) {
    }

    /** @return true if this instance is initialized, false otherwise. */
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }

        // url is checked before checksum; for example, with only url set, bitField0 is 0x1, the
        // second check fails and false is cached.
        if (!hasUrl()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!hasChecksum()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public final boolean hasUrl() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public final String getUrl() {
        // url holds either a String or a ByteString. The String is written back only when
        // ApkScanner.isValidUtf8 accepts the bytes, so rejected bytes are converted again on every
        // call.
        Object ref = url;
        if (ref instanceof String) { return (String) ref; }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (ApkScanner.isValidUtf8(bs)) {
            url = s;
        }
        return s;
    }

    public final boolean hasChecksum() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    /**
     * Works like getUrl: when the bytes are rejected they are converted again on every call.
     */
    public final String getChecksum() {
        Object ref = checksum;
        if (ref instanceof String) { return (String) ref; }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (ApkScanner.isValidUtf8(bs)) {
            checksum = s;
        }
        return s;
    }

    private PageMetadata() {
    }

    static {
        defaultInstance = new PageMetadata();
        defaultInstance.url = "";
        defaultInstance.checksum = "";
    }

    public static PageMetadata getDefaultInstance() {
        return defaultInstance;
    }

    public static KeyValuePairBuilder newBuilder() {
        return new KeyValuePairBuilder();
    }

}
