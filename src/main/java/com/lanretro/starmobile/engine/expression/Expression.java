/*
 * Node of a compiled definition tree, evaluated against the answers of a ScanListener.
 */
package com.lanretro.starmobile.engine.expression;

import com.lanretro.starmobile.engine.scan.ScanListener;

/**
 * A compiled definition, or one node of it.
 */
public interface Expression {

    boolean matches(ScanListener listener);
}
