/*
 * Checked exception that readDex throws for a missing magic or an offset outside the data; in the
 * second case it wraps the IndexOutOfBoundsException.
 */
package com.lanretro.starmobile.engine.dex;

/**
 * Signals a classes.dex that cannot be read.
 */
public class InvalidDexException extends Exception {

    public InvalidDexException(String message) {
        super(message);
    }

    public InvalidDexException(String message, Throwable cause) {
        super(message, cause);
    }
}
