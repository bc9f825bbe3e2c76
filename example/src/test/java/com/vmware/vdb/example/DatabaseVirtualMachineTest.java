/*
 * Tests that send command contexts through a DatabaseVirtualMachine, with a persistence context
 * built from Ticket's metainfo and vdb.cfg.xml. Store routing picks the first store whose
 * capabilities match. JUnit builds new fields for each test method, but every instance shares the
 * ReplayMessageScheduler singleton, which is shut down after each test. The execute helper runs
 * one context and returns the result the run left on it.
 */
package com.vmware.vdb.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vdb.command.ClassAndBooleanParameterContext;
import com.vmware.vdb.command.ClassAndIdCommandContext;
import com.vmware.vdb.command.EntityCommandContext;
import com.vmware.vdb.command.NamedQueryCommandContext;
import com.vmware.vdb.common.sla.StringSubjectId;
import com.vmware.vdb.context.CommandContext;
import com.vmware.vdb.context.VirtualPersistenceContext;
import com.vmware.vdb.context.impl.VirtualPersistenceContextImpl;
import com.vmware.vdb.messaging.impl.ReplayMessageScheduler;
import com.vmware.vdb.metainfo.MetainfoService;
import com.vmware.vdb.metainfo.impl.MetainfoServiceFactoryImpl;
import com.vmware.vdb.store.impl.FirstStoreFoundCapabilityMatchingStrategy;
import com.vmware.vdb.store.impl.StoreRoutingStrategyImpl;
import com.vmware.vdb.vm.DatabaseVirtualMachine;
import com.vmware.vdb.vm.DatabaseVirtualMachineFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

/**
 * Commands executed through the database virtual machine on the stores of vdb.cfg.xml.
 */
public class DatabaseVirtualMachineTest {

    /**
     * Ticket is the only entity class the metainfo service registers.
     */
    private final MetainfoService metainfoService = new MetainfoServiceFactoryImpl()
            .newMetainfoService(Collections.<Class<?>>singleton(Ticket.class), "vdb.cfg.xml");
    private final VirtualPersistenceContext context = new VirtualPersistenceContextImpl(metainfoService,
            new StoreRoutingStrategyImpl(metainfoService, new FirstStoreFoundCapabilityMatchingStrategy()),
            ReplayMessageScheduler.getInstance(), new HashMap<String, Object>());
    private final DatabaseVirtualMachine vm = new DatabaseVirtualMachineFactory().createDatabaseVirtualMachine();

    @After
    public void shutdown() {
        // This is the same instance every context in the class takes from getInstance, so it is
        // shut down once after each test.
        ReplayMessageScheduler.getInstance().shutdown();
    }

    @Test
    public void commandsReachTheStoreThatCoversTheirSubject() {
        Ticket first = new Ticket(1L);
        Ticket second = new Ticket(2L);
        // The stored entity comes back as the result, and assertSame checks it is the same object,
        // not a copy.
        assertSame(first, execute(new EntityCommandContext(first)));
        execute(new EntityCommandContext(second));

        // Looking up id 2 must return the instance stored just above.
        assertSame(second, execute(new ClassAndIdCommandContext(Ticket.class, 2L)));
        // No ticket with id 3 was ever stored, so the result must be null.
        assertNull(execute(new ClassAndIdCommandContext(Ticket.class, 3L)));
        // Arrays.asList equality depends on order, so both tickets must come back in the order
        // they were stored.
        assertEquals(Arrays.asList(first, second), execute(new NamedQueryCommandContext(new StringSubjectId("openTickets"), Ticket.class)));
        assertEquals(Arrays.asList(first, second), execute(new ClassAndBooleanParameterContext(Ticket.class, false)));
    }

    @Test
    public void aSubjectNoStoreCoversFails() {
        try {
            // No store in vdb.cfg.xml covers the "partitionedTickets" subject.
            execute(new NamedQueryCommandContext(new StringSubjectId("partitionedTickets"), Ticket.class));
            // This line is reached only if execute throws nothing.
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no registered data store"));
        }
    }

    private Object execute(CommandContext commandContext) {
        // The lambda serves as the command whose context is commandContext, so the result is read
        // from that same context after execute returns.
        vm.execute(context, () -> commandContext);
        return commandContext.getResult();
    }
}
