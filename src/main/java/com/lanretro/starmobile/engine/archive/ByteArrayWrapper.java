package com.lanretro.starmobile.engine.archive;

import java.util.Arrays;

/**
 * Class that wraps a byte array and defines equality based upon the contents of the array
 */
public final class ByteArrayWrapper {
    /**
     * Changing the array's contents while the wrapper is a hash key changes its hash and loses the
     * entry.
     */
    private byte[] data;

    public ByteArrayWrapper(byte[] data) {
        this.data = data;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        ByteArrayWrapper otherWrapper = (ByteArrayWrapper) other;
        // Compares contents, not identity; hashCode must stay consistent with this, so both use
        // Arrays.
        return Arrays.equals(data, otherWrapper.data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(data);
    }

    public final int length() {
        return data.length;
    }
}
