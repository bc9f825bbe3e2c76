/*
 * Instruction kinds an SLA may hold, written to manifests by their enum names.
 */
package com.vmware.vdb.common.sla;

public enum SlaInstructionName {
    CRUD, RETRIEVE, WAL, ETL
}
