/*
 * Builds the candidate processors for one SLA instruction. The context's routing strategy maps the
 * instruction's SLA to a store. For each connection type the context supports, the store's
 * connection parameters pick a ProcessorFactoryProvider, which yields a ProcessorFactory, and that
 * factory builds a processor from the dependencies. Providers are created reflectively and cached
 * per parameter map, so later calls on the same instance reuse them.
 */
package com.vmware.vdb.processors.impl;

import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.common.sla.SlaInstruction;
import com.vmware.vdb.common.sla.StoreConnectionContext;
import com.vmware.vdb.common.sla.StoreSubject;
import com.vmware.vdb.context.VirtualPersistenceContext;
import com.vmware.vdb.processors.ProcessorCreationStrategy;
import com.vmware.vdb.processors.ProcessorDependencies;
import com.vmware.vdb.processors.ProcessorFactory;
import com.vmware.vdb.processors.ProcessorFactoryProvider;
import com.vmware.vdb.processors.VirtualInstructionProcessor;
import com.vmware.vdb.store.StoreRoutingStrategy;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * A strategy to create a processor for the instructions
 */
public class ProcessorCreationStrategyImpl implements
		ProcessorCreationStrategy {

	@Override
	public Set<VirtualInstructionProcessor> createProcessor(
			final VirtualPersistenceContext virtualPersistenceContext,
			ProcessorDependencies processorDependencies) {
		StoreRoutingStrategy storeRoutingStrategy = virtualPersistenceContext
				.getStoreRoutingStrategy();

		// Fails fast if the context has no routing strategy, since no store could be chosen
		// without it.
		new NotNullConstraint("storeRoutingStrategy", storeRoutingStrategy)
				.enforce();

		SlaInstruction slaInstruction = processorDependencies
				.getSlaInstruction();

		logger.debug("Creation Processor for instruction: "
				+ slaInstruction.getInstructionName() + " with Sla "
				+ slaInstruction.getSla());

		// The store is chosen from the SLA alone, so instructions that share an SLA route to the
		// same store.
		StoreSubject persistenceStore = storeRoutingStrategy
				.getPersistenceStore(slaInstruction.getSla());

		new NotNullConstraint("persistenceStore", persistenceStore).enforce();

		Set<StoreConnectionContext> connectionContext = virtualPersistenceContext
				.getSupportedConnectionTypes();

		new NotNullConstraint("connectionContext", connectionContext).enforce();

		Set<VirtualInstructionProcessor> virtualInstructionProcessors = new HashSet<VirtualInstructionProcessor>();

		Set<ProcessorFactory> processorFactories = getProcessorFactories(
				persistenceStore, connectionContext, slaInstruction,
				virtualPersistenceContext);

		// Null factories and null processors are skipped here rather than treated as errors; only
		// an empty final set fails.
		if (processorFactories != null) {
			for (ProcessorFactory processorFactory : processorFactories) {
				VirtualInstructionProcessor processor = processorFactory
						.createProcessor(processorDependencies);
				if (processor != null) {
					virtualInstructionProcessors.add(processor);
				}
			}
		}
		// For example, if both supported connection types have empty parameter maps on the store,
		// no factory is found and this throws, naming the instruction.
		if (virtualInstructionProcessors.size() < 1) {
			throw new IllegalStateException(
					"There are no processor registered for sla instruction: "
							+ slaInstruction.toString());
		}
		return virtualInstructionProcessors;
	}

	protected Set<ProcessorFactory> getProcessorFactories(
			StoreSubject store,
			Set<StoreConnectionContext> connectionContext,
			SlaInstruction slaInstruction,
			VirtualPersistenceContext virtualPersistenceContext) {

		Set<ProcessorFactory> processorFactories = new HashSet<ProcessorFactory>();

		for (StoreConnectionContext ctx : connectionContext) {
			Map<String, Object> connectionPropertiesMap = store
					.getConnectionParameters(ctx);

			// The map must not be null, since isEmpty is called on it directly; an empty map means
			// no factory is sought for that connection type.
			if (connectionPropertiesMap.isEmpty()) {
				continue;
			}

			// Factory providers are cached per connection properties
			ProcessorFactoryProvider factoryProvider = factoryProviders
					.computeIfAbsent(connectionPropertiesMap, this::createProcessorFactoryProvider);
			// The provider comes from a cache keyed by the parameter map itself, so equal maps
			// share one provider instance.
			ProcessorFactory pf = factoryProvider.getProcessor(slaInstruction,
					virtualPersistenceContext);
			processorFactories.add(pf);
		}
		return processorFactories;
	}

	/**
	 * Runs only on a cache miss inside computeIfAbsent; if it throws, no entry is stored and the
	 * next call tries again.
	 */
	private ProcessorFactoryProvider createProcessorFactoryProvider(
			Map<String, Object> propertiesMap) {

		// The entry's toString must be the fully qualified name of a ProcessorFactoryProvider
		// class with an accessible no-argument constructor.
		Object factoryProperty = propertiesMap.get("factory");

		new NotNullConstraint("factory", factoryProperty).enforce();

		String factoryClassName = factoryProperty.toString();
		try {
			Class<?> clazz = Class.forName(factoryClassName);

			ProcessorFactoryProvider factory = (ProcessorFactoryProvider) clazz
					.newInstance();

			factory.setProperties(propertiesMap);

			return factory;

		} catch (ClassNotFoundException e) {
			// Reflection failures are rethrown unchecked, so callers of createProcessor need not
			// handle checked exceptions.
			throw new IllegalStateException(e);
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final Logger logger = Logger
			.getLogger(ProcessorCreationStrategyImpl.class);

	private final ConcurrentHashMap<Map<String, Object>, ProcessorFactoryProvider> factoryProviders = new ConcurrentHashMap<Map<String, Object>, ProcessorFactoryProvider>();

}
