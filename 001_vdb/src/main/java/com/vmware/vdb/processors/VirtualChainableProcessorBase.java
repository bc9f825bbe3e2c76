/*
 * Base for processors that chain to other processors, keeping the lists to run before and after
 * them.
 */
package com.vmware.vdb.processors;

import java.util.List;

/**
 * A base class for the VirtualInstructionProcessors that implement chaining.
 */
public abstract class VirtualChainableProcessorBase implements
		VirtualInstructionProcessor {

	/**
	 * Final, so each list reference is fixed at construction and subclasses cannot swap it, though
	 * the list contents can still change.
	 */
	protected final List<VirtualInstructionProcessor> preRequiredExecutionPlan;
	protected final List<VirtualInstructionProcessor> postRequiredExecutionPlan;

	public VirtualChainableProcessorBase(
			List<VirtualInstructionProcessor> preRequiredExecutionPlan,
			List<VirtualInstructionProcessor> postRequiredExecutionPlan) {
		super();
		this.preRequiredExecutionPlan = preRequiredExecutionPlan;
		this.postRequiredExecutionPlan = postRequiredExecutionPlan;
	}
}
