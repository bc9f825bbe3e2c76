package com.vmware.vdb.common.model;

public enum Size implements Dimension {
    S, M, L;

    @Override
    public String getExternalRepresentation() {
        return name();
    }
}
