package com.vmware.vdb.context;

import com.vmware.vdb.common.sla.SubjectId;

public interface CommandContext extends Context
{
    /**
     * @return Subject that is used for selection of proper store
     */
    SubjectId getPersistenceSubjectId();

    /**
     * Sets the result of the command.
     * @param result The result of the command.
     */
    void setResult(Object result);

    Object getResult();
}
