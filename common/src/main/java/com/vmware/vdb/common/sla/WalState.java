package com.vmware.vdb.common.sla;

/**
 * The state of a row of a delta (write-ahead log) entity.
 */
public enum WalState {
}
