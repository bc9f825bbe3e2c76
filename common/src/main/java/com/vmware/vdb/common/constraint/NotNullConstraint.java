/*
 * Checks on demand that a named value is non-null, failing with an error that names it.
 */
package com.vmware.vdb.common.constraint;

/**
 * Requires a named value to be set.
 */
public class NotNullConstraint {

    private final String name;
    private final Object value;

    public NotNullConstraint(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public void enforce() {
        if (value == null) {
            // The message starts with the given name, e.g. id must not be null.
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
