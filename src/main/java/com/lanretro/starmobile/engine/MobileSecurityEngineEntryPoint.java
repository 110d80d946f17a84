package com.lanretro.starmobile.engine;

import android.content.Context;

/**
 * The entry point to get an engine factory.
 * 
 */
public class MobileSecurityEngineEntryPoint {

    /**
     * Gets an engine factory.
     * 
     * @param context
     *            application context.
     * @return an engine factory. Each call returns a new factory.
     */
    public static MobileSecurityEngineFactory getEngineFactory(Context context) {
        // Nothing is cached here, so every call builds a separate ScannerEngineFactory bound to
        // the given context.
        return new ScannerEngineFactory(context);
    }
}
