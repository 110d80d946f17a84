/*
 * Message pairing a string key with an int value, as read from PageIndex entries and used by
 * PropertyIndex. The key may be held as a raw ByteString and is decoded to a String on demand.
 * Bits 1 and 2 of bitField record whether the key and the value were present, and isValid requires
 * both.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.ByteString;
import com.lanretro.starmobile.engine.ApkScanner;

/**
 * Object with the key and its encoded value.
 */
public final class NameIndexEntry {

    // Single default instance.
    private static final NameIndexEntry defaultInstance;

    static {
      defaultInstance = new NameIndexEntry();
      defaultInstance.key = "";
      // The default instance has bitField 0, so hasKey and hasValue are false and isValid returns
      // false even though the fields are filled.
      defaultInstance.value = 0;
    }

    public static NameIndexEntry getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * The key name.
     */
    java.lang.Object key;
    
    /**
     * The encoded value.
     */
    int value;
    
    /**
     * Bit fields for tracking state of the message.
     */
    int bitField;

    // Use newBuilder() to construct.
	private NameIndexEntry () {
    }
    
    public static PageEntryBuilder newBuilder() {
        return PageEntryBuilder.create();
    }

    public final boolean hasKey() {
      return ((bitField & 1) == 1);
    }
    public final java.lang.String getKey() {
      java.lang.Object ref = key;
      if (ref instanceof String) {
        return (java.lang.String) ref;
      } else {
        // The bytes are decoded as UTF-8. The String is cached in key only when
        // ApkScanner.isValidUtf8 returns true for the bytes; otherwise each call decodes again.
        ByteString bs = (ByteString) ref;
        java.lang.String s = bs.toStringUtf8();
        if (ApkScanner.isValidUtf8(bs))
        {
          key = s;
        }
        return s;
      }
    }

    public final boolean hasValue() {
      return ((bitField & 2) == 2);
    }
    public final int getValue() {
      return value;
    }

    private byte initialized = -1;
    /**
     * For example, bitField 3 gives true, while bitField 1, with the value missing, gives false;
     * the first answer is cached in initialized.
     */
    public final boolean isValid() {
      byte isInitialized = initialized;
      if (isInitialized != -1) { return isInitialized == 1; }
      
      if (!hasKey()) {
        initialized = 0;
        return false;
      }
      
      if (!hasValue()) {
        initialized = 0;
        return false;
      }
      
      initialized = 1;
      return true;
    }
    
    NameIndexEntry(PageEntryBuilder builder) {
    	this(builder, (byte)0);
    }
    
    private NameIndexEntry(PageEntryBuilder builder, byte x0) {
    	// Empty
    }
}
