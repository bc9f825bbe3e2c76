package com.vmware.vdb.common.sla;

/**
 * Identifies a subject. Ids are equal when their values are; {@code toString()} gives the value
 * as it is written in manifests.
 */
public interface SubjectId {

    Object getValue();
}
