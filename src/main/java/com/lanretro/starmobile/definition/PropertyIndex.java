/*
 * Maps lower-cased names to integer indices taken from PageIndex entries and keeps them in
 * insertion order. addDefinitions fills the map, and getIndex reads it with the same lower-casing,
 * so lookups ignore case.
 */
package com.lanretro.starmobile.definition;

import com.lanretro.starmobile.messages.NameIndexEntry;
import com.lanretro.starmobile.messages.PageIndex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * A map to store lower-cased names and their indices.
 */
public final class PropertyIndex {
	
	/**
	 * Mapping between names and corresponding indices.
	 */
	private LinkedHashMap entries;
	
	/**
	 * Creates a new, empty PropertyIndex.
	 */
	public PropertyIndex() {
		this.entries = new LinkedHashMap();
	}

	/**
	 * @param propName the name.
	 * @return the index that corresponds to the given name.
	 */
	public final Integer getIndex(String propName) {
		// Returns null for an unknown name; a null propName throws NullPointerException.
		return (Integer) entries.get(propName.toLowerCase(Locale.ENGLISH));
	}
	
	/**
	 * Add more definitions from the given PageIndex.
	 * 
	 * @param index a PageIndex containing more definitions.
	 * @return true if definitions are added successfully, or false if any entry already exists.
	 *        No index validation is applied.
	 */
	public final boolean addDefinitions(PageIndex index) {
		for(NameIndexEntry en : (List<NameIndexEntry>) index.getEntries()) {
			String pkg = en.getKey().toLowerCase(Locale.ENGLISH);
			Integer idx = en.getValue();
			
			// The clash check uses the lower-cased name, so "Com.Foo" after "com.foo" returns
			// false. Entries added before the clash stay in the map.
			if(entries.containsKey(pkg)) {
				return false;
			} else {
				entries.put(pkg, idx);
			}
		}
		return true;
	}
}
