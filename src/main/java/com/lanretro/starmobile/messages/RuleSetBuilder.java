/*
 * Builds a RuleSet from protocol buffer input, appending one Record for each occurrence of field 1
 * and skipping other fields. It uses the same copy-on-write list scheme as ConditionSetBuilder:
 * bit 0x01 means rules is a private ArrayList, and build freezes the list and clears the bit.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

/**
 * Builder for RuleSet.
 */
public final class RuleSetBuilder extends MessageBuilder {

    /**
     * Bit fields for state tracking.
     */
    private int bitField;
    
    /**
     * The rules in the rule-set.
     */
    private java.util.List rules = java.util.Collections.emptyList();

    // Use RuleSet.newBuilder() to construct.
    RuleSetBuilder() {}
    
	private RuleSetBuilder mergeFromStream(CodedInputStream input,
                                       ExtensionRegistryLite extReg)
    	throws java.io.IOException {
	    while (true) {
		    int tag = input.readTag();
		    // Stops on tag 0 at the end of input, or when skipField reports an end-group tag.
		    switch (tag) {
		      case 0:
		        return this;
		      default: {
		        if (!input.skipField(tag)) {
		          return this;
		        }
		        break;
		      }
		      // Tag 10 is field 1 with wire type 2, a length-delimited Record.
		      case 10: {
		        RecordBuilder subBuilder = Record.newBuilder();
		        readMessage(input, subBuilder, extReg);
		        Record value = subBuilder.buildPartial();
		        if (value == null) {
		          throw new NullPointerException();
		        }
		        // The first add after construction or after build copies the list, so a RuleSet
		        // already built keeps its contents.
		        ensureRulesMutable();
		        this.rules.add(value);
		        break;
		      }
		    }
	    }
  	}
	
    public final RuleSet build() {
      RuleSet result = new RuleSet(this);
      int from_bitField = this.bitField;
      if ((bitField & 0x01) == 0x01) {
        this.rules = java.util.Collections.unmodifiableList(this.rules);
        bitField = (bitField & ~0x01);
      }
      result.rules = rules;
      return result;
    }
    
    private RuleSetBuilder copyBuilder() {
      RuleSetBuilder builder = new RuleSetBuilder();
      // Calling build here also freezes this builder's list. The new builder takes that list by
      // reference with the bit cleared, so both builders copy it before their next add.
      RuleSet other = build();
      if (other != RuleSet.getDefaultInstance()) {
        if (!other.rules.isEmpty()) {
          if (builder.rules.isEmpty()) {
            builder.rules = other.rules;
            builder.bitField = (builder.bitField & ~0x01);
          } else {
            builder.ensureRulesMutable();
            builder.rules.addAll(other.rules);
          }
        }
      }
      return builder;
    }

    private void ensureRulesMutable() {
      if ((bitField & 0x01) != 0x01) {
        rules = new java.util.ArrayList(rules);
        bitField |= 0x01;
      }
    }

    @Override
    public final RuleSetBuilder mergeFrom(CodedInputStream input,
            ExtensionRegistryLite extReg) throws IOException {
      return mergeFromStream(input, extReg);
    }

    @Override
    public final RuleSetBuilder clone() {
      return copyBuilder();
    }
}
