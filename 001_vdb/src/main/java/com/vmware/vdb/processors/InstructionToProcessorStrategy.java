/*
 * Declares how a persistence context plus processor dependencies become the single processor that
 * executes commands.
 */
package com.vmware.vdb.processors;

import com.vmware.vdb.context.VirtualPersistenceContext;

/**
 * Strategy to determine processor from instructions.
 */
public interface InstructionToProcessorStrategy {
	public VirtualInstructionProcessor createProcessor(
			VirtualPersistenceContext virtualPersistenceContext,
			ProcessorDependencies processorDependencies);
}
