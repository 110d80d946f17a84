package com.lanretro.starmobile.messages;

import com.lanretro.starmobile.b.a.a.a.e;
import com.lanretro.starmobile.b.a.a.a.h;
import com.lanretro.starmobile.b.a.a.a.i;

import java.util.List;

/**
 * Message with one repeated field, stored as an i and exposed as a List.
 */
public final class PageBatch
        extends e {

    private static final PageBatch defaultInstance;

    i           items;

    PageBatch(PageBatchBuilder builder) {
        this(builder, (byte) 0);
    }

    private PageBatch(PageBatchBuilder builder, byte unused) {
    }

    public final List getBehaviors() {
        return items;
    }

    private PageBatch() {
        super((byte) 0);
    }

    static {
        defaultInstance = new PageBatch();
        // The empty instance starts from h.a, the same value a new builder starts from.
        defaultInstance.items = h.a;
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
