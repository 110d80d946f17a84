/*
 * Orders byte arrays lexicographically by signed byte value. The first differing byte decides the
 * order, and when one array is a prefix of the other, the shorter array sorts first.
 */
package com.lanretro.starmobile.engine.archive;

import java.util.Comparator;

/**
 * A Comparator that compares contents of byte arrays
 */
public final class ByteArrayComparator implements Comparator {
    @Override
    public final int compare(Object arg1, Object arg2) {
        byte[] ba1 = (byte[]) arg1;
        byte[] ba2 = (byte[]) arg2;
        for (int i = 0; i < ba1.length && i < ba2.length; i++) {
            byte b1 = ba1[i];
            byte b2 = ba2[i];
            // Java bytes are signed, so 0x80 (-128) sorts before 0x7F (127).
            if (b1 < b2) {
                return -1;
            } else if (b1 > b2) {
                return 1;
            }
        }
        // Reached only when the shared prefix is equal; for example {1,2} sorts before {1,2,0}.
        if (ba1.length < ba2.length) {
            return -1;
        } else if (ba1.length > ba2.length) {
            return 1;
        }
        return 0;
    }
}
