package com.vmware.vdb.common;

/**
 * A key with its value.
 */
public interface KeyValue<K, V> {

    K getKey();

    V getValue();
}
