package com.vmware.vdb.common.model;

/**
 * A value of a property's dimension. The values of one dimension are ordered.
 */
public interface Dimension {

    /**
     * @return the value as it is written in hints, manifests and store configurations
     */
    String getExternalRepresentation();
}
