package com.vmware.vdb.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A visitor that remembers what it visited. Subclasses call {@code super.visit(object)} once
 * their own work is done.
 */
public class MemoryVisitor<T> implements Visitor<T> {

    private final List<T> visited = new ArrayList<T>();

    @Override
    public void visit(T object) {
        visited.add(object);
    }

    public List<T> getVisited() {
        return Collections.unmodifiableList(visited);
    }
}
