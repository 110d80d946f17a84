/*
 * Holds one PageIndex message, a list of NameIndexEntry values assigned directly by
 * PageIndexBuilder.buildPartial. isInitialized asks each entry isValid and caches the combined
 * answer in a byte. The shared default instance has an empty list, and the builder's mergeFrom
 * skips it by identity.
 */
package com.lanretro.starmobile.messages;


import java.util.Collections;
import java.util.List;

public final class PageIndex {

    private static final PageIndex defaultInstance;

    List                           entries;

    /**
     * -1 means not computed yet, 0 means false and 1 means true.
     */
    private byte                   memoizedIsInitialized = -1;

    PageIndex(PageIndexBuilder builder) {
        this(builder, (byte) 0);
    }

    private PageIndex(PageIndexBuilder builder, byte unused) {
    }

    /** @return true if this instance is initialized, false otherwise. */
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }

        // The walk stops at the first entry that fails isValid; an empty list counts as
        // initialized.
        for (int i = 0; i < entries.size(); i++) {
            if (!((NameIndexEntry) entries.get(i)).isValid()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Returns the stored raw list, which is an unmodifiable view or a list shared from a merge
     * once the builder has built it.
     */
    public final List getEntries() {
        return entries;
    }

    private PageIndex() {
    }

    static {
        defaultInstance = new PageIndex();
        defaultInstance.entries = Collections.emptyList();
    }

    public static PageIndex getDefaultInstance() {
        return defaultInstance;
    }

    public static PageIndexBuilder toBuilder(PageIndex prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public static PageIndexBuilder newBuilder() {
        return PageIndexBuilder.create();
    }

}
