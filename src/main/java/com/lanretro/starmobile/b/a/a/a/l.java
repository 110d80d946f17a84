package com.lanretro.starmobile.b.a.a.a;

/**
 * Signals a message that lacks required fields.
 */
public class l extends RuntimeException {

    public l() {
        super("Message was missing required fields.");
    }

    /**
     * @return the matching invalid protocol buffer exception.
     */
    public g a() {
        return new g(getMessage());
    }
}
