/*
 * Builds a metainfo service from the Book class and an XML configuration, then checks the
 * registered stores, their SLAs and connection parameters, and the contracts of Book and its
 * query. A configuration the schema refuses must fail with a RuntimeException whose cause is the
 * parser's SAXParseException.
 */
package com.vmware.vdb.metainfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vdb.common.sla.ClassSubjectId;
import com.vmware.vdb.common.sla.SlaAssignable;
import com.vmware.vdb.common.sla.SlaInstruction;
import com.vmware.vdb.common.sla.StoreConnectionContext;
import com.vmware.vdb.common.sla.StoreSubject;
import com.vmware.vdb.common.sla.StringSubjectId;
import com.vmware.vdb.common.sla.SubjectId;
import com.vmware.vdb.metainfo.impl.MetainfoServiceFactoryImpl;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class MetainfoServiceFactoryTest {

    private final MetainfoServiceFactoryImpl factory = new MetainfoServiceFactoryImpl();

    @Test
    public void storesAndContractsAreRegistered() {
        MetainfoService service = factory.newMetainfoService(Collections.<Class<?>>singleton(Book.class), "two-stores.cfg.xml");

        // A TreeMap sorts the stores by id, so the key list compares in a fixed order whatever
        // order getPersistenceCapabilities returns.
        Map<String, StoreSubject> stores = new TreeMap<String, StoreSubject>();
        for (StoreSubject store : service.getPersistenceCapabilities()) {
            stores.put(store.getId().toString(), store);
        }
        assertEquals("[eventual-store, strict-store]", stores.keySet().toString());
        StoreSubject strict = stores.get("strict-store");
        assertEquals("consistency=strict;readers=S..L", strict.getSla().toString());
        assertEquals("com.example.StrictStoreProvider", strict.getConnectionParameters(StoreConnectionContext.JDO).get("factory"));
        // The strict store names only JDO parameters; its JPA parameters come back as an empty map
        // rather than null.
        assertTrue(strict.getConnectionParameters(StoreConnectionContext.JPA).isEmpty());
        assertEquals("consistency=eventual..strict;readers=S..M", stores.get("eventual-store").getSla().toString());

        Map<SubjectId, SlaAssignable> subjects = service.getRegisteredPersistenceSubjects();
        // Two subjects: the Book class, under a ClassSubjectId, and the query booksByAuthor, under
        // a StringSubjectId.
        assertEquals(2, subjects.size());
        SlaAssignable book = subjects.get(new ClassSubjectId(Book.class));
        assertEquals("consistency=strict;readers=S..M", book.getSla().toString());
        assertEquals("[CRUD(null -> null), WAL(null -> com.vmware.vdb.metainfo.BookLog)]", book.getSla().getSlaInstructions().toString());
        // Index 1 is the WAL instruction, after CRUD; its post-required subject carries its own
        // SLA with a CRUD instruction.
        SlaInstruction wal = book.getSla().getSlaInstructions().get(1);
        assertEquals("readers=S..L;immutability=true", wal.getPostRequiredSubject().getSla().toString());
        assertEquals("[CRUD(null -> null)]", wal.getPostRequiredSubject().getSla().getSlaInstructions().toString());
        assertEquals("[RETRIEVE(null -> null)]",
                subjects.get(new StringSubjectId("booksByAuthor")).getSla().getSlaInstructions().toString());
    }

    @Test
    public void aConfigurationTheSchemaRefusesFailsWithTheParsersError() {
        try {
            factory.newMetainfoService(Collections.<Class<?>>emptySet(), "store-without-sla.cfg.xml");
            fail();
        } catch (RuntimeException e) {
            // The cause's text is the assertion message, so a failure shows which exception
            // arrived instead.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SAXParseException);
        }
    }
}
