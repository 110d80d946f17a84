/*
 * Carries one decoded record made of an int sequence, text, an int status, a long timestamp and a
 * byte payload, with bits 1, 2, 4, 8 and 16 of bitField0 recording which were present.
 * RecordBuilder.buildPartial fills the fields directly. The getters return the stored values,
 * except getText, which decodes the byte form on demand. Only the sequence must be present for
 * isInitialized to return true.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.ByteString;
import com.lanretro.starmobile.engine.ApkScanner;

public final class Record {

    int bitField0;
    int sequence;
    /**
     * Holds either a String or a ByteString, and getText may replace a ByteString with its String.
     */
    Object text;
    int status;
    long timestamp;
    ByteString payload;
    private byte memoizedIsInitialized = -1;
    private static final Record defaultInstance;

    private Record() {
    }

    Record(RecordBuilder recordbuilder) {
        this(recordbuilder, (byte) 0);
    }

    private Record(RecordBuilder recordbuilder, byte byte1) {
    }


    public static Record getDefaultInstance() {
        return defaultInstance;
    }

    public static RecordBuilder newBuilder() {
        return new RecordBuilder();
    }

    /**
     * Bits are 1 sequence, 2 text, 4 status, 8 timestamp and 0x10 payload; when a bit is clear,
     * the matching getter still returns the stored default value.
     */
    public final boolean hasSequence() {
        return (bitField0 & 1) == 1;
    }

    public final int getSequence() {
        return sequence;
    }

    public final boolean hasText() {
        return (bitField0 & 2) == 2;
    }

    public final String getText() {
        Object obj = text;
        if (obj instanceof String)
            return (String)obj;
        // Any value that is not a String is taken to be a ByteString, which is what RecordBuilder
        // stores after parsing.
        ByteString b1 = (ByteString)obj;
        String s = b1.toStringUtf8();
        // Cache the decoded string only when the bytes are valid UTF-8
        if (ApkScanner.isValidUtf8(b1))
            text = s;
        // When the bytes are not valid UTF-8, nothing is cached, so every call decodes them again,
        // with malformed bytes becoming replacement characters.
        return s;
    }

    public final boolean hasStatus() {
        return (bitField0 & 4) == 4;
    }

    public final int getStatus() {
        return status;
    }

    public final boolean hasTimestamp() {
        return (bitField0 & 8) == 8;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final boolean hasPayload() {
        return (bitField0 & 0x10) == 16;
    }

    public final ByteString getPayload() {
        return payload;
    }

    public final boolean isInitialized() {
        byte byte0 = memoizedIsInitialized;
        if (byte0 != -1) {
            return byte0 == 1;
        }
        // A missing sequence is the only thing that makes a record invalid; the answer is cached
        // as in Batch.
        if (!hasSequence()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    static {
        // Defaults match the builder's starting values: empty text and payload, zeros elsewhere,
        // and no bits set.
        defaultInstance = new Record();
        defaultInstance.sequence = 0;
        defaultInstance.text = "";
        defaultInstance.status = 0;
        defaultInstance.timestamp = 0L;
        defaultInstance.payload = ByteString.EMPTY;
    }
}
