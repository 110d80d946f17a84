/*
 * Thrown by DefinitionLoader when the header's format version has no registered parser, with the
 * version number in the message.
 */
package com.lanretro.starmobile.definition;

/**
 * Exception that signals that the file to be loaded is in an unsupported format.
 */
public final class UnsupportedVersionException extends DefinitionException {
	
	/**
	 * Constructs a new instance.
	 * 
	 * @param version the version number in the file.
	 */
	public UnsupportedVersionException(int version) {
		super("Invalid definition file: unsupported format version " + version);
	}
}
