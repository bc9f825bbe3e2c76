/*
 * Turns the SLA of a persistence subject into an ordered list of instruction processors. Each
 * instruction in the subject's SLA becomes one processor, created by the injected strategy. When
 * an instruction names a pre- or post-required subject, that subject is expanded recursively into
 * its own processor list and attached through ProcessorDependencies. Every processor built in one
 * call gets the same persistence context.
 */
package com.vmware.vdb.vm;

import com.vmware.vdb.common.sla.SlaAssignable;
import com.vmware.vdb.common.sla.SlaInstruction;
import com.vmware.vdb.context.VirtualPersistenceContext;
import com.vmware.vdb.processors.InstructionToProcessorStrategy;
import com.vmware.vdb.processors.ProcessorDependencies;
import com.vmware.vdb.processors.VirtualInstructionProcessor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Linker {

    public Linker(InstructionToProcessorStrategy instructionToProcessorStrategy) {
        this.instructionToProcessorStrategy = instructionToProcessorStrategy;
    }

    public List<VirtualInstructionProcessor> linkVirtualInstructions(
            SlaAssignable persistenceSubject, VirtualPersistenceContext virtualPersistenceContext) {

        List<SlaInstruction> plannedInstructions = getInstructionPlan(persistenceSubject);
        List<VirtualInstructionProcessor> executionPlan = createExecutionChain(plannedInstructions, virtualPersistenceContext);

        return executionPlan;
    }

    /**
     * The output keeps the plan's instruction order, with one processor per instruction. For
     * example, two instructions where the first names a pre-required subject with one instruction
     * give two processors, and the first holds a nested list of one processor.
     */
    private List<VirtualInstructionProcessor> createExecutionChain(List<SlaInstruction> plannedInstructions, VirtualPersistenceContext virtualPersistenceContext) {
        List<VirtualInstructionProcessor> virtualProcessorsList = new ArrayList<VirtualInstructionProcessor>();

        for (SlaInstruction slaInstruction: plannedInstructions) {

            SlaAssignable preRequiredSubject = slaInstruction.getPreRequiredSubject();
            // This stays null, not empty, when the instruction names no pre-required subject, so
            // ProcessorDependencies receives null. The post-required list below follows the same
            // rule.
            List<VirtualInstructionProcessor> preRequiredProcessors = null;
            if (preRequiredSubject != null) {
                List<SlaInstruction> preRequiredSlaInstructions = getInstructionPlan(preRequiredSubject);
                preRequiredProcessors = createExecutionChain(preRequiredSlaInstructions, virtualPersistenceContext);
            }

            SlaAssignable postRequiredSubject = slaInstruction.getPostRequiredSubject();
            List<VirtualInstructionProcessor> postRequiredProcessors = null;
            if (postRequiredSubject != null) {
                List<SlaInstruction> postRequiredInstructions = getInstructionPlan(postRequiredSubject);
                postRequiredProcessors = createExecutionChain(postRequiredInstructions, virtualPersistenceContext);
            }

            ProcessorDependencies processorDependencies
                    = new ProcessorDependencies(slaInstruction, preRequiredProcessors,
                    postRequiredProcessors, preRequiredSubject, postRequiredSubject);

            VirtualInstructionProcessor processor = instructionToProcessorStrategy.createProcessor(
                    virtualPersistenceContext, processorDependencies);
            virtualProcessorsList.add(processor);
        }

        return virtualProcessorsList;
    }

    private List<SlaInstruction> getInstructionPlan(SlaAssignable persistenceSubject) {
        // Copies the SLA's instruction collection into a new list, so the linker iterates its own
        // list and not the collection held by the SLA.
        return new LinkedList<SlaInstruction>(persistenceSubject.getSla().getSlaInstructions());
    }

    private final InstructionToProcessorStrategy instructionToProcessorStrategy;
}
