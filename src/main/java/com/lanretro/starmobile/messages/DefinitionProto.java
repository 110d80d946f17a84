/*
 * Class that cannot be instantiated and has no members besides its private constructor.
 */
package com.lanretro.starmobile.messages;

public final class DefinitionProto {

  private DefinitionProto() {
  }
}
