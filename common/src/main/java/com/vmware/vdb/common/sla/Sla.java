package com.vmware.vdb.common.sla;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A service level agreement: the properties that were required, one per name, and the
 * instructions that carry it out, in order.
 */
public class Sla {

    private final Set<Property<? extends Dimension>> properties;
    private final List<SlaInstruction> slaInstructions = new ArrayList<SlaInstruction>();

    public Sla(Collection<? extends Property<? extends Dimension>> properties) {
        this.properties = Collections.unmodifiableSet(new LinkedHashSet<Property<? extends Dimension>>(properties));
    }

    public Set<Property<? extends Dimension>> getProperties() {
        return properties;
    }

    /**
     * @return the named property, null when the SLA doesn't name it
     */
    public Property<? extends Dimension> getProperty(String name) {
        for (Property<? extends Dimension> property : properties) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public List<SlaInstruction> getSlaInstructions() {
        return Collections.unmodifiableList(slaInstructions);
    }

    void addInstruction(SlaInstruction instruction) {
        slaInstructions.add(instruction);
    }

    /**
     * @return true when the other SLA names every property of this one and accepts all its values
     */
    public boolean within(Sla other) {
        for (Property<? extends Dimension> property : properties) {
            Property<? extends Dimension> covering = other.getProperty(property.getName());
            if (covering == null
                    || !covering.getInvariant().getValues().containsAll(property.getInvariant().getValues())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Sla && invariants().equals(((Sla) o).invariants())
                && slaInstructions.equals(((Sla) o).slaInstructions);
    }

    @Override
    public int hashCode() {
        return invariants().hashCode();
    }

    private Map<String, Object> invariants() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Property<? extends Dimension> property : properties) {
            result.put(property.getName(), property.getInvariant());
        }
        return result;
    }

    /**
     * @return the properties as {@code name=range} items separated by {@code ;}
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Property<? extends Dimension> property : properties) {
            result.append(result.length() == 0 ? "" : ";").append(property);
        }
        return result.toString();
    }
}
