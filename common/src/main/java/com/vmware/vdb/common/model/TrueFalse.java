package com.vmware.vdb.common.model;

public enum TrueFalse implements Dimension {
    FALSE, TRUE;

    @Override
    public String getExternalRepresentation() {
        return name().toLowerCase();
    }
}
