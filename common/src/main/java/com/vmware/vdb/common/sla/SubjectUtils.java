/*
 * Instance helpers telling entity subjects, which have no parent, from query subjects.
 */
package com.vmware.vdb.common.sla;

public class SubjectUtils {

    public boolean isEntitySubject(Subject subject) {
        return subject.isEntitySubject();
    }

    public boolean isQuerySubject(Subject subject) {
        return !subject.isEntitySubject();
    }
}
