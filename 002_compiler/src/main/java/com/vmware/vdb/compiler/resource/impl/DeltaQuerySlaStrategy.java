package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.SlaControllerFactory;
import com.vmware.vdb.common.sla.impl.SlaController;

import java.util.LinkedList;
import java.util.List;

/*
 * Description of a delta:
 * It is a delta between entity's SLA and a query SLA so for example,
 * for an entity with consistency= strict,  delta(entity) x GS can be:
 * durability = (1, L)
 * concurrency = (1, L)
 * isolation = (1, L)
 * Since query incarnation of an entity performs only fetch (GS), the delta will always be
 * between an entity SLA and (some) GS.
 */
public class DeltaQuerySlaStrategy implements SlaStrategy {
    
    public DeltaQuerySlaStrategy(DeltaSlaStrategy deltaSlaStrategy) {
        deltaSla = deltaSlaStrategy.getSla();
        slaControllerFactory = new SlaControllerFactory();
    }
    
    @Override
    public Sla getSla() {
        
        SlaController querySlaController = slaControllerFactory.newQuerySlaController(deltaSla);
        querySlaController.setRequirements(NO_REQUIREMENTS);
        Sla deltaQuerySla = querySlaController.compile();
        
        return deltaQuerySla;
    }
    
    private static final List<? extends Property<? extends Dimension>> NO_REQUIREMENTS = new LinkedList<Property<? extends Dimension>>();
    private final SlaControllerFactory slaControllerFactory;
    private final Sla deltaSla;
}
