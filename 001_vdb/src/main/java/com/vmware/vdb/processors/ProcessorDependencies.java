/*
 * Holds the inputs a processor may need when it is built: an SLA instruction, the processor lists
 * run before and after it, and the subject tied to each side. Values come in through the full
 * constructor or the setters. The class only stores and returns them.
 */
package com.vmware.vdb.processors;

import com.vmware.vdb.common.sla.SlaAssignable;
import com.vmware.vdb.common.sla.SlaInstruction;

import java.util.List;

/**
 * A container for various objects that may be needed in order to create
 * processors.
 */
public class ProcessorDependencies {
	/**
	 * Each field stays null under the no-argument constructor until its setter is called.
	 */
	private SlaInstruction slaInstruction;
	private List<VirtualInstructionProcessor> preRequiredExecutionPlan;
	private List<VirtualInstructionProcessor> postRequiredExecutionPlan;
	private SlaAssignable preRequiredSubject;
	private SlaAssignable postRequiredSubject;

	/**
	 * Stores each argument reference as given and does not copy the lists, so later changes the
	 * caller makes to them are seen through the getters.
	 */
	public ProcessorDependencies(SlaInstruction slaInstruction,
			List<VirtualInstructionProcessor> preRequiredExecutionPlan,
			List<VirtualInstructionProcessor> postRequiredExecutionPlan,
			SlaAssignable preRequiredSubject, SlaAssignable postRequiredSubject) {
		super();
		this.slaInstruction = slaInstruction;
		this.preRequiredExecutionPlan = preRequiredExecutionPlan;
		this.postRequiredExecutionPlan = postRequiredExecutionPlan;
		this.preRequiredSubject = preRequiredSubject;
		this.postRequiredSubject = postRequiredSubject;
	}

	/**
	 * Leaves all five fields null, so a getter returns null until the matching setter has run.
	 */
	public ProcessorDependencies() {
		super();
	}

	public SlaInstruction getSlaInstruction() {
		return slaInstruction;
	}

	public void setSlaInstruction(SlaInstruction slaInstruction) {
		this.slaInstruction = slaInstruction;
	}

	/**
	 * Returns the stored list object itself, so changes made through it alter what this object
	 * holds.
	 */
	public List<VirtualInstructionProcessor> getPreRequiredExecutionPlan() {
		return preRequiredExecutionPlan;
	}

	public void setPreRequiredExecutionPlan(
			List<VirtualInstructionProcessor> preRequiredExecutionPlan) {
		this.preRequiredExecutionPlan = preRequiredExecutionPlan;
	}

	public List<VirtualInstructionProcessor> getPostRequiredExecutionPlan() {
		return postRequiredExecutionPlan;
	}

	public void setPostRequiredExecutionPlan(
			List<VirtualInstructionProcessor> postRequiredExecutionPlan) {
		this.postRequiredExecutionPlan = postRequiredExecutionPlan;
	}

	public SlaAssignable getPreRequiredSubject() {
		return preRequiredSubject;
	}

	public void setPreRequiredSubject(SlaAssignable preRequiredSubject) {
		this.preRequiredSubject = preRequiredSubject;
	}

	public SlaAssignable getPostRequiredSubject() {
		return postRequiredSubject;
	}

	public void setPostRequiredSubject(SlaAssignable postRequiredSubject) {
		this.postRequiredSubject = postRequiredSubject;
	}

}
