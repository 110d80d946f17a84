package com.lanretro.starmobile.messages;

import com.lanretro.starmobile.b.a.a.a.a;
import com.lanretro.starmobile.b.a.a.a.c;
import com.lanretro.starmobile.b.a.a.a.d;
import com.lanretro.starmobile.b.a.a.a.f;
import com.lanretro.starmobile.b.a.a.a.h;
import com.lanretro.starmobile.b.a.a.a.i;
import com.lanretro.starmobile.b.a.a.a.k;
import com.lanretro.starmobile.b.a.a.a.m;

import java.io.IOException;

public final class PageBatchBuilder
        extends f {
    /**
     * Bit 1 set means items is an h this builder created and may add to. When it is clear, items
     * may be h.a or another message's list and is copied before writing.
     */
    private int bitField0;
    private i   items = h.a;

    /** Creates a new instance of this class. */
    PageBatchBuilder() {
    }

    /** @return this */
    private PageBatchBuilder mergeFrom(c cd, d extensionRegistry)
            throws IOException {
        while (true) {
            int tag = cd.a();
            switch (tag) {
                case 0: { return this; } 
                // Each tag 10 (field 1, wire type 2) appends one value, so repeated occurrences
                // accumulate.
                case 10: {
                    ensureItemsIsMutable();
                    items.a(cd.d());
                    break;
                }
                default: {
                    if (!cd.b(tag)) { return this; }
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
            // The message takes the list wrapped in m, and bit 1 is cleared. The next add copies
            // into a new h instead of touching what the message holds.
            items = new m(items);
            bitField0 &= ~0x00000001;
        }
        result.items = items;
        return result;
    }

    /** Mutates to ensure that items is mutable. */
    private void ensureItemsIsMutable() {
        if ((bitField0 & 0x00000001) != 0x00000001) {
            items = new h(items);
            bitField0 |= 0x00000001;
        }
    }

    @Override
    public final a c() {
        return copy();
    }

    @Override
    public final f b() {
        return copy();
    }

    @Override
    public final k b(c cd, d extensionRegistry)
            throws IOException {
        return mergeFrom(cd, extensionRegistry);
    }

    @Override
    public final a a(c cd, d extensionRegistry)
            throws IOException {
        return mergeFrom(cd, extensionRegistry);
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
    public final Object clone() {
        return copy();
    }

}
