package com.lanretro.starmobile.engine.scan;

import com.lanretro.starmobile.engine.expression.ScanRequest;

/**
 * Answers the property requests of a compiled definition during a scan.
 */
public interface ScanListener {

    /**
     * @return true when the scanned package has the requested property.
     */
    boolean evaluate(ScanRequest request);
}
