package com.lanretro.starmobile.messages;

import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;

import java.util.List;

/**
 * Message with one repeated field, stored as a LazyStringList and exposed as a List.
 */
public final class PageBatch {

    private static final PageBatch defaultInstance;

    LazyStringList items;

    PageBatch(PageBatchBuilder builder) {
        this(builder, (byte) 0);
    }

    private PageBatch(PageBatchBuilder builder, byte unused) {
    }

    public final List getBehaviors() {
        return items;
    }

    private PageBatch() {
    }

    static {
        defaultInstance = new PageBatch();
        // The empty instance starts from the empty list, the same value a new builder starts from.
        defaultInstance.items = LazyStringArrayList.emptyList();
    }

    public static PageBatch getDefaultInstance() {
        return defaultInstance;
    }

    public static PageBatchBuilder toBuilder(PageBatch prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public static PageBatchBuilder newBuilder() {
        return PageBatchBuilder.create();
    }

}
