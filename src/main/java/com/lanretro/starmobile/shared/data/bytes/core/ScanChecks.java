package com.lanretro.starmobile.shared.data.bytes.core;

/**
 * A sequence of bytes that can be checked, such as for valid UTF-8.
 */
public interface ScanChecks {

    int size();

    byte byteAt(int index);
}
