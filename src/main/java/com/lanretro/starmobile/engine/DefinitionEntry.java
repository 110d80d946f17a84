/*
 * Holds one compiled definition: the threat info a match reports, the expression that decides the
 * match, whether it came from a blocklist or response-blocklist file, and the position of its
 * source file in load order.
 */
package com.lanretro.starmobile.engine;

import com.lanretro.starmobile.messages.ItemInfo;
import com.lanretro.starmobile.engine.expression.Expression;

final class DefinitionEntry {

	private ItemInfo threat;
	private Expression matcher;
	private boolean blockList;
	private boolean responseBlock;
	/**
	 * Index of the definition file this entry came from, in load order. The scanner uses it to
	 * skip the rest of a group once an exclusion matches.
	 */
	private int groupIndex;

	public DefinitionEntry(ItemInfo threat, Expression matcher,
			boolean blockList, boolean responseBlock, int groupIndex) {
		this.threat = threat;
		this.matcher = matcher;
		this.blockList = blockList;
		this.responseBlock = responseBlock;
		this.groupIndex = groupIndex;
	}

	public final ItemInfo getThreat() {
		return threat;
	}

	public final Expression getMatcher() {
		return matcher;
	}

	public final boolean isBlockList() {
		return blockList;
	}

	public final boolean isResponseBlock() {
		return responseBlock;
	}

	public final int getGroupIndex() {
		return groupIndex;
	}
}
