/*
 * Builds an ItemRecord from wire input or setters, tracking info under bit 0x1 and digest under
 * 0x2, the same layout the message uses. Nested parts are read with buildPartial, so required
 * fields missing inside them surface only when build calls isFullyInitialized. clone rebuilds a
 * fresh builder from buildPartial.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.Collections;

public final class ItemRecordBuilder extends MessageBuilder {
	private int bitField;
	private ItemInfo info = ItemInfo.getDefaultInstance();
	private CacheSnapshot digest = CacheSnapshot.getDefaultInstance();
	
	ItemRecordBuilder() {}
	
	private ItemRecordBuilder parseFields(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		// Tag 0 ends the input; unknown tags are skipped until one cannot be
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10: 
					// A repeated field 1 merges into the info already held. The nested result
					// comes from buildPartial and is stored through setInfo, which sets bit 0x1.
					ItemInfoBuilder itemInfoBuilder = ItemInfo.newBuilder();
					if ((this.bitField & 0x1) == 0x1) {
						itemInfoBuilder.mergeFrom(this.info);
					}
					
					readMessage(input, itemInfoBuilder, registry);
					setInfo(itemInfoBuilder.buildPartial());
					break;
				case 18: 
					CacheSnapshotBuilder builder = CacheSnapshot.newBuilder();
					if ((this.bitField & 0x2) == 0x2) {
						builder.mergeFrom(this.digest);
					}
					
					readMessage(input, builder, registry);
					CacheSnapshot temp = builder.buildPartial();
					if (temp == null) {
						throw new NullPointerException();
					}
					
					this.digest = temp;
					this.bitField |= 0x2;
					break;
				default: 
					if (!input.skipField(tag)) {
						return this;
					}
			} 
		}
	}
	
	private ItemRecordBuilder copyFromMessage() {
		ItemRecordBuilder builder = new ItemRecordBuilder();
		ItemRecord partial = buildPartial();
		if (partial != ItemRecord.getDefaultInstance()) {
			if (partial.hasInfo()) {
				ItemInfo info = partial.getInfo();
				// The new builder starts with no bits set, so this condition holds and info is
				// shared by reference with the partial; the same holds for digest below.
				if ((builder.bitField & 0x1) != 0x1 || builder.info == ItemInfo.getDefaultInstance()) {
					builder.info = info;
				} else {
					builder.info = ItemInfo.toBuilder(builder.info).mergeFrom(info).buildPartial();
				} 
				
				builder.bitField |= 0x1;
			} 
			
			if (partial.hasDigest()) {
				CacheSnapshot digest = partial.getDigest();
				if ((builder.bitField & 0x2) != 0x2 || builder.digest == CacheSnapshot.getDefaultInstance()) {
					builder.digest = digest;
				} else {
					builder.digest = CacheSnapshot.toBuilder(builder.digest).mergeFrom(digest).buildPartial();
				} 
				
				builder.bitField |= 0x2;
			} 
		} 
		
		return builder;
	}
	
	public final ItemRecord build() {
		ItemRecord partial = buildPartial();
		if (!partial.isFullyInitialized()) {
			throw new UninitializedMessageException(Collections.emptyList());
		} 
		
		return partial;
	}
	
	/**
	 * The snapshot is built from the given builder at call time and the result is stored; the
	 * builder itself is not kept.
	 */
	public final ItemRecordBuilder setDigest(CacheSnapshotBuilder builder) {
		this.digest = builder.build();
		this.bitField |= 0x2;
		return this;
	}
	
	public final ItemRecordBuilder setInfo(ItemInfo value) {
		if (value == null) {
			throw new NullPointerException();
		} 
		
		this.info = value;
		this.bitField |= 0x1;
		return this;
	}
	
	@Override
	public final ItemRecordBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		return parseFields(input, registry);
	}
	
	@Override
	public final ItemRecordBuilder clone() {
		return copyFromMessage();
	}
	
	public final ItemRecord buildPartial() {
		// Bits map one to one: builder bits 0x2 alone yield a record where hasDigest is true and
		// hasInfo is false, while info still holds the default ItemInfo.
		int bitField = 0x1;
		ItemRecord result = new ItemRecord(this);
		int bitField2 = this.bitField;
		if ((bitField2 & 0x1) != 0x1) {
			bitField = 0;
		} 
		
		result.info = info;
		if ((bitField2 & 0x2) == 0x2) {
			bitField |= 0x2;
		} 
		
		result.digest = digest;
		result.bitField = bitField;
		return result;
	}
}
