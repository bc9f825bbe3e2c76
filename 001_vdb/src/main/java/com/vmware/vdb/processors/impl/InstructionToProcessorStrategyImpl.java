/*
 * Composes two injected strategies: the creation strategy builds every candidate processor for the
 * context and dependencies, and the selection strategy then picks one of them. The class keeps no
 * other state, so its behaviour rests entirely on those two collaborators.
 */
package com.vmware.vdb.processors.impl;

import com.vmware.vdb.context.VirtualPersistenceContext;
import com.vmware.vdb.processors.InstructionToProcessorStrategy;
import com.vmware.vdb.processors.ProcessorCreationStrategy;
import com.vmware.vdb.processors.ProcessorDependencies;
import com.vmware.vdb.processors.ProcessorSelectionStrategy;
import com.vmware.vdb.processors.VirtualInstructionProcessor;

import java.util.Set;

public class InstructionToProcessorStrategyImpl implements
		InstructionToProcessorStrategy {
	private final ProcessorCreationStrategy processorCreationStrategy;
	private final ProcessorSelectionStrategy processorSelectionStrategy;

	public InstructionToProcessorStrategyImpl(
			ProcessorCreationStrategy creationStrategy,
			ProcessorSelectionStrategy selectionStrategy) {
		this.processorCreationStrategy = creationStrategy;
		this.processorSelectionStrategy = selectionStrategy;
	}

	@Override
	public VirtualInstructionProcessor createProcessor(
			VirtualPersistenceContext virtualPersistenceContext,
			ProcessorDependencies processorDependencies) {
		// The candidate set goes straight to the selector without checks;
		// ProcessorCreationStrategyImpl never hands back an empty set, because it throws instead.
		Set<VirtualInstructionProcessor> virtualInstructionprocessors = processorCreationStrategy
				.createProcessor(virtualPersistenceContext,
						processorDependencies);
		VirtualInstructionProcessor virtualInstructionProcessor = processorSelectionStrategy
				.determineProcessor(virtualInstructionprocessors);
		return virtualInstructionProcessor;
	}
}
