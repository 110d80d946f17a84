/*
 * Gathers repeated ItemRecord and NamedKeyValues entries, a type and a PageIndex config block from
 * wire input or setters, and freezes them into a Manifest. Lists start as shared immutable empty
 * lists and are copied into an ArrayList only on the first append, which bits 0x1 and 0x4 track.
 * buildPartial wraps them as unmodifiable again and clears those bits, so the builder can keep
 * appending after a build without altering the message already handed out.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bits: 0x1 means records is mutable, 0x2 means type is set, 0x4 means namedKeyValues is
 * mutable, 0x8 means configBlock is set. 0x1 and 0x4 are not has-bits.
 */
public final class ManifestBuilder extends MessageBuilder {
	private int bitField;
	private List records = Collections.emptyList();
	private int type = 1;
	private List namedKeyValues = Collections.emptyList();
	private PageIndex configBlock = PageIndex.getDefaultInstance();
	
	ManifestBuilder() {}
	
	private ManifestBuilder parseFields(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		// Tag 0 ends the input; unknown tags are skipped until one cannot be
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10: 
					// Each field 1 occurrence is parsed into a new ItemRecordBuilder and appended,
					// so records are never merged; buildPartial lets incomplete records through
					// until the final check.
					ItemRecordBuilder builder = ItemRecord.newBuilder();
					readMessage(input, builder, registry);
					addRecord(builder.buildPartial());
					break;
				case 16: 
					this.bitField |= 0x2;
					this.type = input.readInt32();
					break;
				case 26: 
					NamedKeyValuesBuilder valuesBuilder = NamedKeyValues.newBuilder();
					readMessage(input, valuesBuilder, registry);
					// Field 3 groups are appended in wire order; NamedKeyValuesBuilder.build does
					// not check that the name is set.
					NamedKeyValues namedKeyValues = valuesBuilder.build();
					if (namedKeyValues == null) {
						throw new NullPointerException();
					}

					ensureNamedKeyValuesIsMutable();
					this.namedKeyValues.add(namedKeyValues);
					break;
				case 34: 
					PageIndexBuilder indexBuilder = PageIndex.newBuilder();
					// A repeated field 4 merges into the config block already held rather than
					// replacing it.
					if ((this.bitField & 0x8) == 0x8) {
						indexBuilder.mergeFrom(this.configBlock);
					}
					readMessage(input, indexBuilder, registry);
					PageIndex pageIndex = indexBuilder.buildPartial();
					if (pageIndex == null) {
						throw new NullPointerException();
					}

					this.configBlock = pageIndex;
					this.bitField |= 0x8;
					break;
				default: 
					if (!input.skipField(tag)) {
						return this;
					}
			} 
		}
	}
	
	private ManifestBuilder copyFromMessage() {
		ManifestBuilder manifestBuilder = new ManifestBuilder();
		Manifest partial = buildPartial();
		if (partial != Manifest.getDefaultInstance()) {
			// The new builder's lists are empty, so the partial's unmodifiable lists are shared
			// and the mutable bit is cleared; a later append copies them first.
			if (!partial.records.isEmpty()) {
				if (manifestBuilder.records.isEmpty()) {
					manifestBuilder.records = partial.records;
					manifestBuilder.bitField &= ~0x1;
				} else {
					manifestBuilder.ensureRecordsIsMutable();
					manifestBuilder.records.addAll(partial.records);
				} 
			} 
			
			if (partial.hasType()) {
				manifestBuilder.setType(partial.getType());
			} 
			
			if (!partial.namedKeyValues.isEmpty()) {
				if (manifestBuilder.namedKeyValues.isEmpty()) {
					manifestBuilder.namedKeyValues = partial.namedKeyValues;
					manifestBuilder.bitField &= ~0x4;
				} else {
					manifestBuilder.ensureNamedKeyValuesIsMutable();
					manifestBuilder.namedKeyValues.addAll(partial.namedKeyValues);
				} 
			} 
			
			if (partial.hasConfigBlock()) {
				PageIndex configBlock = partial.getConfigBlock();
				if ((manifestBuilder.bitField & 0x8) != 0x8 || manifestBuilder.configBlock == PageIndex.getDefaultInstance()) {
					manifestBuilder.configBlock = configBlock;
				} else {
					manifestBuilder.configBlock =
						PageIndex.toBuilder(manifestBuilder.configBlock).mergeFrom(configBlock).buildPartial();
				} 
				
				manifestBuilder.bitField |= 0x8;
			} 
		} 
		
		return manifestBuilder;
	}
	
	private void ensureRecordsIsMutable() {
		// Copy on first write: after this call, records is a private ArrayList until buildPartial
		// freezes it.
		if ((this.bitField & 0x1) != 0x1) {
			this.records = new ArrayList(this.records);
			this.bitField |= 0x1;
		} 
	}
	
	private void ensureNamedKeyValuesIsMutable() {
		if ((this.bitField & 0x4) != 0x4) {
			this.namedKeyValues = new ArrayList(this.namedKeyValues);
			this.bitField |= 0x4;
		} 
	}
	
	public final Manifest build() {
		Manifest partial = buildPartial();
		if (!partial.isFullyInitialized()) {
			throw new UninitializedMessageException(Collections.emptyList());
		} 
		
		return partial;
	}
	
	public final ManifestBuilder setType(int value) {
		this.bitField |= 0x2;
		this.type = value;
		return this;
	}
	
	public final ManifestBuilder addRecord(ItemRecord values) {
		if (values == null) {
			throw new NullPointerException();
		} 
		
		ensureRecordsIsMutable();
		this.records.add(values);
		return this;
	}
	
	@Override
	public final ManifestBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		return parseFields(input, registry);
	}
	
	@Override
	public final ManifestBuilder clone() {
		return copyFromMessage();
	}
	
	final Manifest buildPartial() {
		int bitField = 0x1;
		Manifest manifest = new Manifest(this);
		int bitField2 = this.bitField;
		// Freezing happens on the builder itself before the list is shared. bitField2 was read
		// first, so the has-bit tests below see the original bits.
		if ((this.bitField & 0x1) == 0x1) {
			this.records = Collections.unmodifiableList(this.records);
			this.bitField &= ~0x1;
		} 
		
		manifest.records = this.records;
		if ((bitField2 & 0x2) != 0x2) {
			bitField = 0;
		} 
		
		manifest.type = this.type;
		if ((this.bitField & 0x4) == 0x4) {
			this.namedKeyValues = Collections.unmodifiableList(this.namedKeyValues);
			this.bitField &= ~0x4;
		} 
		
		manifest.namedKeyValues = this.namedKeyValues;
		if ((bitField2 & 0x8) == 0x8) {
			// Message bits are renumbered: builder 0x2 (type) becomes 0x1 and builder 0x8 (config
			// block) becomes 0x2, so builder bits 0xA yield message bits 0x3.
			bitField |= 0x2;
		} 
		
		manifest.configBlock = this.configBlock;
		manifest.bitField = bitField;
		return manifest;
	}
}
