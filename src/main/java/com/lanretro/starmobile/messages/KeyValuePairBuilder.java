/*
 * Collects a key and a value, as raw bytes or Strings, and turns them into a PageMetadata: key
 * becomes url under bit 0x1 and value becomes checksum under bit 0x2. build performs no
 * required-field check; completeness is judged later by PageMetadata.isInitialized.
 */
package com.lanretro.starmobile.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

public final class KeyValuePairBuilder extends MessageBuilder {
	private int bitField;
	private Object key = "";
	private Object value = "";
	
	KeyValuePairBuilder() {}
	
	private KeyValuePairBuilder parseFields(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		// Tag 0 ends the input; unknown tags are skipped until one cannot be
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0:
					return this;
				case 10: 
					this.bitField |= 0x1;
					this.key = input.readBytes();
					break;
				case 18: 
					this.bitField |= 0x2;
					this.value = input.readBytes();
					break;
				default: 
					if (!input.skipField(tag)) {
						return this;
					}
			} 
		}
	}
	
	private KeyValuePairBuilder copyFromMessage() {
		KeyValuePairBuilder builder = new KeyValuePairBuilder();
		// build always constructs a new PageMetadata, so it never equals the default instance, and
		// the has-bit checks decide what is copied. The getters return Strings, which become the
		// clone's key and value.
		PageMetadata defaultInstance = build();
		if (defaultInstance != PageMetadata.getDefaultInstance()) {
			if (defaultInstance.hasUrl()) {
				String key = defaultInstance.getUrl();
				if (key == null) {
					throw new NullPointerException();
				}
				builder.bitField |= 0x1;
				builder.key = key;
			} 
			
			if (defaultInstance.hasChecksum()) {
				String value = defaultInstance.getChecksum();
				if (value == null) {
					throw new NullPointerException();
				}
				builder.bitField |= 0x2;
				builder.value = value;
			} 
		} 
		
		return builder;
	}
	
	public final PageMetadata build() {
		// Example: builder bits 0x2 give a PageMetadata with bit 0x2 only, while url still
		// receives the builder's empty-string key.
		int bitField = 0x1;
		PageMetadata defaultMetadata = new PageMetadata(this);
		int bitField2 = this.bitField;
		if ((bitField2 & 0x1) != 0x1) {
			bitField = 0;
		} 
		
		defaultMetadata.url = this.key;
		if ((bitField2 & 0x2) == 0x2) {
			bitField |= 0x2;
		} 
		
		defaultMetadata.checksum = this.value;
		defaultMetadata.bitField0 = bitField;
		return defaultMetadata;
	}
	
	@Override
	public final KeyValuePairBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite registry) throws IOException {
		return parseFields(input, registry);
	}
	
	@Override
	public final KeyValuePairBuilder clone() {
		return copyFromMessage();
	}
}
