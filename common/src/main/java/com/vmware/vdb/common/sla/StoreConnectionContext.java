package com.vmware.vdb.common.sla;

/**
 * The persistence APIs a store can be connected through.
 */
public enum StoreConnectionContext {
    /**
     * A store keeps its connection parameters per context. A context it doesn't configure gets an
     * empty map.
     */
    JDO, JPA
}
