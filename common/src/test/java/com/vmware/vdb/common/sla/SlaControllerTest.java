/*
 * Tests how SLA controllers compile requirements. Requirements that share a name are intersected
 * and nulls are skipped. Contradictory requirements raise an error that names the property. A
 * query controller starts from the entity's SLA, and its own properties replace the entity's
 * values.
 */
package com.vmware.vdb.common.sla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.model.PropertyFactory;
import com.vmware.vdb.common.sla.impl.SlaController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SlaControllerTest {

    private final PropertyFactory properties = new PropertyFactory();
    private final SlaControllerFactory factory = new SlaControllerFactory();

    @Test
    public void requirementsOfOneNameAreIntersectedAndNullsSkipped() {
        // S..M intersected with M..L leaves M, so the result prints as readers=M; the null entry
        // is ignored.
        Sla sla = compile(factory.newEntitySlaController(), properties.newInstanceExactRange("readers", "S..M"),
                null, properties.newInstanceExactRange("readers", "M..L"), properties.newInstanceExactRange("immutability", "true"));

        assertEquals("readers=M;immutability=true", sla.toString());
        // Properties that nobody required are absent rather than defaulted.
        assertNull(sla.getProperty("consistency"));
    }

    @Test
    public void conflictingRequirementsNameTheProperty() {
        try {
            // true and false have no common value, so compiling throws.
            compile(factory.newEntitySlaController(), properties.newInstanceExactRange("immutability", "true"),
                    properties.newInstanceExactRange("immutability", "false"));
            fail();
        } catch (SlaException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("immutability"));
        }
    }

    @Test
    public void queryPropertiesReplaceTheEntitys() {
        SlaController entity = factory.newEntitySlaController();
        entity.setRequirements(Arrays.asList(properties.newInstanceExactRange("consistency", "strict"),
                properties.newInstanceExactRange("readers", "S")));

        // The query's consistency replaces the entity's strict instead of intersecting with it,
        // which would leave strict, while readers=S is carried over from the entity.
        Sla query = compile(factory.newQuerySlaController(entity), properties.newInstanceExactRange("consistency", "eventual..strict"));

        assertEquals("consistency=eventual..strict;readers=S", query.toString());
        // A query controller with no requirements of its own compiles to the entity's SLA,
        // whichever factory overload built it.
        assertEquals(entity.compile(), compile(factory.newQuerySlaController(entity.compile())));
    }

    @SafeVarargs
    private final Sla compile(SlaController controller, Property<? extends Dimension>... requirements) {
        // When there are no varargs, an empty list is passed rather than an empty array view.
        List<Property<? extends Dimension>> list = requirements.length == 0
                ? Collections.<Property<? extends Dimension>>emptyList() : Arrays.asList(requirements);
        controller.setRequirements(list);
        return controller.compile();
    }
}
