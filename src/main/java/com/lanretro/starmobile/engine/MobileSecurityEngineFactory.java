package com.lanretro.starmobile.engine;

/**
 * Creates scanners.
 */
public interface MobileSecurityEngineFactory {

    /**
     * @return a new scanner with no definitions loaded.
     */
    MobileSecurityScanner createScanner();
}
