package com.vmware.vdb.common.sla;

/**
 * The id of a subject that is a class: an entity, or a class the compiler generated.
 */
public class ClassSubjectId implements SubjectId {

    private final Class<?> value;

    public ClassSubjectId(Class<?> value) {
        this.value = value;
    }

    @Override
    public Class<?> getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClassSubjectId && value.equals(((ClassSubjectId) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.getName();
    }
}
