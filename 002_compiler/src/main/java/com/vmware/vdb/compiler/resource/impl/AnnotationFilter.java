/*
 * Maps one annotation to a result during annotation copying and filtering.
 */
package com.vmware.vdb.compiler.resource.impl;

import javassist.bytecode.annotation.Annotation;

public interface AnnotationFilter {
    public Annotation filter(Annotation annotation);
}
