/*
 * Answers exact and prefix lookups over a fixed map from string bytes to StringIndexEntry. The
 * constructor collects the lengths of the entries that carry a prefix id, so prefixesOf probes
 * once per distinct length rather than once per entry.
 */
package com.lanretro.starmobile.engine.dex;

import com.lanretro.starmobile.engine.archive.ByteArrayWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Looks up the strings of a dex file among the strings of the definitions.
 */
public final class StringIndex {

    private final Map entries;
    /** The distinct lengths of the entries that have a prefix id. */
    private final TreeSet prefixLengths = new TreeSet();

    StringIndex(Map entries) {
        this.entries = entries;
        // Lengths are gathered only here; a prefix id set later on a shared entry leaves its
        // length out, so prefix ids must be set before build.
        for (Iterator i = entries.entrySet().iterator(); i.hasNext();) {
            Map.Entry pair = (Map.Entry) i.next();
            if (((StringIndexEntry) pair.getValue()).getPrefixId() != null) {
                prefixLengths.add(((ByteArrayWrapper) pair.getKey()).length());
            }
        }
    }

    /**
     * @return the entry whose bytes equal the string, or null.
     */
    public StringIndexEntry get(byte[] string) {
        return (StringIndexEntry) entries.get(new ByteArrayWrapper(string));
    }

    /**
     * @return every entry with a prefix id whose bytes begin the string.
     */
    public List prefixesOf(byte[] string) {
        List found = new ArrayList();
        // Probes every recorded length up to the string's own: with lengths {10} and an 18-byte
        // string, only the first 10 bytes are looked up.
        for (Iterator i = prefixLengths.headSet(string.length, true).iterator(); i.hasNext();) {
            StringIndexEntry entry = get(Arrays.copyOf(string, (Integer) i.next()));
            if (entry != null && entry.getPrefixId() != null) {
                found.add(entry);
            }
        }
        return found;
    }
}
