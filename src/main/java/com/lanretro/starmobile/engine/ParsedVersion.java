/*
 * Holds a version name and lazily caches its parsed numeric components, flagged by parsed.
 */
package com.lanretro.starmobile.engine;

import java.util.List;

public final class ParsedVersion {
    String versionName;
    List parsedComponents = null;
    boolean parsed = false;

    public ParsedVersion(String versionName) {
        this.versionName = versionName;
    }
}
