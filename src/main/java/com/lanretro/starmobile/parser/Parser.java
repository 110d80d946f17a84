package com.lanretro.starmobile.parser;

import com.lanretro.starmobile.definition.DefinitionException;
import com.lanretro.starmobile.messages.Manifest;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for parsing a Manifest object from the input stream
 * for different input formats.
 */
public interface Parser {

    /**
     * Returns a Manifest built from the stream, or throws DefinitionException or IOException.
     */
    public Manifest parse(InputStream inputStream) throws DefinitionException,IOException;
}
