package com.vmware.vdb.common.constraint;

/**
 * Requires a named string to hold at least one character.
 */
public class NotEmptyStringConstraint {

    private final String name;
    private final String value;

    public NotEmptyStringConstraint(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public void enforce() {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
    }
}
