/*
 * Consistency levels in the order ranges slice them, written as lower-case names.
 */
package com.vmware.vdb.common.model;

public enum Consistency implements Dimension {
    WEAK, EVENTUAL, STRICT;

    @Override
    public String getExternalRepresentation() {
        return name().toLowerCase();
    }
}
