/*
 * Holds the result of loading a definition file: its type, two raw lists and a PageIndex block,
 * fixed at construction and read back through getters. The no-argument constructor gives a
 * placeholder, which DefinitionLoader keeps when it parses no payload.
 */
package com.lanretro.starmobile.definition;

import com.lanretro.starmobile.messages.PageIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Data loaded from a definition file.
 */
public final class DefinitionData {
	
	/**
	 * Definition file type.
	 */
	private DefinitionFileType type;
	
	/**
	 * List of rule sets.
	 */
	private List ruleSets;
	
	/**
	 * List of condition sets.
	 */
	private List conditionSets;
	
	/**
	 * Configuration block of the definition.
	 */
	private PageIndex definition;
	
	/**
	 * Constructor to create empty data.
	 */
	public DefinitionData() {
		super();
		// Empty data defaults to RESPONSE_BLOCK_LIST, the type whose value is 1.
		type = DefinitionFileType.RESPONSE_BLOCK_LIST;
		ruleSets = new ArrayList();
		conditionSets = new ArrayList();
		definition = PageIndex.newBuilder().build();
	}
	
	public DefinitionData(DefinitionFileType type, List ruleSets, List conditionSets, PageIndex configBlock) {
		super();
		// The given references are stored as they are, and the getters hand back these same lists,
		// so a change made by one caller is seen by every holder.
		this.type = type;
		this.ruleSets = ruleSets;
		this.conditionSets = conditionSets;
		this.definition = configBlock;
	}

	public final DefinitionFileType getType() {
		return type;
	}

	public final List getRuleSets() {
		return ruleSets;
	}

	public final List getConditionSets() {
		return conditionSets;
	}

	public final PageIndex getDefinition() {
		return definition;
	}
}
