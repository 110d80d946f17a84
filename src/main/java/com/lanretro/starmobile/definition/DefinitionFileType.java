/*
 * Maps the numeric type code stored in a definition payload, 1 to 3, to one of three list kinds
 * and back.
 */
package com.lanretro.starmobile.definition;

public enum DefinitionFileType {
	
	RESPONSE_BLOCK_LIST(0x01),
	CUSTOM_BLOCK_LIST(0x02),
	CUSTOM_ALLOW_LIST(0x03);
	
	private int value;
	
	private DefinitionFileType(int value) {
		this.value = value;
	}
	
	/**
	 * Searches the constants in order; a code outside 1 to 3, such as 0, throws
	 * IllegalArgumentException, which DefinitionLoader turns into a DefinitionException.
	 */
	public static DefinitionFileType fromValue(int value) {
		for(DefinitionFileType ft : DefinitionFileType.values()) {
			if(ft.value == value) {
				return ft;
			}
		}
		throw new IllegalArgumentException("Invalid DefinitionFileType value: " + value);
	}
	
	public final int getValue() {
		return this.value;
	}
}
