package com.vmware.vdb.command;

import com.vmware.vdb.context.CommandContext;

public interface ExecutableCommand<T extends CommandContext> {
    /**
     * Gets the context of the command.
     */
    T getContext();
}
