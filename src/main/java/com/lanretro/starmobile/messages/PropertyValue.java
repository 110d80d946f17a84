/*
 * Message carrying a property name, a property value and an int priority for conditions. name and
 * value may arrive from PropertyValueBuilder as raw ByteString and are decoded to Strings when
 * read. Bits 1, 2 and 4 of bitField mark which fields were present. toBuilder copies an existing
 * message into a new builder through mergeFromMessage.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.ByteString;
import com.lanretro.starmobile.engine.ApkScanner;

/**
 * Internal representation for condition properties.
 */
public final class PropertyValue {

    // Single default instance.
    private static final PropertyValue defaultInstance;

    static {
      defaultInstance = new PropertyValue();
      defaultInstance.name = "";
      defaultInstance.value = "";
      // The default fields are empty strings and 0, but bitField stays 0, so every has method
      // returns false.
      defaultInstance.priority = 0;
    }

    public static PropertyValue getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * Name of package property.
     */
    java.lang.Object name;
    
    /**
     * Value of package property.
     */
    java.lang.Object value;
    
    /**
     * Condition priority.
     */
    int priority;
    
    /**
     * Bit fields for state tracking.
     */
    int bitField;

	// Use newBuilder() or toBuilder() to construct.
    private PropertyValue () {
    }
    
    public static PropertyValueBuilder toBuilder(PropertyValue prototype) {
        // Only the fields marked present in the prototype are copied, and they are copied as
        // decoded Strings.
        return newBuilder().mergeFromMessage(prototype);
    }

	public static PropertyValueBuilder newBuilder() {
        return new PropertyValueBuilder();
    }

    public final boolean hasName() {
      return ((bitField & 1) == 1);
    }
    public final java.lang.String getName() {
      java.lang.Object ref = name;
      if (ref instanceof String) {
        return (java.lang.String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        // The decoded String is cached back into name only when ApkScanner.isValidUtf8 returns
        // true for the bytes; otherwise decoding repeats on each call.
        java.lang.String s = bs.toStringUtf8();
        if (ApkScanner.isValidUtf8(bs))
        {
          name = s;
        }
        return s;
      }
    }

    public final boolean hasValue() {
      return ((bitField & 2) == 2);
    }
    public final java.lang.String getValue() {
      java.lang.Object ref = value;
      if (ref instanceof String) {
        return (java.lang.String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        // Uses the same lazy decoding and conditional caching as getName, applied to value.
        java.lang.String s = bs.toStringUtf8();
        if (ApkScanner.isValidUtf8(bs))
        {
          value = s;
        }
        return s;
      }
    }

    public final boolean hasPriority() {
      return ((bitField & 4) == 4);
    }
    public final int getPriority() {
      return priority;
    }

    private byte initialized = -1;
    /**
     * The message is valid only when all three bits are set, that is bitField 7; for example, 3,
     * with the priority missing, is invalid. The answer is cached in initialized.
     */
    public final boolean isValid() {
      byte isInitialized = initialized;
      if (isInitialized != -1) { return isInitialized == 1; }
      
      if (!hasName()) {
        initialized = 0;
        return false;
      }
      
      if (!hasValue()) {
        initialized = 0;
        return false;
      }
      
      if (!hasPriority()) {
        initialized = 0;
        return false;
      }
      
      initialized = 1;
      return true;
    }
    
    PropertyValue(PropertyValueBuilder builder) {
    	// The builder argument is ignored; PropertyValueBuilder.build fills the fields afterwards.
    	this(builder, (byte)0);
    }
    
    private PropertyValue(PropertyValueBuilder builder, byte x0) {
    	// Empty
    }
}
