/*
 * Accumulates string entries keyed by byte content while definitions load; get lets a loader reuse
 * one entry, so a single string can hold both a full and a prefix id.
 */
package com.lanretro.starmobile.engine.dex;

import com.lanretro.starmobile.engine.archive.ByteArrayWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the string entries of the definitions, keyed by the content of their bytes.
 */
public final class StringIndexBuilder {

    private final Map entries = new HashMap();

    /**
     * @return the entry registered for bytes of that content, or null.
     */
    public StringIndexEntry get(byte[] bytes) {
        return (StringIndexEntry) entries.get(new ByteArrayWrapper(bytes));
    }

    public void put(byte[] bytes, StringIndexEntry entry) {
        entries.put(new ByteArrayWrapper(bytes), entry);
    }

    public StringIndex build() {
        // Copies the map so that later puts leave the built index unchanged, though the entries
        // inside are shared.
        return new StringIndex(new HashMap(entries));
    }
}
