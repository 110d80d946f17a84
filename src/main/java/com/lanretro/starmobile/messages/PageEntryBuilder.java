package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

/**
 * Builder for NameIndexEntry. Bit 1 of bitField0 marks name as set and bit 2 marks version. The
 * bits, not the values, decide what build reports as present.
 */
public final class PageEntryBuilder
        extends MessageBuilder {
    private int       bitField0;
    private Object    name    = "";
    private int       version;

    /** Creates a new instance of this class. */
    PageEntryBuilder() {
    }

    /** @return this */
    @Override
    public final PageEntryBuilder mergeFrom(CodedInputStream cd, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2) and tag 16 is field 2 with wire type 0
        // (2 << 3). A later occurrence overwrites the earlier value. Parsing stops at tag 0 or
        // when cd.skipField(tag) returns false.
        while (true) {
            int tag = cd.readTag();
            switch (tag) {
                case 0: { return this; } 
                case 10: {
                    bitField0 |= 1;
                    name = cd.readBytes();
                    break;
                }
                case 16: {
                    bitField0 |= 2;
                    version = cd.readInt32();
                    break;
                }
                default: {
                    if (!cd.skipField(tag)) { return this; }
                    break;
                }
            }
        }
    }

    static PageEntryBuilder create() {
        return new PageEntryBuilder();
    }

    /**
     * Builds the message instance without checking whether it is initialized.
     */
    public final NameIndexEntry build() {
        // Both values are copied whether set or not; only the presence bits are filtered. An unset
        // name therefore arrives as the builder's initial value.
        NameIndexEntry result = new NameIndexEntry(this);
        int from_bitField0_ = bitField0;
        int to_bitField0_ = 0;
        if ((from_bitField0_ & 0x00000001) == 0x00000001) {
            to_bitField0_ |= 0x00000001;
        }
        result.key = name;
        if ((from_bitField0_ & 0x00000002) == 0x00000002) {
            to_bitField0_ |= 0x00000002;
        }
        result.value = version;
        result.bitField = to_bitField0_;
        return result;
    }

    /**
     * @return a new builder holding the fields set in this one
     */
    private PageEntryBuilder copy() {
        // clone() uses it to copy this builder field by field.
        PageEntryBuilder clonedBuilder = new PageEntryBuilder();
        NameIndexEntry result = build();
        if (result != NameIndexEntry.getDefaultInstance()) {
            if (result.hasKey()) {
                String vv = result.getKey();
                // A null key is rejected rather than copied into the new builder.
                if (vv == null) { throw new NullPointerException(); }
                clonedBuilder.bitField0 |= 0x00000001;
                clonedBuilder.name = vv;
            }
            if (result.hasValue()) {
                int vv = result.getValue();
                clonedBuilder.bitField0 |= 0x00000002;
                clonedBuilder.version = vv;
            }
        }
        return clonedBuilder;
    }

    @Override
    public final PageEntryBuilder clone() {
        return copy();
    }

}
