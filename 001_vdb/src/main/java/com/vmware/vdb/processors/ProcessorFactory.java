package com.vmware.vdb.processors;

/**
 * A factory interface for creating processors for a specific store.
 */
public interface ProcessorFactory {
	public VirtualInstructionProcessor createProcessor(
			ProcessorDependencies dependencies);
}
