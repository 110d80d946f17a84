package com.lanretro.starmobile.engine;

import com.lanretro.starmobile.definition.PropertyOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Matcher configured to match between names and component lists.  The configuration is based on both
 * the operator and value.  If the comparison would be invalid the matcher will fail to build.
 */
public final class VersionNameMatcher {
    /**
     * Exactly one of name and components is set: components when the value parses, name only for
     * EQUAL or NOT_EQUAL.
     */
    private PropertyOperator operator;
    private String name;
    private List<Integer> components;

    private VersionNameMatcher(PropertyOperator operator, String name, List<Integer> components) {
        this.operator = operator;
        this.name = name;
        this.components = components;
    }

    /**
     * Creates an instance based on the supplied operator and value string.  If the value cannot be
     * parsed into components and the operator is only compatible with version names (equal, not equal)
     * the value is used as is.  It is invalid for ordered comparisons (>, <, etc...) to fail parsing,
     * in this case {@code null} is returned.
     */
    @SuppressWarnings("PMD.MethodReturnsInternalArray")
    public static VersionNameMatcher create(PropertyOperator operator, String value) {
        // For example, "1.2b" with GREATER_THAN yields null, so callers must handle a null
        // matcher.
        List<Integer> components0 = VersionNameMatcher.parseComponents(value);
        if (components0 != null) {
            return new VersionNameMatcher(operator, null, components0);
        } else if (operator.equals(PropertyOperator.EQUAL)
                || operator.equals(PropertyOperator.NOT_EQUAL)) {
            return new VersionNameMatcher(operator, value, null);
        } else {
            return null;
        }
    }

    /**
     * Missing trailing components count as 0, so "1.2" equals "1.2.0".
     */
    private static Integer componentOrZero(List<Integer> values, int index) {
        return index < values.size() ? values.get(index) : 0;
    }

    /**
     * Parses <code>value</code> into a {@code List<Integer>} object and returns that object.
     * Returns null when <code>value</code> is empty or contains components that cannot be converted
     * into integer values successfully.
     * 
     * @param value The string to parse into components
     */
    private static List<Integer> parseComponents(String value) {
        // Examples: "1.10.3" gives [1, 10, 3], ".5" gives [0, 5], "1." gives [1], and "1..2" gives
        // null. A component Integer.valueOf rejects, such as "2b" or "3000000000", gives null.
        int length = value.length();
        if (length == 0) {
            return null;
        }

        List<Integer> components = new ArrayList<Integer>();

        for (int start = 0; start < length; ) {
            int end = value.indexOf('.', start);
            if (end < 0) {
                end = length;
            }
            if (start == end) {
                // Only a leading empty component is allowed.
                if (!components.isEmpty()) {
                    return null;
                }

                // Treat a single empty string in components the same as {0}
                components.add(0);
            } else {
                try {
                    Integer raw = Integer.valueOf(value.substring(start, end));
                    components.add(raw);
                } catch (NumberFormatException e) {
                    return null;
                }
            }

            start = end + 1;
        }
        return components;
    }

    /**
     * Returns <code>true</code> if the name matches the operator and value configured
     * in the associated scan settings.
     */
    public boolean matches(ParsedVersion version) {
        if (this.name != null) {
            // Name mode is plain string equality. Any operator other than EQUAL here is NOT_EQUAL,
            // because create allows only those two.
            final boolean equals = name.equals(version.versionName);
            if (operator.equals(PropertyOperator.EQUAL)) {
                return equals;
            } else {
                return equals ? false : true;
            }
        }

        // The parse is cached on the ParsedVersion, so one instance shared across matchers is
        // parsed once.
        if (!version.parsed) {
            version.parsedComponents = VersionNameMatcher.parseComponents(version.versionName);
            version.parsed = true;
        }

        List<Integer> values = version.parsedComponents;
        if (values == null) {
            // An unparsable version name only satisfies NOT_EQUAL.
            return operator.equals(PropertyOperator.NOT_EQUAL);
        }

        // Cases fall through: NOT_EQUAL is the negation of EQUAL, GREATER_OR_EQUAL of LESS_THAN,
        // and LESS_OR_EQUAL of GREATER_THAN. Comparison is numeric per component, so 1.10 is
        // greater than 1.9.
        boolean shouldInverse = false;
        switch (this.operator) {
            case NOT_EQUAL:
                shouldInverse = true;
            case EQUAL:
                for (int size = Math.max(components.size(), values.size()), i0 = 0; i0 < size; i0++) {
                    if (!componentOrZero(components, i0).equals(componentOrZero(values, i0))) {
                        return shouldInverse ? !false : false;
                    }
                }
                return shouldInverse ? !true : true;
            case GREATER_OR_EQUAL:
                shouldInverse = true;
            case LESS_THAN:
                for (int i = 0, size = Math.max(values.size(), components.size()); i < size; i++) {
                    int c = componentOrZero(values, i).compareTo(componentOrZero(components, i));
                    if (c < 0) {
                        return shouldInverse ? !true : true;
                    } else if (c > 0) {
                        return shouldInverse ? !false : false;
                    }
                }
                // All components are equal, so LESS_THAN fails and GREATER_OR_EQUAL holds.
                return shouldInverse ? !false : false;
            case LESS_OR_EQUAL:
                shouldInverse = true;
            case GREATER_THAN:
                for (int i = 0, size = Math.max(values.size(), components.size()); i < size; i++) {
                    int c0 = componentOrZero(values, i).compareTo(componentOrZero(components, i));
                    if (c0 > 0) {
                        return shouldInverse ? !true : true;
                    } else if (c0 < 0) {
                        return shouldInverse ? !false : false;
                    }
                }
                return shouldInverse ? !false : false;
            default:
                throw new IllegalArgumentException("Unknown version name operator: " + operator);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (getClass() != o.getClass()) {
            return false;
        }

        VersionNameMatcher other = (VersionNameMatcher) o;
        if (operator != other.operator) {
            return false;
        }
        if (components == null) {
            if (other.components != null) {
                return false;
            }
        } else if (!components.equals(other.components)) {
            return false;
        }

        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((operator == null) ? 0 : operator.hashCode());
        result = prime * result + ((components == null) ? 0 : components.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
}
