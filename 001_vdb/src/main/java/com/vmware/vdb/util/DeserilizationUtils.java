/*
 * Collects Subject objects from a fixed set of classes by running one SubjectDeserializer over
 * each class and merging all results into a single set.
 */
package com.vmware.vdb.util;

import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.common.sla.SubjectDeserializer;

import java.util.HashSet;
import java.util.Set;

public class DeserilizationUtils {

    private final Set<Class<?>> classes;

    public DeserilizationUtils(Set<Class<?>> classes) {
        this.classes = classes;
    }

    public Set<Subject> deserializeClasses() {
        SubjectDeserializer subjectDeserializer = new SubjectDeserializer();
        // The HashSet drops any subject equal to one already gathered from another class.
        Set<Subject> subjects = new HashSet<>();
        for (Class<?> clazz : classes) {
            Set<Subject> deserializedArtifacts = subjectDeserializer.deserializeSubjects(clazz);
            subjects.addAll(deserializedArtifacts);
        }

        return subjects;
    }
}
