/*
 * Checks that subjects can be looked up in a hash map by a fresh, equal id, and that a child query
 * registers with its entity.
 */
package com.vmware.vdb.common.sla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SubjectIdTest {

    @Test
    public void subjectsAreFoundByAnEqualIdOfTheSameKind() {
        Map<SubjectId, Subject> registered = new HashMap<SubjectId, Subject>();
        Subject entity = new Subject(new ClassSubjectId(String.class));
        Subject query = new Subject(entity, new StringSubjectId("byName"));
        registered.put(entity.getId(), entity);
        registered.put(query.getId(), query);

        assertSame(entity, registered.get(new ClassSubjectId(String.class)));
        assertSame(query, registered.get(new StringSubjectId("byName")));
        assertEquals(null, registered.get(new ClassSubjectId(Integer.class)));
        // Ids of different kinds never match, even with the same text, because each equals checks
        // the other id's class.
        assertNotEquals(new StringSubjectId(String.class.getName()), new ClassSubjectId(String.class));
        // The query was added to the entity's children by its constructor.
        assertEquals(1, entity.getChildren().size());
    }
}
