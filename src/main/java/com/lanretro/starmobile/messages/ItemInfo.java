package com.lanretro.starmobile.messages;

import com.google.protobuf.ByteString;
import com.lanretro.starmobile.engine.ApkScanner;

/**
 * Bits: 0x1 name, 0x2 label, 0x4 vid, 0x8 metadata, 0x10 rank. The builder uses the same layout.
 */
public final class ItemInfo {
	private static final ItemInfo defaultInstance = new ItemInfo();
	int bitField;
	Object name;
	Object label;
	int vid;
	PageBatch metadata;
	int rank;
	private byte memoizedIsInitialized = -1;
	
	static {
		defaultInstance.name = "";
		defaultInstance.label = "";
		defaultInstance.vid = 0;
		defaultInstance.metadata = PageBatch.getDefaultInstance();
		defaultInstance.rank = 0;
	}
	
	private ItemInfo() {
	}
	
	ItemInfo(ItemInfoBuilder itemInfoBuilder) {
		this(itemInfoBuilder, (byte) 0);
	}
	
	private ItemInfo(ItemInfoBuilder itemInfoBuilder, byte unused) {
		// nothing
	}
	
	public static ItemInfo getDefaultInstance() {
		return defaultInstance;
	}
	
	/**
	 * Returns a new builder seeded with every set field of itemInfo.
	 */
	public static ItemInfoBuilder toBuilder(ItemInfo itemInfo) {
		return newBuilder().mergeFrom(itemInfo);
	}
	
	public static ItemInfoBuilder newBuilder() {
		return new ItemInfoBuilder();
	}
	
	public final boolean hasName() {
		return (bitField & 0x1) == 0x1;
	}
	
	/**
	 * name holds either a String or a ByteString. The converted String is cached only when
	 * ApkScanner.isValidUtf8 accepts it; otherwise each call converts again.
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
	
	public final boolean hasLabel() {
		return (bitField & 0x2) == 0x2;
	}
	
	/**
	 * label follows the same caching rule as getName.
	 */
	public final String getLabel() {
		Object label = this.label;
		if (label instanceof String) {
			return (String) label;
		} 
		
		ByteString bytes = (ByteString) label;
		String string = bytes.toStringUtf8();
		if (ApkScanner.isValidUtf8(bytes)) {
			this.label = string;
		} 
		
		return string;
	}
	
	public final boolean hasVid() {
		return (bitField & 0x4) == 0x4;
	}
	
	public final int getVid() {
		return vid;
	}
	
	public final boolean hasMetadata() {
		return (bitField & 0x8) == 0x8;
	}
	
	public final PageBatch getMetadata() {
		return metadata;
	}
	
	public final boolean hasRank() {
		return (bitField & 0x10) == 0x10;
	}
	
	public final int getRank() {
		return rank;
	}
	
	/**
	 * name, label and vid are required. metadata and rank are optional, and metadata is not
	 * checked here. The answer is cached: -1 unknown, 0 false, 1 true.
	 */
	public final boolean isFullyInitialized() {
		byte b = this.memoizedIsInitialized;
		if (b != -1) {
			return b == 1;
		}
		
		if (!hasName()) {
			this.memoizedIsInitialized = (byte) 0;
			return false;
		} 
		
		if (!hasLabel()) {
			this.memoizedIsInitialized = (byte) 0;
			return false;
		} 
		
		if (!hasVid()) {
			this.memoizedIsInitialized = (byte) 0;
			return false;
		} 
		
		this.memoizedIsInitialized = (byte) 1;
		return true;
	}
}
