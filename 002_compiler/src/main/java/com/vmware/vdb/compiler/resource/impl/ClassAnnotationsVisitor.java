/*
 * Copies the class-level runtime-visible annotations of each visited class onto one fixed target
 * class. Each annotation goes through the shared AnnotationVisitor, and only a non-null clone is
 * attached, so the visitor's filter decides what is dropped. The superclass visit runs after the
 * copy, including when the source has no annotations.
 */
package com.vmware.vdb.compiler.resource.impl;

import com.vmware.vdb.common.MemoryVisitor;
import com.vmware.vdb.common.constraint.NotNullConstraint;

import javassist.CtClass;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.annotation.Annotation;

public class ClassAnnotationsVisitor extends MemoryVisitor<CtClass> {
	
    
	/**
	 * Both collaborators are required and are checked before they are stored; the target stays the
	 * same for every visit.
	 */
	public ClassAnnotationsVisitor(CtClass targetCtClass, AnnotationVisitor annotationVisitor) {
        	new NotNullConstraint("annotationVisitor", annotationVisitor).enforce();
		new NotNullConstraint("targetCtClass", targetCtClass).enforce();

        	this.annotationVisitor = annotationVisitor;
        	this.targetCtClass = targetCtClass;
	}

    @Override
    public void visit(CtClass entityCtClass) {
        Object annotations[] = getClassLevelAnnotations(entityCtClass);
        // A source class without a RuntimeVisibleAnnotations attribute yields null here, so
        // nothing is copied.
        if (annotations != null) {
            for (int i = 0; i < annotations.length; i++) {
            	//discard the annotation if no copy annotation
                annotationVisitor.visit(annotations[i]);
                // The result is read right after each visit call, because one visitor instance
                // serves every annotation in turn.
                Annotation clonedAnnotation = annotationVisitor.getClonedAnnotation();
                if(clonedAnnotation == null){
                	continue;
                }
                attachAnnotation(clonedAnnotation, targetCtClass);
            }
        }

        super.visit(entityCtClass);
    }

    private void attachAnnotation(Annotation annotation, CtClass target) {
        AnnotationsAttribute visibleAnnotationAttribute = (AnnotationsAttribute) target.getClassFile().getAttribute("RuntimeVisibleAnnotations");

        // If the target has no annotation attribute yet, one is built on the target's constant
        // pool and added to the class file only after it holds the annotation. An existing
        // attribute is changed in place.
        boolean newAnnotationAttributeFlg = visibleAnnotationAttribute == null;
        if (newAnnotationAttributeFlg) {
            visibleAnnotationAttribute = new AnnotationsAttribute(target.getClassFile().getConstPool(), "RuntimeVisibleAnnotations");
        }
        visibleAnnotationAttribute.addAnnotation(annotation);
        if (newAnnotationAttributeFlg) {
            target.getClassFile().addAttribute(visibleAnnotationAttribute);
        }
    }

    /**
     * Returns null, not an empty array, when the attribute is absent, and visit checks for that
     * case.
     */
    private Annotation[] getClassLevelAnnotations(CtClass entityCtClass) {
        AnnotationsAttribute annotationAttribute = (AnnotationsAttribute) entityCtClass.getClassFile().getAttribute("RuntimeVisibleAnnotations");
        if (annotationAttribute == null) {
            return null;
        }
        Annotation[] annotations = annotationAttribute.getAnnotations();
        return annotations;
    }


    private final AnnotationVisitor annotationVisitor;
    private final CtClass targetCtClass;
}
