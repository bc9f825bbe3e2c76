/*
 * Visits objects and, for each javassist Annotation, builds a copy for a target class through
 * ReflectionUtils.copyAnnotation with the given filter. The latest copy is kept for callers to
 * read. Objects that are not annotations return early and never reach the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;

import javassist.CtClass;
import javassist.bytecode.annotation.Annotation;

public class AnnotationVisitor extends MemoryVisitor<Object> {

    public AnnotationVisitor(CtClass target, AnnotationFilter annotationFilter) {
        new NotNullConstraint("taget", target).enforce();

        this.target = target;
        this.annotationFilter = annotationFilter;

        reflectionUtils = new ReflectionUtils();
    }

    /**
     * Holds the copy from the most recent annotation visit, or null until an annotation is
     * visited.
     */
    public Annotation getClonedAnnotation() {
        return clonedAnnotation;
    }

    @Override
    public void visit(Object object) {
        new NotNullConstraint("object", object).enforce();

        if (!(object instanceof Annotation)) {
            return;
        }

        Annotation sourceAnnotation = (Annotation) object;
        clonedAnnotation = reflectionUtils.copyAnnotation(sourceAnnotation, target, annotationFilter);

        super.visit(object);
    }

    private final AnnotationFilter annotationFilter;

    private Annotation clonedAnnotation;

    private final ReflectionUtils reflectionUtils;

    private final CtClass target;

}
