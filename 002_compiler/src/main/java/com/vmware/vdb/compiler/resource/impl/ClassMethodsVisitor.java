/*
 * Copies every method declared in each visited source class into a fixed target class, together
 * with its runtime-visible annotations. Annotations pass through an AnnotationVisitor bound to the
 * target and to a filter; the default filter keeps them all. A CannotCompileException is rethrown
 * as a RuntimeException, and the superclass visit runs after all methods are copied.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotNullConstraint;

import javassist.CannotCompileException;
import javassist.ClassMap;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.annotation.Annotation;

public class ClassMethodsVisitor extends MemoryVisitor<CtClass> {

    public ClassMethodsVisitor(CtClass targetCtClass) {
        // The default DummyAnnotationFilter passes every annotation through unchanged.
        this(targetCtClass, new DummyAnnotationFilter());
    }

    public ClassMethodsVisitor(CtClass targetCtClass, AnnotationFilter annotationFilter) {
        new NotNullConstraint("targetCtClass", targetCtClass).enforce();
        new NotNullConstraint("annotationFilter", annotationFilter).enforce();

        this.targetCtClass = targetCtClass;
        annotationVisitor = new AnnotationVisitor(targetCtClass, annotationFilter);
    }

    @Override
    public void visit(CtClass sourceCtClass) {
        CtMethod[] sourceCtMethods = sourceCtClass.getDeclaredMethods();
        // A null ClassMap means no class names are substituted in the copied method bodies.
        ClassMap translateMap = null;
        try {
            for (int i = 0; i < sourceCtMethods.length; i++) {
                CtMethod sourceMethod = sourceCtMethods[i];
                CtMethod targetMethod = CtNewMethod.copy(sourceMethod, targetCtClass, translateMap);
                // Annotations are attached before addMethod, so the method is complete when it
                // joins the target.
                copyAnnotations(sourceMethod, targetMethod);
                targetCtClass.addMethod(targetMethod);
            }
        } catch (CannotCompileException ex) {
            // A failure stops the loop, and methods added earlier stay on the target.
            throw new RuntimeException(ex);
        }

        super.visit(sourceCtClass);
    }

    private void copyAnnotations(CtMethod sourceMethod, CtMethod targetMethod) {
        AnnotationsAttribute sourceAa = (AnnotationsAttribute) sourceMethod.getMethodInfo().getAttribute("RuntimeVisibleAnnotations");
        if (sourceAa == null) {
            return;
        }

        Annotation[] sourceAnnotations = sourceAa.getAnnotations();
        // With no source annotations, the copied method gets no annotation attribute at all.
        if (sourceAnnotations == null || sourceAnnotations.length <= 0) {
            return;
        }

        // The attribute is built on the target method's constant pool, so the cloned annotations
        // refer to the target's entries.
        AnnotationsAttribute targetAa = new AnnotationsAttribute(targetMethod.getMethodInfo().getConstPool(), "RuntimeVisibleAnnotations");

        for (int i = 0; i < sourceAnnotations.length; i++) {
            annotationVisitor.visit(sourceAnnotations[i]);
            Annotation clonedAnnotation = annotationVisitor.getClonedAnnotation();
            if(clonedAnnotation != null){
            	targetAa.addAnnotation(clonedAnnotation);
            }
        }

        // If the visitor drops every annotation, an empty attribute is still attached.
        targetMethod.getMethodInfo().addAttribute(targetAa);
    }

    private final AnnotationVisitor annotationVisitor;
    private final CtClass targetCtClass;
}
