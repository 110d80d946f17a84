/*
 * Holds an optional header and a list of rule-set items, with bit 1 of bitField0 recording whether
 * the header was set. Instances come from BatchBuilder.buildPartial, which assigns the fields
 * directly, or from the shared default instance filled in by the static block. isInitialized
 * checks the header and every item, then caches its answer so later calls skip the checks.
 */
package com.lanretro.starmobile.messages;

import java.util.Collections;
import java.util.List;

public final class Batch {
    /**
     * Cached result of isInitialized: -1 means not yet computed, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    int bitField0;
    PropertyValue header;
    List items;
    private static final Batch defaultInstance;

    private Batch() {
    }

    Batch(BatchBuilder BatchBuilder) {
        this(BatchBuilder, (byte) 0);
    }

    private Batch(BatchBuilder BatchBuilder, byte byte1) {
    }


    public static Batch getDefaultInstance() {
        return defaultInstance;
    }

    public static BatchBuilder newBuilder() {
        return new BatchBuilder();
    }

    public final boolean hasHeader() {
        return (bitField0 & 1) == 1;
    }

    public final PropertyValue getHeader() {
        return header;
    }

    public final List getItemsList() {
        return items;
    }

    /**
     * Requires a set header whose isValid passes and items that all pass isValid; any failure
     * caches 0, and success caches 1.
     */
    public final boolean isInitialized() {
        byte byte0 = memoizedIsInitialized;
        if (byte0 != -1) {
            return byte0 == 1;
        }
        if (!hasHeader()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (!getHeader().isValid()) {
            memoizedIsInitialized = 0;
            return false;
        }
        for (int i = 0; i < getItemsList().size(); i++)
            if (!((RuleSet)getItemsList().get(i)).isValid()) {
                memoizedIsInitialized = 0;
                return false;
            }

        memoizedIsInitialized = 1;
        return true;
    }

    static {
        defaultInstance = new Batch();
        defaultInstance.header = PropertyValue.getDefaultInstance();
        defaultInstance.items = Collections.emptyList();
    }
}
