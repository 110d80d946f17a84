/*
 * Collects the NameIndexEntry values of a PageIndex from a protobuf stream or by merging another
 * index, and then hands the list to a new PageIndex. Bit 0x1 of bitField0 records whether entries
 * is this builder's own ArrayList. ensureEntriesIsMutable copies on the first write, and
 * buildPartial freezes the list and clears the bit so later writes copy again. build adds the
 * per-entry validity check through PageIndex.isInitialized.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PageIndexBuilder
        extends MessageBuilder {
    private int  bitField0;
    /**
     * Starts as the shared immutable empty list, so writes must go through ensureEntriesIsMutable.
     */
    private List entries = Collections.emptyList();

    /** Creates a new instance of this class. */
    PageIndexBuilder() {
    }

    /** @return this */
    @Override
    public final PageIndexBuilder mergeFrom(CodedInputStream cd, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        while (true) {
            int tag = cd.readTag();
            switch (tag) {
                case 0: { return this; } 
                case 10: {
                    // Tag 10 is field 1 with wire type 2. Each entry is built with
                    // PageEntryBuilder.build, which does not check the entry, so an invalid entry
                    // is stored here and caught only by PageIndex.isInitialized.
                    PageEntryBuilder subBuilder = NameIndexEntry.newBuilder();
                    readMessage(cd, subBuilder, extensionRegistry);
                    NameIndexEntry vv = subBuilder.build();
                    if (vv == null) { throw new NullPointerException(); }
                    ensureEntriesIsMutable();
                    entries.add(vv);
                    break;
                }
                default: {
                    if (!cd.skipField(tag)) { return this; }
                    break;
                }
            }
        }
    }

    static PageIndexBuilder create() {
        return new PageIndexBuilder();
    }

    /**
     * Builds the message instance, throwing if it is not initialized.
     */
    public final PageIndex build() {
        PageIndex result = buildPartial();
        if (!result.isInitialized()) {
            throw new UninitializedMessageException(Collections.emptyList());
        }
        return result;
    }

    /**
     * Builds the message instance without the initialization check.
     * 
     * @return the partially built message instance
     */
    public final PageIndex buildPartial() {
        PageIndex result = new PageIndex(this);
        int from_bitField0_ = bitField0;
        if ((from_bitField0_ & 0x00000001) == 0x00000001) {
            // The message receives an unmodifiable view and the bit is cleared; a later write
            // copies the list, so the built PageIndex keeps its size.
            entries = Collections.unmodifiableList(entries);
            bitField0 &= ~0x00000001;
        }
        result.entries = entries;
        return result;
    }

    /** Mutates to ensure that entries is mutable. */
    private void ensureEntriesIsMutable() {
        if ((bitField0 & 0x00000001) != 0x00000001) {
            entries = new ArrayList(entries);
            bitField0 |= 0x00000001;
        }
    }

    /** Merges {@code other} into {@code this}. */
    public final PageIndexBuilder mergeFrom(PageIndex other) {
        if (other == PageIndex.getDefaultInstance()) { return this; }
        if (!other.entries.isEmpty()) {
            // Shares the other index's list when this one is empty; the cleared bit makes the next
            // write copy it first.
            if (entries.isEmpty()) {
                entries = other.entries;
                bitField0 &= ~0x00000001;
            } else {
                ensureEntriesIsMutable();
                entries.addAll(other.entries);
            }

        }
        return this;
    }

    private PageIndexBuilder copy() {
        // buildPartial freezes the list, and the new builder shares it; both sides copy on their
        // next write.
        return new PageIndexBuilder().mergeFrom(buildPartial());
    }

    @Override
    public final PageIndexBuilder clone() {
        return copy();
    }

}
