package com.lanretro.starmobile.messages;

import java.io.IOException;

/**
 * Builder for PropertyValue.
 */
public final class PropertyValueBuilder extends com.lanretro.starmobile.b.a.a.a.f {

    /**
     * Name of package property.
     */
    private java.lang.Object name = "";
    
    /**
     * Value of package property.
     */
    private java.lang.Object value = "";
    
    /**
     * Condition priority.
     */
    private int priority;

    /**
     * Bit fields for state tracking.
     */
    private int bitField;

    // Use PropertyValue.newBuilder() to construct.
    PropertyValueBuilder() {}

    private PropertyValueBuilder mergeFromStream(com.lanretro.starmobile.b.a.a.a.c input,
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
          			bitField |= 0x00000001;
          			name = input.d();
          			break;
        		}
        		case 18: {
          			bitField |= 0x00000002;
          			value = input.d();
          			break;
        		}
        		case 24: {
          			bitField |= 0x00000004;
          			priority = input.e();
          			break;
        		}
      		}
    	}
    }
    
    public final PropertyValue build() {
      PropertyValue result = new PropertyValue(this);
      int from_bitField = bitField;
      int to_bitField = 0;
      if ((from_bitField & 0x00000001) == 0x00000001) {
        to_bitField |= 0x00000001;
      }
      result.name = name;
      if ((from_bitField & 0x00000002) == 0x00000002) {
        to_bitField |= 0x00000002;
      }
      result.value = value;
      if ((from_bitField & 0x00000004) == 0x00000004) {
        to_bitField |= 0x00000004;
      }
      result.priority = priority;
      result.bitField = to_bitField;
      return result;
    }

	public final PropertyValueBuilder mergeFromMessage(PropertyValue other) {
    	if (other == PropertyValue.getDefaultInstance()) return this;
    	if (other.hasName()) {
      		java.lang.String value = other.getName();
      		if (value == null) {
      			throw new NullPointerException();
      		}
      		bitField |= 0x00000001;
      		name = value;
    	}
    	if (other.hasValue()) {
      		java.lang.String value = other.getValue();
      		if (value == null) {
        		throw new NullPointerException();
      		}
      		bitField |= 0x00000002;
      		this.value = value;
    	}
    	if (other.hasPriority()) {
      		int otherPriority = other.getPriority();
      		bitField |= 0x00000004;
      		priority = otherPriority;
    	}
    	return this;
  	}
    
  	private PropertyValueBuilder copyBuilder() {
    		return new PropertyValueBuilder().mergeFromMessage(build());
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
