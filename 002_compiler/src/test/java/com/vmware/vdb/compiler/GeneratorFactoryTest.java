/*
 * Checks which of three generators the factory picks. An entity subject gets the OLTP generator,
 * and a query accepting only strict consistency, or naming none, gets the OLTP query generator. A
 * query that also accepts weaker consistency, or only weak, gets the OLAP one.
 */
package com.vmware.vdb.compiler;

import static org.junit.Assert.assertSame;

import com.vmware.vdb.common.model.PropertyFactory;
import com.vmware.vdb.common.sla.ClassSubjectId;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.StringSubjectId;
import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.compiler.instruction.Generator;
import com.vmware.vdb.compiler.instruction.GeneratorFactory;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class GeneratorFactoryTest {

    private final Generator oltp = entity -> null;
    private final Generator oltpQuery = entity -> null;
    private final Generator olap = entity -> null;
    private final GeneratorFactory factory = new GeneratorFactory(oltp, oltpQuery, olap);
    /**
     * A class subject for Object, used as the entity and as the parent of each query.
     */
    private final Subject entity = new Subject(new ClassSubjectId(Object.class));

    @Test
    public void queriesAcceptingLessThanStrictConsistencyAreOlap() {
        assertSame(oltp, factory.newGeneratorFor(entity));
        assertSame(oltpQuery, factory.newGeneratorFor(query("strict")));
        assertSame(oltpQuery, factory.newGeneratorFor(query(null)));
        assertSame(olap, factory.newGeneratorFor(query("eventual..strict")));
        assertSame(olap, factory.newGeneratorFor(query("weak")));
    }

    private Subject query(String consistency) {
        // Each query is a child subject whose id is "q" plus the consistency text, "qnull" when
        // there is none; a null consistency gives an SLA with no properties.
        Subject query = new Subject(entity, new StringSubjectId("q" + consistency));
        query.setSla(new Sla(consistency == null ? Collections.emptyList()
                : Arrays.asList(new PropertyFactory().newInstanceExactRange("consistency", consistency))));
        return query;
    }
}
