package com.lanretro.starmobile.messages;

import java.io.IOException;

/**
 * Builder for RuleSet.
 */
public final class RuleSetBuilder extends com.lanretro.starmobile.b.a.a.a.f {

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
    
	private RuleSetBuilder mergeFromStream(com.lanretro.starmobile.b.a.a.a.c input,
                                       com.lanretro.starmobile.b.a.a.a.d extReg)
    	throws java.io.IOException {
	    while (true) {
		    int tag = input.a();
		    switch (tag) {
		      case 0:
		        return this;
		      default: {
		        if (!input.b(tag)) {
		          return this;
		        }
		        break;
		      }
		      case 10: {
		        RecordBuilder subBuilder = Record.newBuilder();
		        input.a(subBuilder, extReg);
		        Record value = subBuilder.buildPartial();
		        if (value == null) {
		          throw new NullPointerException();
		        }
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
    public final com.lanretro.starmobile.b.a.a.a.a a(com.lanretro.starmobile.b.a.a.a.c input,
            com.lanretro.starmobile.b.a.a.a.d extReg) throws IOException {
      return mergeFromStream(input, extReg);
    }

    @Override
    public final com.lanretro.starmobile.b.a.a.a.f b() {
      return copyBuilder();
    }

    @Override
    public final com.lanretro.starmobile.b.a.a.a.k b(com.lanretro.starmobile.b.a.a.a.c input,
            com.lanretro.starmobile.b.a.a.a.d extReg) throws IOException {
      return mergeFromStream(input, extReg);
    }

    @Override
    public final com.lanretro.starmobile.b.a.a.a.a c() {
      return copyBuilder();
    }

    @Override
    public final Object clone() {
      return copyBuilder();
    }
}
