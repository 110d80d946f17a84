/*
 * Checked exception raised while a definition file is read. DefinitionLoader wraps end-of-file,
 * decryption and type-code failures in it, and UnsupportedVersionException extends it for unknown
 * format versions. The constructors only pass the message and cause on to Exception.
 */
package com.lanretro.starmobile.definition;

/**
 * Signals that an exception of some sort has occurred while loading definition.
 */
public class DefinitionException extends Exception {
	/**
	 * Constructs a <code>DefinitionException</code> with no detail 
	 * message.
	 */
	public DefinitionException() {
		super();
	}
	
	/**
	 * Constructs a <code>DefinitionException</code> with the specified detail message.
	 *
	 * @param	s   the detail message.
	 */
	public DefinitionException(String s) {
		super(s);
	}
	
	/**
	 * Constructs a <code>DefinitionException</code> with the specified detail message
	 * and the specified cause.
	 *
	 * @param s the detail message.
	 * @param cause the original <code>Throwable</code> that caused this exception.
	 */
	public DefinitionException(String s, Throwable cause) {
		super(s, cause);
	}

	/**
	 * Constructs a <code>DefinitionException</code> with the specified cause.
	 * 
	 * @param cause the original <code>Throwable</code> that caused this exception.
	 */
	public DefinitionException(Throwable cause) {
		// With only a cause, the detail message becomes the cause's string form, as happens when
		// DefinitionLoader wraps an invalid type code.
		super(cause);
	}
}
