package com.lanretro.starmobile.b.a.a.a;

/**
 * Base of the generated message builders.
 */
public abstract class f extends a {

    /**
     * @return a copy of this builder.
     */
    public abstract f b();
}
