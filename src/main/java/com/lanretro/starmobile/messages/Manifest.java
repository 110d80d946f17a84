/*
 * Top-level message holding a list of ItemRecord entries, an int type, a list of NamedKeyValues
 * groups and an optional PageIndex config block. parseFrom fills a ManifestBuilder from a stream,
 * takes buildPartial, and returns the result only if isFullyInitialized passes. Validity cascades:
 * every record and every named group must pass its own check, and the config block is checked only
 * when present.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Records and named key values repeat. type defaults to 1 under bit 0x1, and configBlock is
 * optional under bit 0x2.
 */
public final class Manifest {
	private static final Manifest defaultInstance = new Manifest();
	int bitField;
	List records;
	int type;
	List namedKeyValues;
	PageIndex configBlock;
	private byte memoizedIsInitialized = -1;
	
	static {
		defaultInstance.records = Collections.emptyList();
		defaultInstance.type = 1;
		defaultInstance.namedKeyValues = Collections.emptyList();
		defaultInstance.configBlock = PageIndex.getDefaultInstance();
	}
	
	private Manifest() {
	}
	
	Manifest(ManifestBuilder manifestBuilder) {
		this(manifestBuilder, (byte) 0);
	}
	
	private Manifest(ManifestBuilder manifestBuilder, byte unused) {
		// nothing
	}
	
	public static Manifest getDefaultInstance() {
		return defaultInstance;
	}
	
	public static Manifest parseFrom(InputStream inputStream) throws IOException {
		ManifestBuilder manifestBuilder = newBuilder();
		manifestBuilder.mergeFrom(inputStream);
		Manifest partial = manifestBuilder.buildPartial();
		if (!partial.isFullyInitialized()) {
			// The missing-field failure is rethrown as InvalidProtocolBufferException, the
			// IOException subtype that parseFrom declares, with an empty list of missing field
			// names.
			throw new UninitializedMessageException(Collections.emptyList()).asInvalidProtocolBufferException();
		} 
		
		return partial;
	}
	
	public static ManifestBuilder newBuilder() {
		return new ManifestBuilder();
	}
	
	public final List getRecordsList() {
		return records;
	}
	
	public final boolean hasType() {
		return (bitField & 0x1) == 0x1;
	}
	
	public final int getType() {
		return type;
	}
	
	public final List getNamedKeyValuesList() {
		return namedKeyValues;
	}
	
	public final boolean hasConfigBlock() {
		return (bitField & 0x2) == 0x2;
	}
	
	public final PageIndex getConfigBlock() {
		return configBlock;
	}
	
	public final boolean isFullyInitialized() {
		byte b = this.memoizedIsInitialized;
		if (b != -1) {
			return b == 1;
		} 
		
		// Empty lists pass trivially, so a manifest with no records, no groups and no config block
		// counts as initialized.
		for (int i = 0; i < this.records.size(); i++) {
			if (!((ItemRecord) this.records.get(i)).isFullyInitialized()) {
				this.memoizedIsInitialized = (byte) 0;
				return false;
			} 
		}
		
		for (int i = 0; i < this.namedKeyValues.size(); i++) {
			if (!((NamedKeyValues) this.namedKeyValues.get(i)).areItemsInitialized()) {
				this.memoizedIsInitialized = (byte) 0;
				return false;
			} 
		}
		
		// An unset config block holds the default PageIndex and is not checked.
		if (hasConfigBlock() && !configBlock.isInitialized()) {
			this.memoizedIsInitialized = (byte) 0;
			return false;
		} 
		
		this.memoizedIsInitialized = (byte) 1;
		return true;
	}
}
