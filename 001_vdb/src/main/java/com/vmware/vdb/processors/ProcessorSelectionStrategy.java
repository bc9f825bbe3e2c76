package com.vmware.vdb.processors;

import java.util.Set;

/**
 * Strategy to select one VirtualInstructionProcessor from a set of
 * VirtualInstructionProcessors.
 */
public interface ProcessorSelectionStrategy {
	public VirtualInstructionProcessor determineProcessor(
			Set<VirtualInstructionProcessor> virtualInstructionProcessors);
}
