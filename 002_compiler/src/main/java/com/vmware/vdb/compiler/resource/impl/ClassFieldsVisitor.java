/*
 * Copies each field declared on a visited source class into a fixed target class. Before adding
 * each copy, its runtime-visible annotations are passed through an AnnotationFilter, and the
 * single-argument constructor supplies a DummyAnnotationFilter. After all fields are added, the
 * source goes to the base visitor.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotNullConstraint;
import com.vmware.vdb.compiler.common.resource.ReflectionUtils;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtField;
import javassist.bytecode.AnnotationsAttribute;

public class ClassFieldsVisitor extends MemoryVisitor<CtClass> {

    public ClassFieldsVisitor(CtClass targetCtClass) {
        this(targetCtClass, new DummyAnnotationFilter());
    }

    public ClassFieldsVisitor(CtClass targetCtClass, AnnotationFilter annotationFilter) {
        new NotNullConstraint("targetCtClass", targetCtClass).enforce();
        new NotNullConstraint("annotationFilter", annotationFilter).enforce();

        this.targetCtClass = targetCtClass;
        this.annotationFilter = annotationFilter;

        reflectionUtils = new ReflectionUtils();
    }

    @Override
    public void visit(CtClass sourceCtClass) {
        CtField[] sourceCtFields = sourceCtClass.getDeclaredFields();
        try {
            for (int i = 0; i < sourceCtFields.length; i++) {
                CtField f = sourceCtFields[i];
                // The copy is built against the target class, so filtering acts on the copy's own
                // attribute before it is added.
                CtField targetField = new CtField(f, targetCtClass);
                filterAnnotations(targetField);
                targetCtClass.addField(targetField);
            }
        } catch (CannotCompileException ex) {
            // A compile failure ends the loop, and fields already added remain on the target.
            throw new RuntimeException(ex);
        }

        super.visit(sourceCtClass);
    }

    private void filterAnnotations(CtField field) {
        // Only the runtime-visible annotations attribute is filtered; the field's other attributes
        // are left as they are.
        AnnotationsAttribute visibleAnnotationsAttr = (AnnotationsAttribute) field.getFieldInfo().getAttribute("RuntimeVisibleAnnotations");
       
        reflectionUtils.filterAnnotations(visibleAnnotationsAttr, annotationFilter);
    }

    private final ReflectionUtils reflectionUtils;
    private final CtClass targetCtClass;
    private final AnnotationFilter annotationFilter;
}
