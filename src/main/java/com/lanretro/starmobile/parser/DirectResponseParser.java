package com.lanretro.starmobile.parser;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lanretro.starmobile.definition.DefinitionException;
import com.lanretro.starmobile.messages.Manifest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses Manifest protocol buffer from the input stream directly.
 */
public final class DirectResponseParser implements Parser {

    @Override
    public final Manifest parse(InputStream inputStream)
            throws DefinitionException, IOException {
        // No conversion is done, so the stream must already hold a Manifest. Only
        // InvalidProtocolBufferException is wrapped, keeping it as the cause, and IOException
        // propagates unchanged.
        try {
            return Manifest.parseFrom(inputStream);
        } catch (InvalidProtocolBufferException e) {
            throw new DefinitionException("Invalid protocol buffer payload: " + e.getMessage(), e);
        }
    }
}
