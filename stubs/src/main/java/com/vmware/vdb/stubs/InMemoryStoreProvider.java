/*
 * STAND-IN for a store adapter: the project holds no store, so this ProcessorFactoryProvider,
 * named by a store's "factory" connection property, keeps the store's entities in memory
 * (keyed by class and EntityInfo's primary key) and gives one processor per SLA instruction:
 * CRUD stores or finds entities, RETRIEVE returns the stored entities of the query's class,
 * WAL runs its post-required chain, ETL schedules itself through the context's client factory
 * and, each time a worker runs it, feeds what its pre-required chain returns to its
 * post-required chain.
 */
package com.vmware.vdb.stubs;

import com.vmware.vdb.command.ClassAndBooleanParameterContext;
import com.vmware.vdb.command.ClassAndIdCommandContext;
import com.vmware.vdb.command.EntityCommandContext;
import com.vmware.vdb.command.ExecutableCommand;
import com.vmware.vdb.command.NamedQueryCommandContext;
import com.vmware.vdb.common.sla.SlaInstruction;
import com.vmware.vdb.common.sla.StringSubjectId;
import com.vmware.vdb.context.CommandContext;
import com.vmware.vdb.context.VirtualPersistenceContext;
import com.vmware.vdb.entity.EntityInfo;
import com.vmware.vdb.messaging.AsyncExecutable;
import com.vmware.vdb.messaging.EtlMessage;
import com.vmware.vdb.processors.ProcessorDependencies;
import com.vmware.vdb.processors.ProcessorFactory;
import com.vmware.vdb.processors.ProcessorFactoryProvider;
import com.vmware.vdb.processors.VirtualChainableProcessorBase;
import com.vmware.vdb.vm.PlanExecutionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import scala.Tuple2;

public class InMemoryStoreProvider implements ProcessorFactoryProvider {

    /** How often a scheduled ETL runs */
    private static final long ETL_INTERVAL_MILLIS = 200;

    private final Map<List<Object>, Object> entities = Collections.synchronizedMap(new LinkedHashMap<List<Object>, Object>());
    private final PlanExecutionUtil planExecutionUtil = new PlanExecutionUtil();

    @Override
    public void setProperties(Map<String, Object> propertiesMap) {
        // an in-memory store has nothing to connect to
    }

    @Override
    public ProcessorFactory getProcessor(SlaInstruction slaInstruction, VirtualPersistenceContext context) {
        switch (slaInstruction.getInstructionName()) {
        case CRUD:
            return dependencies -> new Processor(dependencies, this::crud);
        case RETRIEVE:
            return dependencies -> new Processor(dependencies, queryContext -> {
                NamedQueryCommandContext query = (NamedQueryCommandContext) queryContext;
                query.setResult(find(entity -> entity.getClass().equals(query.getEntityCandidateClass())));
            });
        case WAL:
            return dependencies -> new Processor(dependencies, null);
        default:
            return dependencies -> new EtlProcessor(dependencies, context);
        }
    }

    private void crud(CommandContext context) {
        if (context instanceof EntityCommandContext) {
            Object entity = ((EntityCommandContext) context).getCandidateEntity();
            entities.put(key(entity.getClass(), ((EntityInfo) entity).__vdo__getPrimaryKeyValue()), entity);
            context.setResult(entity);
        } else if (context instanceof ClassAndIdCommandContext) {
            Object id = ((ClassAndIdCommandContext) context).getId();
            context.setResult(entities.get(key(context.getPersistenceSubjectId().getValue(), id)));
        } else if (context instanceof ClassAndBooleanParameterContext) {
            Class<?> clazz = (Class<?>) context.getPersistenceSubjectId().getValue();
            boolean subclasses = Boolean.TRUE.equals(((ClassAndBooleanParameterContext) context).getParameterValue());
            context.setResult(find(entity -> subclasses ? clazz.isInstance(entity) : clazz.equals(entity.getClass())));
        }
    }

    private List<Object> find(Predicate<Object> condition) {
        List<Object> result = new ArrayList<Object>();
        synchronized (entities) {
            for (Object entity : entities.values()) {
                if (condition.test(entity)) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    private static List<Object> key(Object clazz, Object id) {
        return Arrays.asList(clazz, id);
    }

    /*
     * Runs its operation on the command's context, then its post-required chain.
     */
    private class Processor extends VirtualChainableProcessorBase {

        private final Consumer<CommandContext> operation;

        Processor(ProcessorDependencies dependencies, Consumer<CommandContext> operation) {
            super(dependencies.getPreRequiredExecutionPlan(), dependencies.getPostRequiredExecutionPlan());
            this.operation = operation;
        }

        @Override
        public void executeCommand(ExecutableCommand<? extends CommandContext> command) {
            if (operation != null) {
                operation.accept(command.getContext());
            }
            if (postRequiredExecutionPlan != null) {
                planExecutionUtil.executeChain(command, postRequiredExecutionPlan);
            }
        }
    }

    private class EtlProcessor extends VirtualChainableProcessorBase implements AsyncExecutable {

        private final StringSubjectId sourceQueryId;
        private final VirtualPersistenceContext context;

        EtlProcessor(ProcessorDependencies dependencies, VirtualPersistenceContext context) {
            super(dependencies.getPreRequiredExecutionPlan(), dependencies.getPostRequiredExecutionPlan());
            this.sourceQueryId = (StringSubjectId) dependencies.getPreRequiredSubject().getId();
            this.context = context;
        }

        @Override
        public void executeCommand(ExecutableCommand<? extends CommandContext> command) {
            context.getClientFactory().createClient().schedule(ETL_INTERVAL_MILLIS, ETL_INTERVAL_MILLIS,
                    new EtlMessage(new Tuple2<AsyncExecutable, ExecutableCommand<?>>(this, command)));
        }

        @Override
        public void executeAsync(Object command) {
            NamedQueryCommandContext query = (NamedQueryCommandContext) ((ExecutableCommand<?>) command).getContext();
            NamedQueryCommandContext source = new NamedQueryCommandContext(sourceQueryId, query.getEntityCandidateClass());
            planExecutionUtil.executeChain(() -> source, preRequiredExecutionPlan);
            for (Object row : (Collection<?>) source.getResult()) {
                EntityCommandContext target = new EntityCommandContext(row);
                planExecutionUtil.executeChain(() -> target, postRequiredExecutionPlan);
            }
        }
    }
}
