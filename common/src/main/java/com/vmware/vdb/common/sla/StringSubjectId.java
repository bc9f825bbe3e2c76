package com.vmware.vdb.common.sla;

/**
 * The id of a subject known by name: a query or a store.
 */
public class StringSubjectId implements SubjectId {

    private final String value;

    public StringSubjectId(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringSubjectId && value.equals(((StringSubjectId) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
