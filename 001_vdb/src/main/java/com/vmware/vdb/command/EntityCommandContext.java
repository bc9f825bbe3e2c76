/*
 * Command context built around one entity object, whose runtime class becomes the subject.
 */
package com.vmware.vdb.command;

import com.vmware.vdb.common.sla.ClassSubjectId;

public class EntityCommandContext extends CommandContextBase
{
    private final Object candidateEntity;

    public EntityCommandContext(Object candidateEntity) {
        // A null entity gives a null subject instead of throwing; a subclass instance yields its
        // own concrete class.
        super(candidateEntity != null ? new ClassSubjectId(candidateEntity.getClass()) : null);
        this.candidateEntity = candidateEntity;
    }

    public Object getCandidateEntity() {
        return candidateEntity;
    }
}
