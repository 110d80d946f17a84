package com.lanretro.starmobile.engine;

import com.lanretro.starmobile.definition.PropertyOperator;

/**
 * Matcher configured to match both against fixed version codes and sets of minimum and maximum
 * version codes.  The configuration is based on the operator only.
 */
public final class VersionCodeMatcher {
    /**
     * The candidate is the left operand: GREATER_THAN with 5 matches 6 but not 5. An operator
     * outside the six handled ones makes matches throw.
     */
    private PropertyOperator operator;
    private int versionCode;

    /**
     * Creates an instance configured to match the supplied operator with the supplied version code.
     */
    public VersionCodeMatcher(PropertyOperator operator, int versionCode) {
        this.operator = operator;
        this.versionCode = versionCode;
    }

    /**
     * Returns <code>true</code> if the version code matches the operator and value configured
     * in the associated scan settings.
     */
    public boolean matches(int versionCode) {
        switch (this.operator) {
            case NOT_EQUAL:
                return versionCode != this.versionCode;
            case EQUAL:
                return versionCode == this.versionCode;
            case GREATER_THAN:
                return versionCode > this.versionCode;
            case GREATER_OR_EQUAL:
                return versionCode >= this.versionCode;
            case LESS_THAN:
                return versionCode < this.versionCode;
            case LESS_OR_EQUAL:
                return versionCode <= this.versionCode;
            default:
                throw new IllegalArgumentException("Unknown version code operator: " + operator);
        }
    }

    /**
     * Equal matchers share operator and version code, consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        }

        VersionCodeMatcher other = (VersionCodeMatcher) o;
        if (operator != other.operator) {
            return false;
        } else if (versionCode != other.versionCode) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((operator == null) ? 0 : operator.hashCode());
        result = prime * result + versionCode;
        return result;
    }
}
