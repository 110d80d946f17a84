/*
 * Builds a ConditionSet from protocol buffer input and appends one Batch for each occurrence of
 * field 1. Bit 0x01 of bitField records that conditions is a private ArrayList the builder may
 * modify. build freezes the list and clears the bit, so later merging copies the list first and
 * never alters a built message.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

/**
 * Builder for ConditionSet.
 */
public final class ConditionSetBuilder extends MessageBuilder {

    /**
     * Bit fields for state tracking.
     */
    private int bitField;
    
    /**
     * List of condition sets.
     */
    private java.util.List conditions = java.util.Collections.emptyList();

    // Use ConditionSet.newBuilder() to construct.
    ConditionSetBuilder() {
    }

   	private ConditionSetBuilder mergeFromStream(CodedInputStream input,
                                              ExtensionRegistryLite extensionRegistry)
    	throws java.io.IOException {
	    while (true) {
		    int tag = input.readTag();
		    // Tag 0 marks the end of input; skipField returns false for an end-group tag, which
		    // also ends this message.
		    switch (tag) {
		      case 0:
		        return this;
		      default: {
		        if (!input.skipField(tag)) {
		          return this;
		        }
		        break;
		      }
		      // Tag 10 is field 1 with wire type 2, a length-delimited embedded message.
		      case 10: {
		        BatchBuilder subBuilder = Batch.newBuilder();
		        readMessage(input, subBuilder, extensionRegistry);
		        Batch value = subBuilder.buildPartial();
		        if (value == null) {
		          throw new NullPointerException();
		        }
		        // The first add after construction or after build copies the list, so a list
		        // shared with a built ConditionSet stays unchanged.
		        ensureConditionsMutable();
		        this.conditions.add(value);
		        break;
		      }
		    }
	    }
    }

    final ConditionSet build() {
      ConditionSet result = new ConditionSet(this);
      int from_bitField = this.bitField;
      if ((bitField & 0x01) == 0x01) {
        this.conditions = java.util.Collections.unmodifiableList(this.conditions);
        bitField = (bitField & ~0x01);
      }
      result.conditions = conditions;
      return result;
    }
    
    private ConditionSetBuilder copyBuilder() {
       ConditionSetBuilder builder = new ConditionSetBuilder();
      // Calling build here also freezes this builder's list, so its next add makes a copy.
      ConditionSet other = build();
      if (other != ConditionSet.getDefaultInstance()) {
        if (!other.conditions.isEmpty()) {
          if (builder.conditions.isEmpty()) {
            // The fresh builder's list is empty, so it takes the built list by reference with bit
            // 0x01 cleared and copies it on its first add.
            builder.conditions = other.conditions;
            builder.bitField = (builder.bitField & ~0x01);
          } else {
            builder.ensureConditionsMutable();
            builder.conditions.addAll(other.conditions);
          }
        }
      }
      return builder;
    }

    private void ensureConditionsMutable() {
      if ((bitField & 0x01) != 0x01) {
        conditions = new java.util.ArrayList(conditions);
        bitField |= 0x01;
      }
    }

    @Override
    public final ConditionSetBuilder mergeFrom(CodedInputStream input,
            ExtensionRegistryLite extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final ConditionSetBuilder clone() {
      return copyBuilder();
    }
}
