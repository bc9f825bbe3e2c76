/*
 * Runs one command through a chain of processors by handing it to each processor in list order. An
 * empty list does nothing.
 */
package com.vmware.vdb.vm;

import com.vmware.vdb.command.ExecutableCommand;
import com.vmware.vdb.context.CommandContext;
import com.vmware.vdb.processors.VirtualInstructionProcessor;

import java.util.List;

public class PlanExecutionUtil {

	public void executeChain(
			ExecutableCommand<? extends CommandContext> executableCommand,
			List<VirtualInstructionProcessor> virtualInstructionProcessors) {

		// There is no early exit here, and an exception thrown by one processor skips all the
		// processors after it.
		for (VirtualInstructionProcessor virtualInstructionProcessor : virtualInstructionProcessors) {
			virtualInstructionProcessor.executeCommand(executableCommand);
		}

	}
}
