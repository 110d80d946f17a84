/*
 * Stores translated strings under lower-cased locale names and looks them up through a fallback
 * chain. addTranslations merges NamedKeyValues lists into a map from locale to an inner map; each
 * item's lower-cased URL is the key and its checksum is the stored string. translate tries the
 * exact locale, then the base language, then "en" and then "english".
 */
package com.lanretro.starmobile.definition;

import com.lanretro.starmobile.messages.NamedKeyValues;
import com.lanretro.starmobile.messages.PageMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registry for retrieving localized strings from definition file.
 */
public final class LocalizedStrings {
	
	/**
	 * Container for localized strings.
	 */
	private Map translations;
	
	/**
	 * Constructor.
	 */
	public LocalizedStrings() {
		this.translations = new HashMap();
	}
	
	/**
	 * Look up the translated string for a key.
	 * 
	 * @param locale the specific locale to use for the lookup.
	 * @param tag the tag to be translated.
	 * @return the string in the specific locale, falling back to the base language and then
	 *         to English; null if no translation is found.
	 */
	public final String translate(String locale, String tag) {
		locale = locale.toLowerCase(Locale.ENGLISH);
		tag = tag.toLowerCase(Locale.ENGLISH);
		// For example, "PT-BR" is lowered to "pt-br"; if that locale is absent, the part before
		// the last hyphen, "pt", is tried next.
		Map entry = (Map) this.translations.get(locale);
		if(entry == null) {
			try {
				int subIdx = locale.lastIndexOf('-');
				// With no hyphen, lastIndexOf gives -1 and substring throws, so the catch skips
				// straight to the English fallbacks.
				String subLingo = locale.substring(0, subIdx);
				entry = (Map) this.translations.get(subLingo);
			} catch(StringIndexOutOfBoundsException se) {
			}
			// English is tried only when both the locale and its base language are missing; a
			// locale that is found but lacks the tag still gives null.
			if(entry == null) {
				entry = (Map) this.translations.get("en");
				if(entry == null) {
					entry = (Map) this.translations.get("english");
				}
			}
		}
		String translation;
		if(entry != null) {
			translation = (String) entry.get(tag);
		} else {
			translation = null;
		}
		return translation;
	}
	
	/**
	 * @return a List containing all languages installed.
	 */
	public final List getLocales() {
		return new ArrayList(this.translations.keySet());
	}
	
	/**
	 * Add more translations from the given items.
	 * 
	 * @param items a List containing more localized strings for all locales. 
	 * @param allowOverriding not used; existing translations are never overridden.
	 * @return true if translations are added successfully, or false if a key already exists for its locale.
	 */
	public final boolean addTranslations(List items, boolean allowOverriding) {
		for(Iterator it1 = items.iterator(); it1.hasNext();) {
			NamedKeyValues locale = (NamedKeyValues)it1.next();
			String loc = locale.getName().toLowerCase(Locale.ENGLISH);
			Map loci = new HashMap();
			for(Iterator it2 = locale.getItemsList().iterator(); it2.hasNext();) {
				PageMetadata item = (PageMetadata)it2.next();
				String key = item.getUrl().toLowerCase(Locale.ENGLISH);
				// Only keys already stored for this locale count as clashes. On a clash the method
				// returns at once, and locales merged earlier in the loop stay in place.
				Map registry = (Map)this.translations.get(loc);
				boolean hasExisting = registry != null && registry.get(key) != null;
				if(hasExisting) {
					return false;
				}
				loci.put(item.getUrl().toLowerCase(Locale.ENGLISH), item.getChecksum());
			}
			Map existing = (Map)this.translations.get(loc);
			if(existing == null) {
				// A new locale stores loci directly, while an existing locale has loci merged into
				// its map.
				this.translations.put(loc, loci);
			} else {
				existing.putAll(loci);
			}
		}
		return true;
	}
}
