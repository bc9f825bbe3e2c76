package com.vmware.vdb.common.sla;

import com.vmware.vdb.common.model.Consistency;
import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;

public class SlaUtils {

    /**
     * @return true when the SLA names a consistency that accepts less than strict
     */
    public boolean isOlapSla(Sla sla) {
        Property<? extends Dimension> consistency = sla.getProperty("consistency");
        return consistency != null && consistency.getInvariant().getMinValue() != Consistency.STRICT;
    }

    public boolean isOltpSla(Sla sla) {
        return !isOlapSla(sla);
    }

    /**
     * Appends the instruction to the SLA, which becomes the instruction's SLA.
     *
     * @return the SLA
     */
    public Sla addInstruction(Sla sla, SlaInstruction instruction) {
        instruction.setSla(sla);
        sla.addInstruction(instruction);
        return sla;
    }
}
