package com.vmware.vdb.processors;

import com.vmware.vdb.command.ExecutableCommand;
import com.vmware.vdb.context.CommandContext;

/**
 * A virtual interface for executing SLA Instructions on target persistence
 * stores
 * 
 */
public interface VirtualInstructionProcessor {
	public void executeCommand(ExecutableCommand<? extends CommandContext> command);
}
