package com.lanretro.starmobile.messages;

import java.io.IOException;

/**
 * Builder for ConditionSet.
 */
public final class ConditionSetBuilder extends com.lanretro.starmobile.b.a.a.a.f {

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

   	private ConditionSetBuilder mergeFromStream(com.lanretro.starmobile.b.a.a.a.c input,
                                              com.lanretro.starmobile.b.a.a.a.d extensionRegistry)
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
		        BatchBuilder subBuilder = Batch.newBuilder();
		        input.a(subBuilder, extensionRegistry);
		        Batch value = subBuilder.buildPartial();
		        if (value == null) {
		          throw new NullPointerException();
		        }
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
      ConditionSet other = build();
      if (other != ConditionSet.getDefaultInstance()) {
        if (!other.conditions.isEmpty()) {
          if (builder.conditions.isEmpty()) {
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
    public final com.lanretro.starmobile.b.a.a.a.a a(com.lanretro.starmobile.b.a.a.a.c input,
            com.lanretro.starmobile.b.a.a.a.d extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final com.lanretro.starmobile.b.a.a.a.f b() {
      return copyBuilder();
    }

    @Override
    public final com.lanretro.starmobile.b.a.a.a.k b(com.lanretro.starmobile.b.a.a.a.c input,
            com.lanretro.starmobile.b.a.a.a.d extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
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
