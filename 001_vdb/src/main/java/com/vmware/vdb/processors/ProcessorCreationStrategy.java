package com.vmware.vdb.processors;

import com.vmware.vdb.context.VirtualPersistenceContext;

import java.util.Set;

/**
 * Strategy to create virtual instruction processors from instructions.
 * <p>
 * Different impls could combine processors etc.
 */
public interface ProcessorCreationStrategy {
	public Set<VirtualInstructionProcessor> createProcessor(
			VirtualPersistenceContext virtualPersistenceContext,
			ProcessorDependencies dependencies);
}
