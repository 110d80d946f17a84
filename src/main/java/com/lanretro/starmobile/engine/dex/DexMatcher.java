/*
 * Feeds each dex string through the StringIndex and marks matched ids in the shared
 * ScanStateTracker: an exact match marks the entry's full id, and each indexed prefix marks its
 * prefix id. Two flags record whether either kind ever hit; they are never reset.
 */
package com.lanretro.starmobile.engine.dex;

import com.lanretro.starmobile.engine.expression.ScanStateTracker;

import java.util.Iterator;

/**
 * Matches the strings of one dex file against the string index and records the hits.
 */
public final class DexMatcher {

    private final StringIndex index;
    private final ScanStateTracker tracker;
    private boolean classesMatched;
    private boolean methodsMatched;

    public DexMatcher(StringIndex index, ScanStateTracker tracker) {
        this.index = index;
        this.tracker = tracker;
    }

    /**
     * Records the full id of an entry equal to the string and the prefix id of every entry that
     * begins it.
     */
    public void match(byte[] string) {
        StringIndexEntry entry = index.get(string);
        if (entry != null && entry.getFullId() != null) {
            tracker.addMatch(entry.getFullId());
            methodsMatched = true;
        }
        // prefixesOf includes an entry as long as the string itself, so a string equal to a prefix
        // entry also counts here.
        for (Iterator i = index.prefixesOf(string).iterator(); i.hasNext();) {
            tracker.addMatch(((StringIndexEntry) i.next()).getPrefixId());
            classesMatched = true;
        }
    }

    public boolean classesMatched() {
        return classesMatched;
    }

    public boolean methodsMatched() {
        return methodsMatched;
    }
}
