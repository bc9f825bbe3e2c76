package com.vmware.vdb.common.sla;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A persistence subject: an entity (no parent) or one of its queries (its parent is the entity).
 * Subjects are equal when their ids are.
 */
public class Subject implements SlaAssignable {

    private final Subject parent;
    private final SubjectId id;
    private final List<Subject> children = new ArrayList<Subject>();
    private Sla sla;

    public Subject(SubjectId id) {
        this(null, id);
    }

    /**
     * Creates the subject as a child of its parent.
     */
    public Subject(Subject parent, SubjectId id) {
        this.parent = parent;
        this.id = id;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    @Override
    public SubjectId getId() {
        return id;
    }

    @Override
    public Sla getSla() {
        return sla;
    }

    public void setSla(Sla sla) {
        this.sla = sla;
    }

    public Subject getParent() {
        return parent;
    }

    public List<Subject> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public boolean isEntitySubject() {
        return parent == null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Subject && id.equals(((Subject) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return sla == null ? id.toString() : id + " [" + sla + "]";
    }
}
