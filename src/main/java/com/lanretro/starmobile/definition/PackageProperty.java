/*
 * Lists the package properties a condition can test, each tied to a numeric code from 1 to 9 used
 * in definition data. fromCode turns a stored code into its constant, and all hands out a copy of
 * the constants array.
 */
package com.lanretro.starmobile.definition;

/**
 * Enum for package property fields to be matched against.
 */
public enum PackageProperty {
	
	/**
	 * Package name of the APK.
	 */
	PACKAGE_NAME(1),
	
	/**
	 * APK version code. 
	 */
	VERSION_CODE(2),
	
	/**
	 * APK version name in string format. 
	 */
	VERSION_NAME(3),

	SF_SHA2(4),

	/**
	 * SHA-1 fingerprint of the manifest.
	 */
	MANIFEST_SHA1(5),

	FULL_STRING(6),

	PREFIX_STRING(7),
	
	/**
	 * Application name.
	 */
	APPLICATION_NAME(8),
	
	/**
	 * SHA-256 fingerprint of the certificate's public key.
	 */
	CERT_PUB_KEY_SHA2(9);
	
	/**
	 * The code stored for the property; each constant has a distinct value, and fromCode matches
	 * on it.
	 */
	private int code;
	
	private PackageProperty(int code) {
		this.code = code;
	}
	
	/**
	 * Returns the associated PackageProperty object for the specified code.
	 * 
	 * @param code Code identifying the property to be returned.
	 * @return the associated PackageProperty object for the specified code.
	 * @throws IllegalArgumentException if the specified code doesn't match
	 *         any logical property 
	 */
	public static PackageProperty fromCode(int code) {
		// Searches a fresh copy in order; for example, code 9 gives CERT_PUB_KEY_SHA2 and code 0
		// throws.
		PackageProperty[] codes = all();
		for(int i = 0; i < codes.length; i++) {
			if(codes[i].code == code) {
				return codes[i];
			}
		}
		throw new IllegalArgumentException("Invalid PackageProperty value: " + code);
	}
	
	/**
	 * @return an array containing all properties.
	 */
	public static PackageProperty[] all() {
		// Each caller gets its own array and may reorder or overwrite it without affecting the
		// enum.
		return (PackageProperty[]) PackageProperty.values().clone();		
	}
	
	public final int getCode() {
		return this.code;
	}
}
