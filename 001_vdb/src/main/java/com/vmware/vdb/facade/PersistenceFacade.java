/*
 * Base for facades that run commands on a database virtual machine. executeCommand asks the
 * subclass for a persistence context on each call and hands it with the command to the machine;
 * getResultFromCommandContext then reads the result the command left in its context and checks its
 * type against the expected entity class.
 */
package com.vmware.vdb.facade;

import com.vmware.vdb.command.ExecutableCommand;
import com.vmware.vdb.context.CommandContext;
import com.vmware.vdb.context.VirtualPersistenceContext;
import com.vmware.vdb.vm.DatabaseVirtualMachine;

public abstract class PersistenceFacade
{
    private final DatabaseVirtualMachine databaseVirtualMachine;

    public PersistenceFacade(DatabaseVirtualMachine databaseVirtualMachine)
    {
        this.databaseVirtualMachine = databaseVirtualMachine;
    }

    /**
     *
     * @return The database virtual machine.
     */
    protected DatabaseVirtualMachine getDatabaseVirtualMachine() {
        return databaseVirtualMachine;
    }

    /**
     * Returns an instance of a virtual persistence context.
     */
    protected abstract VirtualPersistenceContext getVirtualPersistenceContext();

    /**
     * The context is fetched anew per call, so the subclass decides whether it is shared or fresh.
     */
    protected void executeCommand(ExecutableCommand<? extends CommandContext> executableCommand)
    {
        VirtualPersistenceContext virtualPersistenceContext = getVirtualPersistenceContext();
        DatabaseVirtualMachine databaseVirtualMachine = getDatabaseVirtualMachine();
        databaseVirtualMachine.execute(virtualPersistenceContext, executableCommand);
    }

    /**
     * Example: entityClass Number with an Integer result returns it; a String result throws
     * IllegalStateException; a null result returns null with no check. The cast to T is unchecked,
     * so a mismatched T fails only at the caller's assignment.
     */
    protected <T>T getResultFromCommandContext(Class<?> entityClass, CommandContext commandContext)
    {
        Object result = commandContext.getResult();
        if (result == null)
        {
            return null;
        }

        Class<?> clazz = result.getClass();
        T toReturn = null;
        if (entityClass.isAssignableFrom(clazz)) {
            toReturn = (T) result;
        }
        else {
            throw new IllegalStateException("The result class should be assignable from the entity class.");
        }

        return toReturn;
    }
}
