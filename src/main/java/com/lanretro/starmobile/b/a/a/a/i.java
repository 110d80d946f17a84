package com.lanretro.starmobile.b.a.a.a;

import java.util.List;

/**
 * A list of strings that also takes raw bytes.
 */
public interface i extends List<String> {

    /**
     * Appends the bytes as a string.
     */
    void a(b bytes);
}
