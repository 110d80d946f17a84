/*
 * Records matched ids as bits of a BitSet for one scan; the size is only an initial capacity,
 * larger ids grow the set, negative ids throw, and clear resets it between scans.
 */
package com.lanretro.starmobile.engine.expression;

import java.util.BitSet;

/**
 * Holds the ids of the property pairs matched in one scan.
 */
public final class ScanStateTracker {

    private final BitSet matches;

    public ScanStateTracker(int size) {
        matches = new BitSet(size);
    }

    public void addMatch(int id) {
        matches.set(id);
    }

    public boolean isMatched(int id) {
        return matches.get(id);
    }

    public void clear() {
        matches.clear();
    }
}
