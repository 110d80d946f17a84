/*
 * Pairs an ItemInfo with a CacheSnapshot digest, each tracked by a has-bit: 0x1 for info, 0x2 for
 * digest. The default instance holds the default nested messages with no bits set. Both parts are
 * required. isFullyInitialized fails unless both bits are set and both nested messages pass their
 * own checks, and it caches the verdict in memoizedIsInitialized (-1 unknown, 0 false, 1 true).
 */
package com.lanretro.starmobile.messages;

public final class ItemRecord {
	private static final ItemRecord defaultInstance = new ItemRecord();
	int bitField;
	ItemInfo info;
	CacheSnapshot digest;
	private byte memoizedIsInitialized = -1;
	
	static {
		defaultInstance.info = ItemInfo.getDefaultInstance();
		defaultInstance.digest = CacheSnapshot.getDefaultInstance();
	}
	
	private ItemRecord() {
	}
	
	ItemRecord(ItemRecordBuilder itemRecordBuilder) {
		this(itemRecordBuilder, (byte) 0);
	}
	
	private ItemRecord(ItemRecordBuilder itemRecordBuilder, byte unused) {
		// nothing
	}
	
	public static ItemRecord getDefaultInstance() {
		return defaultInstance;
	}
	
	public static ItemRecordBuilder newBuilder() {
		return new ItemRecordBuilder();
	}
	
	public final boolean hasInfo() {
		return (bitField & 0x1) == 0x1;
	}
	
	public final ItemInfo getInfo() {
		return info;
	}
	
	public final boolean hasDigest() {
		return (bitField & 0x2) == 0x2;
	}
	
	public final CacheSnapshot getDigest() {
		return digest;
	}
	
	public final boolean isFullyInitialized() {
		byte b = this.memoizedIsInitialized;
		if (b != -1) {
			return b == 1;
		} 
		
		if (!hasInfo()) {
			this.memoizedIsInitialized = (byte) 0;
			return false;
		} 
		
		if (!hasDigest()) {
			this.memoizedIsInitialized = (byte) 0;
			return false;
		} 
		
		// Has-bits are checked first, so the nested checks run only on parts that were actually
		// set.
		if (!info.isFullyInitialized()) {
			this.memoizedIsInitialized = (byte) 0;
			return false;
		} 
		
		if (!digest.isInitialized()) {
			this.memoizedIsInitialized = (byte) 0;
			return false;
		} 
		
		this.memoizedIsInitialized = (byte) 1;
		return true;
	}
}
