package com.lanretro.starmobile.b.a.a.a;

import java.util.ArrayList;

/**
 * A growable {@link i}.
 */
public class h extends ArrayList<String> implements i {

    /** The empty, unmodifiable instance. */
    public static final i a = new m(new h());

    public h() {
    }

    public h(i other) {
        super(other);
    }

    @Override
    public void a(b bytes) {
        add(bytes.c());
    }
}
