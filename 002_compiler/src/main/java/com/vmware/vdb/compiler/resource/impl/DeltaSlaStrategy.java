package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.model.PropertyFactory;
import com.vmware.vdb.common.model.Size;
import com.vmware.vdb.common.model.TrueFalse;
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
public class DeltaSlaStrategy implements SlaStrategy {
    
    public DeltaSlaStrategy(Sla entitySla) {
        if(entitySla.getProperties().isEmpty()) throw new IllegalArgumentException("Empty entitySla provided!");
        propertyFactory = new PropertyFactory();
        this.entitySla = entitySla;
    }
    
    @Override
    public Sla getSla() {
        
        List<Property<? extends Dimension>> deltaRequirements = new LinkedList<Property<? extends Dimension>>();
        deltaRequirements.add(entitySla.getProperty("writers"));
        deltaRequirements.add(entitySla.getProperty("intensity"));
        deltaRequirements.add(propertyFactory.newInstanceExactRange("readers", Size.L.getExternalRepresentation()));
        deltaRequirements.add(propertyFactory.newInstanceExactRange("immutability", TrueFalse.TRUE.getExternalRepresentation()));
        
        SlaController controller = new SlaControllerFactory().newEntitySlaController();
        controller.setRequirements(deltaRequirements);
        Sla result = controller.compile();
        
        return result;
    }
    
    private final Sla entitySla;
    private final PropertyFactory propertyFactory;
}
