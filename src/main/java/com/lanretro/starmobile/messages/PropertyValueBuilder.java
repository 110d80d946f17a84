/*
 * Collects the name, value and priority of a PropertyValue, either by parsing protocol buffer
 * input or by merging another PropertyValue. Bits 1, 2 and 4 track which fields were set. build
 * copies the fields and those bits into a new message. clone builds and merges the result into a
 * fresh builder, which gives an independent copy.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

/**
 * Builder for PropertyValue.
 */
public final class PropertyValueBuilder extends MessageBuilder {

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

    private PropertyValueBuilder mergeFromStream(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
    	while (true) {
      		int tag = input.readTag();
      		// A tag combines the field number and the wire type: 10 and 18 are fields 1 and 2 as
      		// length-delimited bytes, and 24 is field 3 as a varint. Tag 0 or an end-group tag
      		// stops the loop.
      		switch (tag) {
        		case 0:
          			return this;
        		default: {
          			if (!input.skipField(tag)) {
            			return this;
          			}
          			break;
        		}
        		case 10: {
          			bitField |= 0x00000001;
          			// The bytes are kept undecoded, and PropertyValue decodes them when they are
          			// read. A repeated field overwrites the earlier value.
          			name = input.readBytes();
          			break;
        		}
        		case 18: {
          			bitField |= 0x00000002;
          			value = input.readBytes();
          			break;
        		}
        		case 24: {
          			bitField |= 0x00000004;
          			priority = input.readInt32();
          			break;
        		}
      		}
    	}
    }
    
    public final PropertyValue build() {
      PropertyValue result = new PropertyValue(this);
      int from_bitField = bitField;
      // Only bits 1, 2 and 4 are carried over, so result.bitField equals bitField & 7. Unset
      // fields still copy their defaults, "" or 0.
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
    	// The shared default instance is skipped by identity, since none of its fields is marked
    	// present.
    	if (other == PropertyValue.getDefaultInstance()) return this;
    	// Present fields overwrite this builder's values and absent ones keep them; for example,
    	// merging a message with only priority 5 changes the priority alone.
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
    		// build leaves this builder untouched, so the copy and the original can change
    		// independently.
    		return new PropertyValueBuilder().mergeFromMessage(build());
  	}

    @Override
    public final PropertyValueBuilder mergeFrom(CodedInputStream input,
            ExtensionRegistryLite extensionRegistry) throws IOException {
      return mergeFromStream(input, extensionRegistry);
    }

    @Override
    public final PropertyValueBuilder clone() {
      return copyBuilder();
    }
}
