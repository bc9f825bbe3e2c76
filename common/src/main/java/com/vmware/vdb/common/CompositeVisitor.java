package com.vmware.vdb.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Visits an object with each of its children, in order.
 */
public class CompositeVisitor<T> implements Visitor<T> {

    private final List<Visitor<T>> children;

    public CompositeVisitor(List<Visitor<T>> children) {
        this.children = new ArrayList<Visitor<T>>(children);
    }

    @Override
    public void visit(T object) {
        for (Visitor<T> child : children) {
            child.visit(object);
        }
    }
}
