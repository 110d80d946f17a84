/*
 * Mutable pair of boxed ids for one string; a null id tells DexMatcher and StringIndex that the
 * string has no match of that kind.
 */
package com.lanretro.starmobile.engine.dex;

/**
 * The match ids of one string: as a full string and as a prefix. Each is null until set.
 */
public final class StringIndexEntry {

    private Integer fullId;
    private Integer prefixId;

    public Integer getFullId() {
        return fullId;
    }

    public void setFullId(int id) {
        fullId = id;
    }

    public Integer getPrefixId() {
        return prefixId;
    }

    public void setPrefixId(int id) {
        prefixId = id;
    }
}
