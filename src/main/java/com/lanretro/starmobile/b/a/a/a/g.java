package com.lanretro.starmobile.b.a.a.a;

import java.io.IOException;

/**
 * Signals an invalid protocol buffer.
 */
public class g extends IOException {

    public g(String message) {
        super(message);
    }
}
