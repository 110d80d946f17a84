/*
 * A named group of PageMetadata items. name is tracked under bit 0x1, while the items list has no
 * bit. areItemsInitialized requires the name and requires every item to pass
 * PageMetadata.isInitialized, caching the verdict in memoizedIsInitialized so later calls skip the
 * scan. The default instance has an empty name and an empty list, with no bits set.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.ByteString;
import com.lanretro.starmobile.engine.ApkScanner;

import java.util.Collections;
import java.util.List;

public final class NamedKeyValues {
	private static final NamedKeyValues defaultInstance = new NamedKeyValues();
	int bitField;
	Object name;
	List items;
	private byte memoizedIsInitialized = -1;
	
	static {
		defaultInstance.name = "";
		defaultInstance.items = Collections.emptyList();
	}
	
	private NamedKeyValues() {
	}
	
	NamedKeyValues(NamedKeyValuesBuilder namedKeyValuesBuilder) {
		this(namedKeyValuesBuilder, (byte) 0);
	}
	
	private NamedKeyValues(NamedKeyValuesBuilder namedKeyValuesBuilder, byte unused) {
		// nothing
	}
	
	public static NamedKeyValues getDefaultInstance() {
		return defaultInstance;
	}
	
	public static NamedKeyValuesBuilder newBuilder() {
		return new NamedKeyValuesBuilder();
	}
	
	public final boolean hasName() {
		return (bitField & 0x1) == 0x1;
	}
	
	/**
	 * name holds either a String or a ByteString. The converted String replaces it only when
	 * ApkScanner.isValidUtf8 accepts it; otherwise every call converts again.
	 */
	public final String getName() {
		Object name = this.name;
		if (name instanceof String) {
			return (String) name;
		} 
		
		ByteString bytes = (ByteString) name;
		String string = bytes.toStringUtf8();
		if (ApkScanner.isValidUtf8(bytes)) {
			this.name = string;
		} 
		
		return string;
	}
	
	public final List getItemsList() {
		return this.items;
	}
	
	public final boolean areItemsInitialized() {
		byte b = this.memoizedIsInitialized;
		if (b != -1) {
			return b == 1;
		} 
		
		if (!hasName()) {
			this.memoizedIsInitialized = (byte) 0;
			return false;
		} 
		
		// An empty items list passes, so a group with only a name is initialized; the first
		// failing item stops the scan.
		for (int i = 0; i < this.items.size(); i++) {
			if (!((PageMetadata) this.items.get(i)).isInitialized()) {
				this.memoizedIsInitialized = (byte) 0;
				return false;
			} 
		}
		
		this.memoizedIsInitialized = (byte) 1;
		return true;
	}
}
