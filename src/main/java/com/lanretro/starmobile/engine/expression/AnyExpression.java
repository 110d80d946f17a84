/*
 * Evaluates a disjunction: operands are asked in list order, and the first match ends the loop, so
 * later operands are not evaluated; an empty list never matches.
 */
package com.lanretro.starmobile.engine.expression;

import com.lanretro.starmobile.engine.scan.ScanListener;

import java.util.Iterator;
import java.util.List;

/**
 * Matches when any operand matches.
 */
public final class AnyExpression implements Expression {

    private final List operands;

    public AnyExpression(List operands) {
        this.operands = operands;
    }

    @Override
    public boolean matches(ScanListener listener) {
        for (Iterator i = operands.iterator(); i.hasNext();) {
            if (((Expression) i.next()).matches(listener)) {
                return true;
            }
        }
        return false;
    }
}
