/*
 * Holds one PageFetchRequest message with six fields: pageIndex, key, size, timestamp, payload and
 * mode. Presence bits 0x01 to 0x20 in bitField0 follow that field order.
 * PageFetchRequestBuilder.buildPartial writes both the values and the bits directly, because the
 * constructors store nothing. Only pageIndex is required by isInitialized. key may hold raw bytes
 * until getKey first converts them to a String.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.ByteString;
import com.lanretro.starmobile.engine.ApkScanner;

public final class PageFetchRequest {

    private static final PageFetchRequest defaultInstance;

    /**
     * Presence bits: 0x01 pageIndex, 0x02 key, 0x04 size, 0x08 timestamp, 0x10 payload, 0x20 mode.
     * A value can be stored while its bit is clear, so has* is the only test of whether a field
     * was set.
     */
    int                                   bitField0;

    int                                   pageIndex;

    /**
     * Holds a String or a ByteString; getKey performs the conversion.
     */
    Object                                key;

    int                                   size;

    long                                  timestamp;

    ByteString                            payload;

    /**
     * Reads as 1 when the field was never set, because both the builder and the default instance
     * start it at 1.
     */
    int                                   mode;

    /**
     * -1 means not computed yet, 0 means false and 1 means true.
     */
    private byte                          memoizedIsInitialized = -1;

    PageFetchRequest(PageFetchRequestBuilder builder) {
        this(builder, (byte) 0);
    }

    private PageFetchRequest(PageFetchRequestBuilder builder, byte unused) {
    }

    /** @return true if this instance is initialized, false otherwise. */
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }

        // pageIndex is the only field checked; for example, a message with only key and size set
        // (bits 0x06) is uninitialized.
        if (!hasPageIndex()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public final boolean hasPageIndex() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final boolean hasKey() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public final String getKey() {
        // key holds either a String or a ByteString as read from the stream. The converted String
        // is written back only when ApkScanner.isValidUtf8 accepts the bytes; otherwise the
        // conversion repeats on every call.
        Object ref = key;
        if (ref instanceof String) { return (String) ref; }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (ApkScanner.isValidUtf8(bs)) {
            key = s;
        }
        return s;
    }

    public final boolean hasSize() {
        return (bitField0 & 0x00000004) == 0x00000004;
    }

    public final int getSize() {
        return size;
    }

    public final boolean hasTimestamp() {
        return (bitField0 & 0x00000008) == 0x00000008;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final boolean hasPayload() {
        return (bitField0 & 0x00000010) == 0x00000010;
    }

    public final ByteString getPayload() {
        return payload;
    }

    public final boolean hasMode() {
        return (bitField0 & 0x00000020) == 0x00000020;
    }

    public final int getMode() {
        return mode;
    }

    private PageFetchRequest() {
    }

    static {
        defaultInstance = new PageFetchRequest();
        defaultInstance.pageIndex = 0;
        defaultInstance.key = "";
        defaultInstance.size = 0;
        defaultInstance.timestamp = 0L;
        defaultInstance.payload = ByteString.EMPTY;
        // mode is 1 rather than 0, matching the builder's starting value.
        defaultInstance.mode = 1;
    }

    public static PageFetchRequest getDefaultInstance() {
        return defaultInstance;
    }

    public static PageFetchRequestBuilder newBuilder() {
        return PageFetchRequestBuilder.create();
    }

}
