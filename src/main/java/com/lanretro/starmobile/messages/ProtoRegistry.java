/*
 * Has only a private constructor and no members, so it cannot be instantiated.
 */
package com.lanretro.starmobile.messages;

public final class ProtoRegistry {
	private ProtoRegistry() {}
}
