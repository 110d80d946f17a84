/*
 * Collects PageFetchRequest fields from a protobuf stream or from setters, and each one sets its
 * presence bit. buildPartial copies every value into a new message whether its bit is set or not,
 * and carries the bits across so the message can tell set fields from defaults. build adds the
 * pageIndex check. clone rebuilds a new builder from a buildPartial result through the has* and
 * get* methods. The builder keeps its state after building, so building twice gives two messages
 * with the same values.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.Collections;

public final class PageFetchRequestBuilder
        extends MessageBuilder {
    /**
     * Same bit layout as PageFetchRequest.bitField0: 0x01 pageIndex through 0x20 mode.
     */
    private int                         bitField0;
    private int                         pageIndex;
    /**
     * Starts as an empty String and becomes a ByteString when tag 18 is parsed;
     * PageFetchRequest.getKey handles both types.
     */
    private Object                      key     = "";
    private int                         size;
    private long                        timestamp;
    private ByteString payload = ByteString.EMPTY;
    /**
     * Starts at 1, so a message parsed without tag 80 has getMode() == 1 and hasMode() == false.
     */
    private int                         mode    = 1;

    /** Creates a new instance of this class. */
    PageFetchRequestBuilder() {
    }

    /** @return this */
    @Override
    public final PageFetchRequestBuilder mergeFrom(CodedInputStream cd, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        // Tag 8 is field 1, 18 is field 2 (wire type 2), 24 is field 3, 32 is field 4, 42 is field
        // 5 (wire type 2) and 80 is field 10 (10 << 3 | 0). A repeated tag overwrites the earlier
        // value. Parsing stops at tag 0 or when cd.skipField(tag) returns false.
        while (true) {
            int tag = cd.readTag();
            switch (tag) {
                case 0: { return this; } 
                case 8: {
                    bitField0 |= 1;
                    pageIndex = cd.readInt32();
                    break;
                }
                case 18: {
                    bitField0 |= 2;
                    // The bytes are kept raw; conversion to a String is left to
                    // PageFetchRequest.getKey.
                    key = cd.readBytes();
                    break;
                }
                case 24: {
                    bitField0 |= 4;
                    size = cd.readInt32();
                    break;
                }
                case 32: {
                    bitField0 |= 8;
                    timestamp = cd.readInt64();
                    break;
                }
                case 42: {
                    bitField0 |= 16;
                    payload = cd.readBytes();
                    break;
                }
                case 80: {
                    bitField0 |= 32;
                    mode = cd.readInt32();
                    break;
                }
                default: {
                    if (!cd.skipField(tag)) { return this; }
                    break;
                }
            }
        }
    }

    static PageFetchRequestBuilder create() {
        return new PageFetchRequestBuilder();
    }

    /**
     * Builds the message instance, throwing if it is not initialized.
     */
    public final PageFetchRequest build() {
        // For example, a builder with only setSize(5) has bitField0 0x04. buildPartial succeeds,
        // but isInitialized finds bit 0x01 clear and this throws.
        PageFetchRequest result = buildPartial();
        if (!result.isInitialized()) {
            throw new UninitializedMessageException(Collections.emptyList());
        }
        return result;
    }

    /**
     * A null value is rejected before the presence bit is set, so a failed call leaves the builder
     * unchanged.
     */
    public final PageFetchRequestBuilder setKey(String value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000002;
        key = value;
        return this;
    }

    public final PageFetchRequestBuilder setPayload(ByteString value) {
        if (value == null) { throw new NullPointerException(); }
        bitField0 |= 0x00000010;
        payload = value;
        return this;
    }

    /**
     * Builds the message instance without the initialization check.
     * 
     * @return the partially built message instance
     */
    public final PageFetchRequest buildPartial() {
        PageFetchRequest result = new PageFetchRequest(this);
        int from_bitField0_ = bitField0;
        // The result bits are assembled one field at a time from the bits read above. For example,
        // after setPageIndex(3) and setTimestamp(9L), from is 0x09 and to is 0x09, while size is
        // still copied as 0 with its bit clear.
        int to_bitField0_ = 0;
        if ((from_bitField0_ & 0x00000001) == 0x00000001) {
            to_bitField0_ |= 0x00000001;
        }
        result.pageIndex = pageIndex;
        if ((from_bitField0_ & 0x00000002) == 0x00000002) {
            to_bitField0_ |= 0x00000002;
        }
        result.key = key;
        if ((from_bitField0_ & 0x00000004) == 0x00000004) {
            to_bitField0_ |= 0x00000004;
        }
        result.size = size;
        if ((from_bitField0_ & 0x00000008) == 0x00000008) {
            to_bitField0_ |= 0x00000008;
        }
        result.timestamp = timestamp;
        if ((from_bitField0_ & 0x00000010) == 0x00000010) {
            to_bitField0_ |= 0x00000010;
        }
        result.payload = payload;
        if ((from_bitField0_ & 0x00000020) == 0x00000020) {
            to_bitField0_ |= 0x00000020;
        }
        result.mode = mode;
        result.bitField0 = to_bitField0_;
        return result;
    }

    public final PageFetchRequestBuilder setPageIndex(int value) {
        bitField0 |= 0x00000001;
        pageIndex = value;
        return this;
    }

    public final PageFetchRequestBuilder setTimestamp(long value) {
        bitField0 |= 0x00000008;
        timestamp = value;
        return this;
    }

    public final PageFetchRequestBuilder setSize(int value) {
        bitField0 |= 0x00000004;
        size = value;
        return this;
    }

    private PageFetchRequestBuilder copy() {
        PageFetchRequestBuilder clonedBuilder = new PageFetchRequestBuilder();
        // Only fields whose bits are set are copied over; the others keep the new builder's
        // starting values, which are the same defaults.
        PageFetchRequest result = buildPartial();
        if (result != PageFetchRequest.getDefaultInstance()) {
            if (result.hasPageIndex()) {
                int vv = result.getPageIndex();
                clonedBuilder.setPageIndex(vv);
            }
            if (result.hasKey()) {
                // getKey may convert stored bytes, so the copy can hold a String where this
                // builder held a ByteString.
                String vv = result.getKey();
                clonedBuilder.setKey(vv);
            }
            if (result.hasSize()) {
                int vv = result.getSize();
                clonedBuilder.setSize(vv);
            }
            if (result.hasTimestamp()) {
                long vv = result.getTimestamp();
                clonedBuilder.setTimestamp(vv);
            }
            if (result.hasPayload()) {
                ByteString vv = result.getPayload();
                clonedBuilder.setPayload(vv);
            }
            if (result.hasMode()) {
                int vv = result.getMode();
                // The mode value and its bit are written directly, which has the same effect as
                // the setters used for the other fields.
                clonedBuilder.bitField0 |= 0x00000020;
                clonedBuilder.mode = vv;
            }
        }
        return clonedBuilder;
    }

    @Override
    public final PageFetchRequestBuilder clone() {
        return copy();
    }

}
