/*
 * Immutable value handed to ScanListener.evaluate: the kind of package property to inspect and the
 * match id of the registered pair.
 */
package com.lanretro.starmobile.engine.expression;

import com.lanretro.starmobile.definition.PackageProperty;

/**
 * A request for one registered property pair: its property kind and its match id.
 */
public final class ScanRequest {

    private final PackageProperty property;
    private final int id;

    public ScanRequest(PackageProperty property, int id) {
        this.property = property;
        this.id = id;
    }

    public PackageProperty getProperty() {
        return property;
    }

    public int getId() {
        return id;
    }
}
