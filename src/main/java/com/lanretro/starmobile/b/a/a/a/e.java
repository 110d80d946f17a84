package com.lanretro.starmobile.b.a.a.a;

/**
 * Base of the messages.
 */
public abstract class e {

    protected e() {
    }

    protected e(byte unused) {
    }
}
