package com.vmware.vdb.common.sla;

/**
 * Something that has an SLA.
 */
public interface SlaAssignable {

    SubjectId getId();

    Sla getSla();
}
