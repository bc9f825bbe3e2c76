package com.vmware.vdb.command;

import com.vmware.vdb.common.sla.SubjectId;
import com.vmware.vdb.context.CommandContext;
import com.vmware.vdb.context.ContextBase;

/**
 * Base of the command contexts: the id of the subject the command is routed by, and its result.
 */
public class CommandContextBase extends ContextBase implements CommandContext
{
    private final SubjectId persistenceSubjectId;
    private volatile Object result;

    public CommandContextBase(SubjectId persistenceSubjectId) {
        this.persistenceSubjectId = persistenceSubjectId;
    }

    @Override
    public SubjectId getPersistenceSubjectId() {
        return persistenceSubjectId;
    }

    @Override
    public void setResult(Object result) {
        this.result = result;
    }

    @Override
    public Object getResult() {
        return result;
    }
}
