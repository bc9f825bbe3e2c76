/*
 * Command context whose subject is an entity class and which carries one Boolean parameter.
 */
package com.vmware.vdb.command;

import com.vmware.vdb.common.sla.ClassSubjectId;

public class ClassAndBooleanParameterContext extends CommandContextBase
{
    private final Boolean parameterValue;

    public ClassAndBooleanParameterContext(Class<?> candidateEntityClass, Boolean parameterValue) {
        // The subject names the class, not an instance; the Boolean is kept as given, null
        // included.
        super(new ClassSubjectId(candidateEntityClass));
        this.parameterValue = parameterValue;
    }

    public Boolean getParameterValue() {
        return parameterValue;
    }
}
