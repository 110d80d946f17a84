/*
 * Leaf of a definition tree: hands its fixed ScanRequest to the listener, which decides from the
 * scanned package whether the property pair holds.
 */
package com.lanretro.starmobile.engine.expression;

import com.lanretro.starmobile.engine.scan.ScanListener;

/**
 * Matches when the listener finds the requested property.
 */
public final class PropertyExpression implements Expression {

    private final ScanRequest request;

    public PropertyExpression(ScanRequest request) {
        this.request = request;
    }

    @Override
    public boolean matches(ScanListener listener) {
        return listener.evaluate(request);
    }
}
