/*
 * Example program that runs persistence commands on the two example entities through the facade.
 * main builds a metainfo service from the entity classes and vdb.cfg.xml, then a context that
 * wires in store routing and the message scheduler. It persists and finds entities, then runs
 * named queries and an extent read, printing each result. Each public method wraps its arguments
 * in a command, executes it through the facade, then takes the typed result from that command's
 * context.
 */
package com.vmware.vdb.example;

import com.vmware.vdb.command.ClassAndBooleanParameterContext;
import com.vmware.vdb.command.ClassAndIdCommandContext;
import com.vmware.vdb.command.EntityCommandContext;
import com.vmware.vdb.command.ExecutableCommand;
import com.vmware.vdb.command.NamedQueryCommandContext;
import com.vmware.vdb.common.sla.StringSubjectId;
import com.vmware.vdb.context.VirtualPersistenceContext;
import com.vmware.vdb.context.impl.VirtualPersistenceContextImpl;
import com.vmware.vdb.facade.PersistenceFacade;
import com.vmware.vdb.messaging.impl.MessageSchedulerImpl;
import com.vmware.vdb.metainfo.MetainfoService;
import com.vmware.vdb.metainfo.impl.MetainfoServiceFactoryImpl;
import com.vmware.vdb.store.impl.FirstStoreFoundCapabilityMatchingStrategy;
import com.vmware.vdb.store.impl.StoreRoutingStrategyImpl;
import com.vmware.vdb.vm.DatabaseVirtualMachine;
import com.vmware.vdb.vm.DatabaseVirtualMachineFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs persistence commands on the compiled example entities through the database virtual
 * machine, with the stores of vdb.cfg.xml.
 */
public class VdbExample extends PersistenceFacade {

    /**
     * The facade reaches the virtual persistence context through the getter below.
     */
    private final VirtualPersistenceContext virtualPersistenceContext;

    public VdbExample(DatabaseVirtualMachine databaseVirtualMachine, VirtualPersistenceContext virtualPersistenceContext) {
        super(databaseVirtualMachine);
        this.virtualPersistenceContext = virtualPersistenceContext;
    }

    @Override
    protected VirtualPersistenceContext getVirtualPersistenceContext() {
        return virtualPersistenceContext;
    }

    /**
     * The result is read as the entity's runtime class.
     */
    public <T> T persist(T entity) {
        PersistCommand command = new PersistCommand(entity);
        executeCommand(command);
        return getResultFromCommandContext(entity.getClass(), command.getContext());
    }

    public <T> T findById(Class<T> entityClass, Object id) {
        FindByIdCommand command = new FindByIdCommand(entityClass, id);
        executeCommand(command);
        return getResultFromCommandContext(entityClass, command.getContext());
    }

    /**
     * The result of a named query is read as a List.
     */
    public List<?> executeNamedQuery(NamedQueryCommand command) {
        executeCommand(command);
        return getResultFromCommandContext(List.class, command.getContext());
    }

    /**
     * The extent command is read as a List of the class's stored instances.
     */
    public List<?> getExtent(Class<?> entityClass) {
        ExtentCommand command = new ExtentCommand(entityClass);
        executeCommand(command);
        return getResultFromCommandContext(List.class, command.getContext());
    }

    public static void main(String[] args) throws InterruptedException {
        Set<Class<?>> entityClasses = new HashSet<Class<?>>(Arrays.asList(Account.class, Customer.class));
        // The metainfo service is built from both entity classes and the vdb.cfg.xml
        // configuration.
        MetainfoService metainfoService = new MetainfoServiceFactoryImpl().newMetainfoService(entityClasses, "vdb.cfg.xml");
        // Routing chooses stores through the metainfo service and the capability matching
        // strategy, and the context uses the shared scheduler instance with an empty map of
        // parameters.
        VirtualPersistenceContext context = new VirtualPersistenceContextImpl(metainfoService,
                new StoreRoutingStrategyImpl(metainfoService, new FirstStoreFoundCapabilityMatchingStrategy()),
                MessageSchedulerImpl.getInstance(), new HashMap<String, Object>());
        VdbExample vdb = new VdbExample(new DatabaseVirtualMachineFactory().createDatabaseVirtualMachine(), context);
        try {
            print("persist", vdb.persist(new Account(1, "ann", 120.5)));
            print("persist", vdb.persist(new Account(2, "bob", 80)));
            print("persist", vdb.persist(new Customer(7L, "Carla", "PT")));
            print("find account 1", vdb.findById(Account.class, 1L));
            print("find customer 7", vdb.findById(Customer.class, 7L));
            print("allAccounts", vdb.executeNamedQuery(new NamedQueryCommand("allAccounts", Account.class)));
            print("allCustomers", vdb.executeNamedQuery(new NamedQueryCommand("allCustomers", Customer.class)));
            print("extent of Account", vdb.getExtent(Account.class));
            // Id 3 was never persisted, and the line prints whatever the lookup returns.
            print("find account 3 (never stored)", vdb.findById(Account.class, 3L));

            // The OLAP query reads its replica, which the scheduled ETL feeds from the delta.
            NamedQueryCommand balances = new NamedQueryCommand("accountBalances", Account.class);
            print("accountBalances, as the ETL is scheduled", vdb.executeNamedQuery(balances));
            // Waits one second between the two reads of accountBalances, so the second read comes
            // after the scheduled ETL.
            Thread.sleep(1000);
            print("accountBalances, once the ETL ran", vdb.executeNamedQuery(balances));
        } finally {
            // The shared scheduler is shut down on every exit, including when a command throws.
            MessageSchedulerImpl.getInstance().shutdown();
        }
    }

    private static void print(String what, Object result) {
        System.out.println(what + ": " + result);
    }

    /**
     * Each command builds its context once and returns that same instance, so the caller can read
     * the result from the context after execution.
     */
    static class PersistCommand implements ExecutableCommand<EntityCommandContext> {

        private final EntityCommandContext context;

        PersistCommand(Object entity) {
            context = new EntityCommandContext(entity);
        }

        @Override
        public EntityCommandContext getContext() {
            return context;
        }
    }

    static class FindByIdCommand implements ExecutableCommand<ClassAndIdCommandContext> {

        private final ClassAndIdCommandContext context;

        FindByIdCommand(Class<?> entityClass, Object id) {
            context = new ClassAndIdCommandContext(entityClass, id);
        }

        @Override
        public ClassAndIdCommandContext getContext() {
            return context;
        }
    }

    static class NamedQueryCommand implements ExecutableCommand<NamedQueryCommandContext> {

        private final NamedQueryCommandContext context;

        NamedQueryCommand(String queryName, Class<?> entityClass) {
            // The query name is wrapped as a string subject id, the same kind of id that query
            // subjects carry.
            context = new NamedQueryCommandContext(new StringSubjectId(queryName), entityClass);
        }

        @Override
        public NamedQueryCommandContext getContext() {
            return context;
        }
    }

    static class ExtentCommand implements ExecutableCommand<ClassAndBooleanParameterContext> {

        private final ClassAndBooleanParameterContext context;

        ExtentCommand(Class<?> entityClass) {
            context = new ClassAndBooleanParameterContext(entityClass, Boolean.FALSE);
        }

        @Override
        public ClassAndBooleanParameterContext getContext() {
            return context;
        }
    }
}
