/*
 * Wires up a DatabaseVirtualMachine. It builds the processor creation and selection strategies,
 * combines them into one instruction-to-processor strategy, gives that strategy to a Linker and
 * passes the Linker to the machine.
 */
package com.vmware.vdb.vm;

import com.vmware.vdb.processors.InstructionToProcessorStrategy;
import com.vmware.vdb.processors.ProcessorCreationStrategy;
import com.vmware.vdb.processors.ProcessorSelectionStrategy;
import com.vmware.vdb.processors.impl.DefaultProcessorSelectionStrategy;
import com.vmware.vdb.processors.impl.InstructionToProcessorStrategyImpl;
import com.vmware.vdb.processors.impl.ProcessorCreationStrategyImpl;

public class DatabaseVirtualMachineFactory {

    public  DatabaseVirtualMachine createDatabaseVirtualMachine() {

        ProcessorCreationStrategy processorCreationStrategy = new ProcessorCreationStrategyImpl();
        ProcessorSelectionStrategy processorSelectionStrategy = new DefaultProcessorSelectionStrategy();
        // Both strategies must already exist here because the combined strategy takes them as
        // constructor arguments. Each factory call builds a fresh set that no other machine
        // shares.
        InstructionToProcessorStrategy instructionToProcessorStrategy =
                        new InstructionToProcessorStrategyImpl(processorCreationStrategy, processorSelectionStrategy);

        Linker linker = new Linker(instructionToProcessorStrategy);
        DatabaseVirtualMachine databaseVirtualMachine = new DatabaseVirtualMachine(linker);

        return databaseVirtualMachine;
    }

}
