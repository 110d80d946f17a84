package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;

import java.io.IOException;

public final class PageBatchBuilder
        extends MessageBuilder {
    /**
     * Bit 1 set means items is a LazyStringArrayList this builder created and may add to. When it
     * is clear, items may be the empty list or another message's list and is copied before
     * writing.
     */
    private int bitField0;
    private LazyStringList   items = LazyStringArrayList.emptyList();

    /** Creates a new instance of this class. */
    PageBatchBuilder() {
    }

    /** @return this */
    @Override
    public final PageBatchBuilder mergeFrom(CodedInputStream cd, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        while (true) {
            int tag = cd.readTag();
            switch (tag) {
                case 0: { return this; } 
                // Each tag 10 (field 1, wire type 2) appends one value, so repeated occurrences
                // accumulate.
                case 10: {
                    ensureItemsIsMutable();
                    items.add(cd.readBytes());
                    break;
                }
                default: {
                    if (!cd.skipField(tag)) { return this; }
                    break;
                }
            }
        }
    }

    static PageBatchBuilder create() {
        return new PageBatchBuilder();
    }

    /**
     * Builds the message instance; there are no required fields to check.
     */
    public final PageBatch build() {
        PageBatch result = new PageBatch(this);
        int from_bitField0_ = bitField0;
        if ((from_bitField0_ & 0x00000001) == 0x00000001) {
            // The message takes an unmodifiable view of the list, and bit 1 is cleared. The next
            // add copies into a new LazyStringArrayList instead of touching what the message
            // holds.
            items = items.getUnmodifiableView();
            bitField0 &= ~0x00000001;
        }
        result.items = items;
        return result;
    }

    /** Mutates to ensure that items is mutable. */
    private void ensureItemsIsMutable() {
        if ((bitField0 & 0x00000001) != 0x00000001) {
            items = new LazyStringArrayList(items);
            bitField0 |= 0x00000001;
        }
    }

    /** Merges {@code other} into {@code this}. */
    public final PageBatchBuilder mergeFrom(PageBatch other) {
        if (other == PageBatch.getDefaultInstance()) { return this; }
        if (!other.items.isEmpty()) {
            // Other's items are adopted without copying. The cleared bit forces a copy before the
            // next add.
            if (items.isEmpty()) {
                items = other.items;
                bitField0 &= ~0x00000001;
            } else {
                ensureItemsIsMutable();
                items.addAll(other.items);
            }

        }
        return this;
    }

    private PageBatchBuilder copy() {
        // Uses build directly, since this message has no required fields to check.
        return new PageBatchBuilder().mergeFrom(build());
    }

    @Override
    public final PageBatchBuilder clone() {
        return copy();
    }

}
