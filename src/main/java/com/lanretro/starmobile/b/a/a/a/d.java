package com.lanretro.starmobile.b.a.a.a;

/**
 * Extension registry. No extensions are known, so it is only passed along.
 */
public final class d {

    static final d a = new d();

    private d() {
    }
}
