/*
 * Message holding a list of Batch objects read from protocol buffer bytes. ConditionSetBuilder
 * parses the stream and assigns the list directly through the package-private field. parseFrom
 * then checks that every Batch is initialized before it returns.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.UninitializedMessageException;

import java.util.Collections;

/**
 * Top-level object store multiple condition sets.
 */
public final class ConditionSet {

    // Single default instance.
    private static final ConditionSet defaultInstance;

    static {
      defaultInstance = new ConditionSet();
      // The shared default always holds an empty immutable list.
      defaultInstance.conditions = java.util.Collections.emptyList();
    }

    public static ConditionSet getDefaultInstance() {
      return defaultInstance;
    }
    
    /**
     * List of condition sets.
     */
    java.util.List conditions;

	// Use newBuilder() to construct.
    private ConditionSet () {
    }

    public static ConditionSetBuilder newBuilder() {
        return new ConditionSetBuilder();
    }

    public final java.util.List getConditions() {
      return conditions;
    }

    private byte initialized = -1;
    /**
     * The answer is cached in initialized: -1 means unknown, 0 false and 1 true, so the list is
     * scanned at most once per instance.
     */
    public final boolean isValid() {
      byte isInitialized = initialized;
      if (isInitialized != -1) { return isInitialized == 1; }
      
      for (int i = 0; i < conditions.size(); i++) {
        if (!((Batch) conditions.get(i)).isInitialized()) {
          initialized = 0;
          return false;
        }
      }
      initialized = 1;
      return true;
    }
    
    public static ConditionSet parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      ConditionSet message = ((ConditionSetBuilder)newBuilder().mergeFrom(input))
          .build();
      // An incomplete Batch becomes an InvalidProtocolBufferException, which is an IOException, so
      // callers handle it like a read failure.
      if (!message.isValid()) {
        throw new UninitializedMessageException(Collections.emptyList()).asInvalidProtocolBufferException();
      }
      return message;
    }

    ConditionSet(ConditionSetBuilder builder) {
    	// The builder argument is ignored; ConditionSetBuilder.build sets conditions afterwards.
    	this(builder, (byte) 0);
    }
    
    private ConditionSet(ConditionSetBuilder builder, byte x0) {
    	// Empty
    }
}
