package com.vmware.vdb.common;

/**
 * Visits an object.
 */
public interface Visitor<T> {

    void visit(T object);
}
