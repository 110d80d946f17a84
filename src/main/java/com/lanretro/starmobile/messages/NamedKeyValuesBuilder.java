/*
 * Builds a NamedKeyValues from wire input: field 1 is the name as raw bytes, and each field 2 is a
 * nested pair built into a PageMetadata and appended. Bit 0x1 marks the name as set, while bit 0x2
 * only marks items as a private mutable copy and is not passed to the message.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NamedKeyValuesBuilder extends MessageBuilder {
	private int bitField;
	private Object name = "";
	private List items = Collections.emptyList();
	
	NamedKeyValuesBuilder() {}
	
	private NamedKeyValuesBuilder parseFields(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		// Tag 0 ends the input; unknown tags are skipped until one cannot be
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10: 
					this.bitField |= 0x1;
					this.name = input.readBytes();
					break;
				case 18: 
					KeyValuePairBuilder builder = PageMetadata.newBuilder();
					readMessage(input, builder, registry);
					PageMetadata tempItem = builder.build();
					if (tempItem == null) {
						throw new NullPointerException();
					}
					
					ensureItemsIsMutable();
					this.items.add(tempItem);
					break;
				default: 
					if (!input.skipField(tag)) {
						return this;
					}
			} 
		}
	}
	
	private NamedKeyValuesBuilder copyFromMessage() {
		NamedKeyValuesBuilder builder = new NamedKeyValuesBuilder();
		// The built message's getName may convert a ByteString to a String, and the clone receives
		// that String; items is shared as the list build just produced.
		NamedKeyValues defaultInstance = build();
		if (defaultInstance != NamedKeyValues.getDefaultInstance()) {
			if (defaultInstance.hasName()) {
				String name = defaultInstance.getName();
				if (name == null) {
					throw new NullPointerException();
				}
				
				builder.bitField |= 0x1;
				builder.name = name;
			} 
			
			if (!defaultInstance.items.isEmpty()) {
				if (builder.items.isEmpty()) {
					builder.items = defaultInstance.items;
					builder.bitField &= ~0x2;
				} else {
					builder.ensureItemsIsMutable();
					builder.items.addAll(defaultInstance.items);
				} 
			} 
		} 
		
		return builder;
	}
	
	private void ensureItemsIsMutable() {
		if ((this.bitField & 0x2) != 0x2) {
			this.items = new ArrayList(this.items);
			this.bitField |= 0x2;
		} 
	}
	
	public final NamedKeyValues build() {
		// build checks nothing, so a group missing its name is caught only later by
		// areItemsInitialized. Only bit 0x1 reaches the message, and items is frozen here so later
		// appends copy it first.
		NamedKeyValues defaultInstance = new NamedKeyValues(this);
		int bitField = this.bitField;
		int bitField2 = 0x1;
		if ((bitField & 0x1) != 0x1) {
			bitField2 = 0;
		} 
		
		defaultInstance.name = this.name;
		if ((bitField & 0x2) == 0x2) {
			this.items = Collections.unmodifiableList(this.items);
			this.bitField &= ~0x2;
		} 
		
		defaultInstance.items = this.items;
		defaultInstance.bitField = bitField2;
		return defaultInstance;
	}
	
	@Override
	public final NamedKeyValuesBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		return parseFields(input, registry);
	}
	
	@Override
	public final NamedKeyValuesBuilder clone() {
		return copyFromMessage();
	}
}
