/*
 * Defines six comparison operators with stored codes 1 to 6 and converts codes back to constants.
 */
package com.lanretro.starmobile.definition;

/**
 * Enum for logical string matching operators.
 */
public enum PropertyOperator {
	
	EQUAL(1),
	NOT_EQUAL(2),
	GREATER_THAN(3),
	GREATER_OR_EQUAL(4),
	LESS_THAN(5),
	LESS_OR_EQUAL(6);
	
	/**
	 * Code 1 is EQUAL and code 6 is LESS_OR_EQUAL; fromCode matches on this value.
	 */
	private int code;
	
	private PropertyOperator(int code) {
		this.code = code;
	}
	
	/**
	 * Returns the associated PropertyOperator object for the specified code.
	 * 
	 * @param code Code identifying the object to be returned.
	 * @return the associated PropertyOperator object for the specified code.
	 * @throws IllegalArgumentException if the specified code doesn't match any object 
	 */
	public static PropertyOperator fromCode(int code) {
		// Searches a copied array in order; a code such as 0 or 7 throws IllegalArgumentException.
		PropertyOperator[] codes = all();
		for(int i = 0; i < codes.length; i++) {
			if(codes[i].code == code) {
				return codes[i];
			}
		}
		throw new IllegalArgumentException("Invalid PropertyOperator value: " + code);
	}
	
	/**
	 * @return an array containing all code values.
	 */
	public static PropertyOperator[] all() {
		// Each call returns a separate array that callers may modify.
		return (PropertyOperator[]) PropertyOperator.values().clone();		
	}
	
	public final int getCode() {
		return this.code;
	}
}
