/*
 * Command context whose subject is an entity class, paired with an identifier.
 */
package com.vmware.vdb.command;

import com.vmware.vdb.common.sla.ClassSubjectId;

public class ClassAndIdCommandContext extends CommandContextBase
{
    /**
     * Typed as Object so any key type fits; kept unchecked, null included.
     */
    private final Object id;

    public ClassAndIdCommandContext(Class<?> candidateEntityClass, Object id) {
        super(new ClassSubjectId(candidateEntityClass));
        this.id = id;
    }

    public Object getId() {
        return id;
    }
}
