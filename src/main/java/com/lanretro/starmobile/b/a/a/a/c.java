package com.lanretro.starmobile.b.a.a.a;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * Reads protocol buffer wire data through a {@link CodedInputStream}.
 */
public final class c {

    private final CodedInputStream input;

    c(CodedInputStream input) {
        this.input = input;
    }

    /**
     * @return the next tag, or 0 at the end of the input.
     */
    public int a() throws IOException {
        return input.readTag();
    }

    /**
     * Skips the field of the given tag.
     *
     * @return false when the tag ends the current group, so parsing stops.
     */
    public boolean b(int tag) throws IOException {
        return input.skipField(tag);
    }

    public int c() throws IOException {
        return input.readInt32();
    }

    public int e() throws IOException {
        return input.readInt32();
    }

    public long b() throws IOException {
        return input.readInt64();
    }

    public b d() throws IOException {
        return new b(input.readByteArray());
    }

    /**
     * Reads one length-delimited embedded message into the builder.
     */
    public void a(k builder, d registry) throws IOException {
        int oldLimit = input.pushLimit(input.readRawVarint32());
        builder.b(this, registry);
        input.checkLastTagWas(0);
        input.popLimit(oldLimit);
    }
}
