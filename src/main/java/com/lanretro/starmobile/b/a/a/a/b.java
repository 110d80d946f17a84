package com.lanretro.starmobile.b.a.a.a;

import com.lanretro.starmobile.shared.data.bytes.core.ScanChecks;

import java.nio.charset.StandardCharsets;

/**
 * An immutable sequence of bytes read from a message.
 */
public final class b implements ScanChecks {

    public static final b a = new b(new byte[0]);

    private final byte[] bytes;

    b(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * @return the bytes decoded as UTF-8.
     */
    public String c() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public int size() {
        return bytes.length;
    }

    @Override
    public byte byteAt(int index) {
        return bytes[index];
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
