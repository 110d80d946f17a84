/*
 * Base for builders that merge protobuf wire data: subclasses read their fields in
 * mergeFrom(CodedInputStream, ...), and the helpers here handle a whole stream and an embedded
 * length-delimited message.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the message builders, which read their fields from a {@link CodedInputStream}.
 */
public abstract class MessageBuilder {

    public abstract MessageBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite registry)
            throws IOException;

    /**
     * @return a copy of this builder.
     */
    @Override
    public abstract MessageBuilder clone();

    /**
     * Merges a whole stream into this builder.
     */
    public MessageBuilder mergeFrom(InputStream input) throws IOException {
        CodedInputStream stream = CodedInputStream.newInstance(input);
        mergeFrom(stream, ExtensionRegistryLite.getEmptyRegistry());
        // Throws unless parsing ended on tag 0, that is at the end of input rather than on an
        // end-group tag.
        stream.checkLastTagWas(0);
        return this;
    }

    /**
     * Reads one length-delimited embedded message into the builder.
     */
    static void readMessage(CodedInputStream input, MessageBuilder builder,
            ExtensionRegistryLite registry) throws IOException {
        // Limits the input to the message's length prefix so that the nested builder stops there;
        // popLimit afterwards restores the outer message's limit.
        int oldLimit = input.pushLimit(input.readRawVarint32());
        builder.mergeFrom(input, registry);
        input.checkLastTagWas(0);
        input.popLimit(oldLimit);
    }
}
