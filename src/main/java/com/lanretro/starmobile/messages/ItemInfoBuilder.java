/*
 * Accumulates the five fields of an ItemInfo from setters, from another ItemInfo via mergeFrom, or
 * from protobuf wire input via parseFields, then freezes them into a message. The builder's bits
 * use the same layout as ItemInfo, so buildPartial carries each bit across unchanged. build also
 * rejects a result that lacks name, label or vid. clone round-trips through buildPartial and
 * mergeFrom into a fresh builder.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.Collections;

public final class ItemInfoBuilder extends MessageBuilder {
	private int bitField;
	private Object name = "";
	private Object label = "";
	private int vid;
	private PageBatch metadata = PageBatch.getDefaultInstance();
	private int rank;
	
	ItemInfoBuilder() {}
	
	private ItemInfoBuilder parseFields(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		// Tag 0 ends the input; unknown tags are skipped until one cannot be
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0:
					return this;
				// Tag 10 is field 1 with the length-delimited wire type; the raw ByteString is
				// stored, and ItemInfo.getName converts it on demand.
				case 10: 
					this.bitField |= 0x1;
					this.name = input.readBytes();
					break;
				case 18: 
					this.bitField |= 0x2;
					this.label = input.readBytes();
					break;
				case 24: 
					this.bitField |= 0x4;
					this.vid = input.readInt32();
					break;
				case 34: 
					PageBatchBuilder builder = PageBatch.newBuilder();
					// If metadata was already read, its content is merged in first, so repeated
					// field 4 occurrences combine instead of replacing each other.
					if ((this.bitField & 0x8) == 0x8) {
						builder.mergeFrom(this.metadata);
					}
					readMessage(input, builder, registry);
					PageBatch pageBatch = builder.build();
					if (pageBatch == null) {
						throw new NullPointerException();
					}
					
					this.metadata = pageBatch;
					this.bitField |= 0x8;
					break;
				case 40: 
					this.bitField |= 0x10;
					this.rank = input.readInt32();
					break;
				default: 
					if (!input.skipField(tag)) {
						return this;
					}
			} 
		}
	}
	
	private ItemInfoBuilder copyFromMessage() {
		return new ItemInfoBuilder().mergeFrom(buildPartial());
	}
	
	/**
	 * Throws unless name, label and vid are all set.
	 */
	public final ItemInfo build() {
		ItemInfo partial = buildPartial();
		if (!partial.isFullyInitialized()) {
			throw new UninitializedMessageException(Collections.emptyList());
		} 
		
		return partial;
	}
	
	public final ItemInfoBuilder setVid(int value) {
		this.bitField |= 0x4;
		this.vid = value;
		return this;
	}
	
	public final ItemInfoBuilder setName(String value) {
		// Null is rejected before the bit is set, so a failed call leaves the builder unchanged.
		if (value == null) {
			throw new NullPointerException();
		} 
		
		this.bitField |= 0x1;
		this.name = value;
		return this;
	}
	
	public final ItemInfoBuilder setLabel(String value) {
		if (value == null) {
			throw new NullPointerException();
		} 
		
		this.bitField |= 0x2;
		this.label = value;
		return this;
	}
	
	public final ItemInfoBuilder mergeFrom(ItemInfo info) {
		// The shared default instance is skipped outright; any other message copies only the
		// fields whose has-bit is set.
		if (info != ItemInfo.getDefaultInstance()) {
			if (info.hasName()) {
				setName(info.getName());
			} 
			
			if (info.hasLabel()) {
				setLabel(info.getLabel());
			} 
			
			if (info.hasVid()) {
				setVid(info.getVid());
			} 
			
			if (info.hasMetadata()) {
				PageBatch metadata = info.getMetadata();
				// When this builder has no metadata yet, or still holds the default, the incoming
				// PageBatch is taken by reference; otherwise the two are merged through a
				// PageBatch builder.
				if ((this.bitField & 0x8) != 0x8 || this.metadata == PageBatch.getDefaultInstance()) {
					this.metadata = metadata;
				} else {
					this.metadata = PageBatch.toBuilder(this.metadata).mergeFrom(metadata).build();
				} 
				
				this.bitField |= 0x8;
			} 
			
			if (info.hasRank()) {
				int rank = info.getRank();
				this.bitField |= 0x10;
				this.rank = rank;
			} 
			
		} 
		
		return this;
	}
	
	@Override
	public final ItemInfoBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		return parseFields(input, registry);
	}
	
	@Override
	public final ItemInfoBuilder clone() {
		return copyFromMessage();
	}
	
	public final ItemInfo buildPartial() {
		// The result's bits mirror this builder's: builder bits 0x6 give 0x6, with 0x1 cleared
		// because name was unset. Values are copied whatever the bits, so unset fields carry their
		// defaults, and metadata is shared by reference.
		int bitField = 0x1;
		ItemInfo result = new ItemInfo(this);
		int bitField2 = this.bitField;
		if ((bitField2 & 0x1) != 0x1) {
			bitField = 0;
		} 
		
		result.name = this.name;
		if ((bitField2 & 0x2) == 0x2) {
			bitField |= 0x2;
		} 
		
		result.label = this.label;
		if ((bitField2 & 0x4) == 0x4) {
			bitField |= 0x4;
		} 
		
		result.vid = this.vid;
		if ((bitField2 & 0x8) == 0x8) {
			bitField |= 0x8;
		} 
		
		result.metadata = this.metadata;
		if ((bitField2 & 0x10) == 0x10) {
			bitField |= 0x10;
		} 
		
		result.rank = this.rank;
		result.bitField = bitField;
		return result;
	}
}
