/*
 * Builds an Sla from requirement properties on top of an optional base SLA. compile() copies the
 * base properties by name, then for each required name starts from the whole dimension and narrows
 * it by every requirement of that name. setRequirements must run before compile to have any
 * effect. compile changes neither the base nor the requirements, so it can run again.
 */
package com.vmware.vdb.common.sla.impl;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.model.PropertyFactory;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.SlaException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Compiles requirements into an SLA. Requirements of one name are intersected; each property
 * they name replaces the one of the base SLA, if any.
 */
public class SlaController {

    private final PropertyFactory propertyFactory;
    private final Sla baseSla;
    /**
     * Empty by default, so compile() alone returns the base properties, or no properties at all
     * without a base.
     */
    private List<? extends Property<? extends Dimension>> requirements = Collections.emptyList();

    public SlaController(PropertyFactory propertyFactory, Sla baseSla) {
        this.propertyFactory = propertyFactory;
        this.baseSla = baseSla;
    }

    public void setRequirements(List<? extends Property<? extends Dimension>> requirements) {
        this.requirements = requirements;
    }

    /**
     * @throws SlaException when the requirements of one property accept no value together
     */
    public Sla compile() {
        Map<String, Property<? extends Dimension>> result = new LinkedHashMap<String, Property<? extends Dimension>>();
        if (baseSla != null) {
            for (Property<? extends Dimension> property : baseSla.getProperties()) {
                result.put(property.getName(), property);
            }
        }
        Map<String, Property<? extends Dimension>> required = new LinkedHashMap<String, Property<? extends Dimension>>();
        for (Property<? extends Dimension> requirement : requirements) {
            if (requirement == null) {
                continue;
            }
            String name = requirement.getName();
            Property<? extends Dimension> property = required.get(name);
            if (property == null) {
                // A fresh full-range property per name leaves the requirements unmodified; e.g.
                // availability S..M then M..L narrows S..L down to M.
                property = propertyFactory.newInstance(name);
                required.put(name, property);
            }
            property.narrowInvariant(requirement.getInvariant());
            if (property.getInvariant().getValues().isEmpty()) {
                throw new SlaException("Conflicting requirements for property " + name);
            }
        }
        // Names already in the base keep their base position in the map; new names go after them.
        result.putAll(required);
        return new Sla(result.values());
    }
}
