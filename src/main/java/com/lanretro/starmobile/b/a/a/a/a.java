package com.lanretro.starmobile.b.a.a.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the message builders.
 */
public abstract class a implements k {

    public abstract a a(c input, d registry) throws IOException;

    /**
     * @return a copy of this builder.
     */
    public abstract a c();

    /**
     * Merges a whole stream into this builder. A malformed stream is reported as {@link g}.
     */
    public a a(InputStream input) throws IOException {
        CodedInputStream stream = CodedInputStream.newInstance(input);
        try {
            a(new c(stream), d.a);
            stream.checkLastTagWas(0);
        } catch (InvalidProtocolBufferException e) {
            throw new g(e.getMessage());
        }
        return this;
    }
}
