/*
 * Creates a new, independent scanner on each call, all sharing the Context given here. Each
 * scanner needs its own definitions loaded.
 */
package com.lanretro.starmobile.engine;

import android.content.Context;

public final class ScannerEngineFactory implements MobileSecurityEngineFactory {

    private Context context;

    public ScannerEngineFactory(Context context) {
        this.context = context;
    }

    public final MobileSecurityScanner createScanner() {
        return new MobileSecurityScannerImpl(context);
    }
}
