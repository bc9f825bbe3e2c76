package com.vmware.vdb.common.sla;

/**
 * The persistence contract of a compiled class: its entity subject with the query subjects
 * below it, their SLAs and instructions.
 */
public class PersistenceContract {

    private final Subject entitySubject;

    public PersistenceContract(Subject entitySubject) {
        this.entitySubject = entitySubject;
    }

    public Subject getEntitySubject() {
        return entitySubject;
    }
}
