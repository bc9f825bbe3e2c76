package com.vmware.vdb.command;

import com.vmware.vdb.common.sla.StringSubjectId;

/**
 * Context for a named query. The query id goes to the base context, and the query string and
 * override class stay null until their setters are called.
 */
public class NamedQueryCommandContext extends CommandContextBase
{
    private Class<?> entityCandidateClass;
    /**
     * Set only through setOverrideEntityClass and null until then.
     */
    private Class<?> overridenEntityClass;
    private String queryString;

    public NamedQueryCommandContext(StringSubjectId queryId, Class<?> entityCandidateClass) {
        super(queryId);
        this.entityCandidateClass = entityCandidateClass;
    }

    public Class<?> getEntityCandidateClass() {
        return entityCandidateClass;
    }

    public void setEntityCandidateClass(Class<?> entityCandidateClass) {
        this.entityCandidateClass = entityCandidateClass;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString(){
        return queryString;
    }

    /**
     * Another entity that should be scanned during persistence fanout of the command.
     */
    public Class<?> getOverridenEntityClass() {
        return overridenEntityClass;
    }

    /**
     * Another entity that should be scanned during persistence fanout of the command.
     */
    public void setOverrideEntityClass(Class<?> overrideEntityClass) {
        this.overridenEntityClass = overrideEntityClass;
    }
}
