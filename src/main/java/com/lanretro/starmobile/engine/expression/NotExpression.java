/*
 * Negates the result of its single operand against the same listener, so it matches exactly when
 * the operand's requested properties do not hold.
 */
package com.lanretro.starmobile.engine.expression;

import com.lanretro.starmobile.engine.scan.ScanListener;

/**
 * Matches when its operand does not.
 */
public final class NotExpression implements Expression {

    private final Expression operand;

    public NotExpression(Expression operand) {
        this.operand = operand;
    }

    @Override
    public boolean matches(ScanListener listener) {
        return !operand.matches(listener);
    }
}
